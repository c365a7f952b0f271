/*
 * AutoCompleteTextView that reports taps on its compound drawables to an OnSideSelectedListener.
 * setCompoundDrawables keeps references to the four drawables, and on ACTION_DOWN onTouchEvent
 * tests bottom, then top, then left, then right against each drawable's bounds. Top and bottom
 * hits notify the listener and still pass the event to the normal handling. Left and right hits
 * that have a listener change the event to ACTION_CANCEL and return false.
 */
package com.app.hero.ui.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

@SuppressLint("AppCompatCustomView")
public class CustomAutoCompleteTextView extends AutoCompleteTextView {

    private OnSideSelectedListener drawableClickListener;
    private Drawable rightDrawable, leftDrawable, topDrawable, bottomDrawable;
    /**
     * Coordinates of the last ACTION_DOWN in view pixels, compared directly against drawable
     * bounds.
     */
    int touchX, touchY;

    @Override
    protected void finalize() throws Throwable {
        this.rightDrawable = null;
        this.bottomDrawable = null;
        this.leftDrawable = null;
        this.topDrawable = null;
        super.finalize();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchX = (int) event.getX();
            touchY = (int) event.getY();

            if (bottomDrawable != null
                    && bottomDrawable.getBounds().contains(touchX, touchY)) {
                if (drawableClickListener != null) {
                    drawableClickListener.onSideSelected(OnSideSelectedListener.Side.BOTTOM);
                }
                return super.onTouchEvent(event);
            }

            else if (topDrawable != null
                    && topDrawable.getBounds().contains(touchX, touchY)) {
                if (drawableClickListener != null) {
                    drawableClickListener.onSideSelected(OnSideSelectedListener.Side.TOP);
                }
                return super.onTouchEvent(event);
            }

            else if (leftDrawable != null) {
                final Rect bounds = leftDrawable.getBounds();

                // The left-side tolerance is 13 dp rounded to pixels: at density 3, 39 + 0.5
                // truncates to 39.
                final double pt = 13 * getResources().getDisplayMetrics().density;
                final int dx = (int) (pt + 0.5);
                final int dy = (int) (pt + 0.5);

                int offx = touchX;
                int offy = touchY;

                // ensure that touch is inside the bounds. If not, reduce x and y offset.
                if (!(bounds.contains(offx, offy))) {
                    offx = touchX - dx;
                    offy = touchY - dy;

                    // A coordinate that would drop to 0 or below falls back to the raw touch
                    // value.
                    if (offx <= 0) {
                        offx = touchX;
                    }
                    if (offy <= 0) {
                        offy = touchY;
                    }

                    // When the reduced x is smaller, y is lowered to match it.
                    if (offx < offy) {
                        offy = offx;
                    }
                }

                if (bounds.contains(offx, offy) && (drawableClickListener != null)) {
                    drawableClickListener
                            .onSideSelected(OnSideSelectedListener.Side.LEFT);
                    // Returning false for the down means this view gets no further events of the
                    // gesture, so the text field does not react to the tap.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    return false;
                }

            }

            if (rightDrawable != null) {
                final Rect bounds = rightDrawable.getBounds();

                // This tolerance is 13 raw pixels, not scaled by density as on the left side.
                final int fuzz = 13;
                // check with a fuzz if it's inside the bounds.

                int offx = touchX + fuzz;
                int offy = touchY - fuzz;

                // x is mirrored from the right edge: with width 300 and touch x 280, offx = 300 −
                // 293 = 7, and y 30 becomes 17; an offx of 0 or below gets 13 added back.
                offx = getWidth() - offx;
                if (offx <= 0) {
                    offx += fuzz;
                }
                if (offy <= 0) {
                    offy = touchY;
                }

                if (bounds.contains(offx, offy) && (drawableClickListener != null)) {
                    drawableClickListener
                            .onSideSelected(OnSideSelectedListener.Side.RIGHT);
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    return false;
                }
                // A left drawable that was missed falls through to this right check; a missed
                // right drawable goes straight to normal handling.
                return super.onTouchEvent(event);
            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void setCompoundDrawables(final Drawable left, final Drawable top, final Drawable right,
            final Drawable bottom) {

        // A null argument removes that side's drawable from the hit tests, as it does on screen.
        leftDrawable = left;
        rightDrawable = right;
        topDrawable = top;
        bottomDrawable = bottom;

        super.setCompoundDrawables(left, top, right, bottom);
    }

    public CustomAutoCompleteTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

    }

    // 添加监听事件
    public void setDrawableClickListener(final OnSideSelectedListener listener) {
        // With a null listener, left and right taps are not cancelled and reach normal handling;
        // top and bottom taps do so regardless.
        drawableClickListener = listener;
    }

}
