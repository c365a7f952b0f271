/*
 * Stacks a CropView and a MaskView at full size and exposes the crop view's image setters and
 * cropped-bitmap getter. Both views get the same horizontal padding in the constructor.
 */
package com.app.hero.ui.cropimage;

import cropview.CropView;
import cropview.MaskView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;

public class ClipImageLayout extends RelativeLayout {
    private CropView cropView;
    private MaskView maskView;
    /**
     * Starts at 0; the constructor converts that value from dp to pixels, so both child views
     * receive a padding of 0 unless the code changes here.
     */
    private int horizontalPadding = 0;

    public ClipImageLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        cropView = new CropView(context);
        maskView = new MaskView(context);

        LayoutParams lp = new LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
                android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);

        // The mask is added after the crop view, so RelativeLayout draws it on top of the image.
        addView(cropView, lp);
        addView(maskView, lp);

        final float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, horizontalPadding, getResources().getDisplayMetrics());

        horizontalPadding = (int) px;

        cropView.setHorizontalPadding(horizontalPadding);
        maskView.setHorizontalPadding(horizontalPadding);
    }

    public Bitmap getCroppedBitmap() {
        return cropView.getCroppedBitmap();
    }

    /**
     * Only stores the value; the child views keep the padding they received in the constructor.
     */
    public void setHorizontalPadding(final int horizontalPadding) {
        this.horizontalPadding = horizontalPadding;
    }

    public void setImageBitmap(final Bitmap bitmap) {
        cropView.setImageBitmap(bitmap);
    }

    public void setImageDrawable(final Drawable drawable) {
        cropView.setImageDrawable(drawable);
    }

}
