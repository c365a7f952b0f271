/*
 * Draws the image through one Matrix that is fitted, dragged and scaled. place fits the image once
 * the view has a size and a drawable. onTouchEvent translates the matrix by the movement of the
 * pointers' average point, and onScale rescales it within [minScale, 4 × minScale]. After each
 * change, keepCovering shifts the image so it never exposes the frame. getCroppedBitmap replays
 * the same matrix onto a canvas the size of the frame.
 */
package cropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Shows an image that can be dragged and pinch-zoomed under a square crop frame (the view's width
 * less the horizontal padding on each side, centred vertically). The image always covers the
 * frame; {@link #getCroppedBitmap()} returns what lies inside it.
 */
public class CropView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener {
    /**
     * The zoom limit relative to minScale: the image can grow to at most 4 times its fitted size.
     */
    private static final float MAX_SCALE_FACTOR = 4f;

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private int horizontalPadding;
    /**
     * The scale at which the image just covers the frame. place recomputes it, and it is the lower
     * limit for zoom.
     */
    private float minScale = 1f;
    /**
     * True once the image has been fitted to the current drawable, size and padding. Each of those
     * changes clears it so the next place call fits the image again.
     */
    private boolean placed;
    private float lastX;
    private float lastY;
    /**
     * The pointer count of the previous touch event. It is used to restart the drag origin when
     * fingers are added or lifted.
     */
    private int lastPointerCount;

    public CropView(Context context) {
        super(context);
        // The MATRIX scale type makes the view draw with whatever setImageMatrix sets.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, this);
    }

    public void setHorizontalPadding(int horizontalPadding) {
        this.horizontalPadding = horizontalPadding;
        // Clears the fit, then requests layout so onLayout calls place with the new frame.
        placed = false;
        requestLayout();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        placed = false;
        // place returns early while the view has no width yet; onLayout tries again once it does.
        place();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only a real size change forces a new fit. Otherwise placed stays true and place leaves
        // the user's zoom and drag alone.
        if (changed) {
            placed = false;
        }
        place();
    }

    private RectF frame() {
        // For example, width 1080 and padding 60 give side 960. With height 1920, top is 480, so
        // the frame spans 60..1020 across and 480..1440 down.
        float side = getWidth() - 2f * horizontalPadding;
        float top = (getHeight() - side) / 2f;
        return new RectF(horizontalPadding, top, horizontalPadding + side, top + side);
    }

    /** Scales the image to just cover the frame and centres it. */
    private void place() {
        Drawable d = getDrawable();
        if (placed || d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        RectF frame = frame();
        float dw = d.getIntrinsicWidth();
        float dh = d.getIntrinsicHeight();
        // Takes the larger ratio so that both sides cover the frame. For example, a 2000×1000
        // image in a 960 frame gives max(0.48, 0.96) = 0.96, which makes the image 1920×960.
        minScale = Math.max(frame.width() / dw, frame.height() / dh);
        matrix.reset();
        matrix.postScale(minScale, minScale);
        // Centres the image in the view. The frame is centred both ways in the view, so this also
        // centres the image on the frame.
        matrix.postTranslate((getWidth() - dw * minScale) / 2f, (getHeight() - dh * minScale) / 2f);
        setImageMatrix(matrix);
        placed = true;
    }

    private float currentScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        // Reads only the x scale; this is enough because every scale applied here is uniform.
        return values[Matrix.MSCALE_X];
    }

    private RectF imageRect() {
        Drawable d = getDrawable();
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(rect);
        return rect;
    }

    /** Moves the image back so that it covers the frame. */
    private void keepCovering() {
        RectF rect = imageRect();
        RectF frame = frame();
        float dx = 0;
        float dy = 0;
        // Because the scale never drops below minScale, at most one of each pair of checks fires.
        // For example, rect.left 100 against frame.left 60 gives dx = -40.
        if (rect.left > frame.left) dx = frame.left - rect.left;
        if (rect.right < frame.right) dx = frame.right - rect.right;
        if (rect.top > frame.top) dy = frame.top - rect.top;
        if (rect.bottom < frame.bottom) dy = frame.bottom - rect.bottom;
        matrix.postTranslate(dx, dy);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (getDrawable() == null) {
            return true;
        }
        float scale = currentScale();
        float factor = detector.getScaleFactor();
        // Clamps the new scale. For example, minScale 0.96, current scale 2 and gesture factor 3
        // give 6, which is clamped to 3.84, so the factor applied becomes 1.92.
        float target = Math.max(minScale, Math.min(minScale * MAX_SCALE_FACTOR, scale * factor));
        factor = target / scale;
        // Scales around the fingers' focus point. A zoom-out can open a gap at an edge, which
        // keepCovering then closes.
        matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
        keepCovering();
        setImageMatrix(matrix);
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return false;
        }
        // The scale detector sees every event first. A pinch and a drag can both act on the same
        // move.
        scaleDetector.onTouchEvent(event);
        float x = 0;
        float y = 0;
        int count = event.getPointerCount();
        // Averages the pointers. Two fingers spreading evenly keep the same average point, so a
        // pinch adds no drag.
        for (int i = 0; i < count; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x /= count;
        y /= count;
        // When the pointer count changes, the average point jumps. Resetting the origin here stops
        // that jump from moving the image.
        if (count != lastPointerCount) {
            lastX = x;
            lastY = y;
            lastPointerCount = count;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                matrix.postTranslate(x - lastX, y - lastY);
                keepCovering();
                setImageMatrix(matrix);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Resetting the count to 0 makes the next touch-down set a fresh drag origin.
                lastPointerCount = 0;
                break;
            default:
                break;
        }
        return true;
    }

    /** The part of the image inside the frame, at the view's resolution. */
    public Bitmap getCroppedBitmap() {
        RectF frame = frame();
        int side = Math.round(frame.width());
        if (getDrawable() == null || side <= 0) {
            // Returns null when there is no image, or when the frame has no width because the
            // padding is too large or the view is not laid out.
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Moves the frame's top-left corner to the bitmap's origin, then applies the view's
        // matrix. The result matches the screen at view resolution, not at the image's own
        // resolution.
        canvas.translate(-frame.left, -frame.top);
        canvas.concat(matrix);
        getDrawable().draw(canvas);
        return bitmap;
    }
}
