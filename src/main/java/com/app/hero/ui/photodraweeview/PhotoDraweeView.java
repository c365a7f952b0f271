/*
 * Keeps one matrix as the picture's zoom and pan. Touch events go to a scale detector and a
 * gesture detector. Each of their callbacks changes the matrix with postScale or postTranslate,
 * then pulls the mapped picture back to the view's edges and redraws. onDraw wraps the drawee's
 * own drawing in that matrix.
 */
package com.app.hero.ui.photodraweeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Fresco image view that can be zoomed: pinch to scale between 1x and 3x, double tap to switch
 * between 1x and 2x, drag to move a zoomed picture. The picture never leaves the view's edges.
 */
public class PhotoDraweeView extends SimpleDraweeView {

    private static final float MIN_SCALE = 1f;
    private static final float MID_SCALE = 2f;
    private static final float MAX_SCALE = 3f;

    private final Matrix matrix = new Matrix();
    private final RectF bounds = new RectF();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PhotoDraweeView(Context context) {
        this(context, null);
    }

    /** A drawee view needs Fresco set up; screens that inflate one may set it up only afterwards. */
    private static Context withFresco(Context context) {
        imageloader.ImageLoader.init(context);
        return context;
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        // The helper is static because it runs inside the super call's argument, the only place
        // code can run before the super constructor.
        super(withFresco(context), attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the new scale first, then turns it into a factor on the current one: at
                // 2.5x with a pinch factor of 1.5, 3.75 is clamped to 3, so the matrix scales by
                // 1.2 around the fingers' focus.
                float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, getScale() * detector.getScaleFactor()));
                float factor = target / getScale();
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                clampAndInvalidate();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // At 1x the drag is not consumed. The distances are the old position minus the new
                // one, hence the negation, which moves the picture with the finger.
                if (getScale() <= MIN_SCALE) return false;
                matrix.postTranslate(-dx, -dy);
                clampAndInvalidate();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // At or above 2x a double tap goes back to 1x: from 2.5x the factor is 0.4.
                float target = getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE;
                float factor = target / getScale();
                matrix.postScale(factor, factor, e.getX(), e.getY());
                clampAndInvalidate();
                return true;
            }
        });
    }

    /** A new picture of this size was loaded: the zoom starts again from 1x. */
    public void setImageSize(int width, int height) {
        matrix.reset();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = scaleDetector.onTouchEvent(event);
        // The bitwise or still runs the gesture detector when the scale detector handled the
        // event.
        handled |= gestureDetector.onTouchEvent(event);
        if (getParent() != null) {
            // Set on every event, so a parent gets its touches back as soon as the zoom returns to
            // 1x.
            getParent().requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE);
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int save = canvas.save();
        canvas.concat(matrix);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }

    private float getScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void clampAndInvalidate() {
        bounds.set(0, 0, getWidth(), getHeight());
        // Maps the view's rectangle to where the picture now lies. At 1x or more it is at least as
        // large as the view, so on each axis at most one edge can sit inside: at 2x in a 100-wide
        // view, left 20 and right 220 give a shift of -20.
        matrix.mapRect(bounds);
        float dx = 0, dy = 0;
        if (bounds.left > 0) dx = -bounds.left;
        else if (bounds.right < getWidth()) dx = getWidth() - bounds.right;
        if (bounds.top > 0) dy = -bounds.top;
        else if (bounds.bottom < getHeight()) dy = getHeight() - bounds.bottom;
        matrix.postTranslate(dx, dy);
        invalidate();
    }
}
