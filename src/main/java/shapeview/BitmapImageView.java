package shapeview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose picture is cut to a shape: the subclass's {@link #getBitmap()} is the mask,
 * and only pixels where the mask is opaque are drawn.
 */
public abstract class BitmapImageView extends ImageView {

    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public BitmapImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    /** The mask, as large as the view. */
    public abstract Bitmap getBitmap();

    @Override
    protected void onDraw(Canvas canvas) {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.onDraw(canvas);
        Bitmap mask = getBitmap();
        if (mask != null) {
            canvas.drawBitmap(mask, 0, 0, maskPaint);
        }
        canvas.restoreToCount(layer);
    }
}
