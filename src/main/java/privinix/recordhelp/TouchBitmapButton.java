package privinix.recordhelp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * A bitmap drawn by a custom view at a fixed place that acts as a button: a press that starts and
 * ends inside it while it is visible and enabled is a click.
 */
public class TouchBitmapButton {
    private final RectF bounds;
    private Bitmap bitmap;
    private final boolean visible;
    private boolean enabled = true;
    private boolean pressed = false;

    public TouchBitmapButton(float left, float top, float width, float height, Bitmap bitmap, boolean visible) {
        this.bounds = new RectF(left, top, left + width, top + height);
        this.bitmap = bitmap;
        this.visible = visible;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            pressed = false;
        }
    }

    public void draw(Canvas canvas, Paint paint) {
        if (visible && bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, null, bounds, paint);
        }
    }

    /** True when the press starts on the button. */
    public boolean onDown(MotionEvent event) {
        pressed = visible && enabled && bounds.contains(event.getX(), event.getY());
        return pressed;
    }

    /** True when a press that started on the button ends on it: a click. */
    public boolean onUp(MotionEvent event) {
        boolean clicked = pressed && visible && enabled && bounds.contains(event.getX(), event.getY());
        pressed = false;
        return clicked;
    }
}
