/*
 * BitmapImageView whose getBitmap returns a new ARGB_8888 bitmap holding an opaque black
 * anti-aliased oval that fills the view's current width and height, with the area outside the oval
 * left transparent.
 */
package com.app.hero.ui.customview;

import shapeview.BitmapImageView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

public class CircleImageView extends BitmapImageView {

    private Bitmap createCircleBitmap(final int width, final int height) {
        final Bitmap mMask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas mCanvas = new Canvas(mMask);
        final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(0xFF000000);
        mCanvas.drawOval(new RectF(0, 0, width, height), mPaint);
        return mMask;
    }

    public CircleImageView(final Context context, final AttributeSet attrSet) {
        super(context, attrSet);
    }

    @Override
    public Bitmap getBitmap() {
        // A new bitmap is created on every call; with a width or height of 0, such as before
        // layout, Bitmap.createBitmap throws IllegalArgumentException.
        final Bitmap bj = createCircleBitmap(getWidth(), getHeight());
        return bj;
    }
}
