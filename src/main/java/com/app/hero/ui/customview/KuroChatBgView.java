package com.app.hero.ui.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Background picture of the room's chat area: scaled to fill the width and pinned to the top, so
 * a tall picture is cut at the bottom rather than in the middle.
 */
@SuppressLint("AppCompatCustomView")
public class KuroChatBgView extends ImageView {

    public KuroChatBgView(Context context) {
        this(context, null);
    }

    public KuroChatBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        applyTopCrop();
        return changed;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        applyTopCrop();
    }

    private void applyTopCrop() {
        Drawable d = getDrawable();
        int width = getWidth();
        int height = getHeight();
        if (d == null || width == 0 || height == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        float scale = Math.max((float) width / d.getIntrinsicWidth(), (float) height / d.getIntrinsicHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - d.getIntrinsicWidth() * scale) / 2f, 0);
        setImageMatrix(matrix);
    }
}
