package app.data;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * A slider drawn by its host view onto the host's canvas: the host forwards drawing and touches,
 * and the slider reports value changes to its listener.
 */
public abstract class SlideBase {
    public abstract void onDraw(Canvas canvas);

    public abstract boolean onTouchEvent(MotionEvent event);

    /** Frees the slider's bitmaps. */
    public abstract void recycle();

    public abstract void setProgress(float value);

    /** Whether the point (in the host's coordinates) lies on the slider. */
    public abstract boolean hitTest(int x, int y);

    public abstract boolean isEnabled();

    public abstract void setEnabled(boolean value);

    public abstract void setMaxValue(float value);

    public abstract void setChangeListener(ProgressChangeListener listener);
}
