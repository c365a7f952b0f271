/*
 * Turns taps on an EditText's compound drawables into side events for a listener. On a finger
 * lift, sideAt checks the left, right, top and bottom drawables in that order against the tap
 * point. A hit cancels the gesture for the EditText and reports the side; anything else is normal
 * text handling.
 */
package com.app.hero.ui.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText whose compound drawables are buttons: a tap on one reports its side to the listener
 * (a search icon, a clear icon).
 */
@SuppressLint("AppCompatCustomView")
public class CustomEditText extends EditText {

    private OnSideSelectedListener drawableClickListener;

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDrawableClickListener(OnSideSelectedListener listener) {
        drawableClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The side is decided only where the finger lifts; with no listener set, every touch is
        // plain text handling.
        if (drawableClickListener != null && event.getAction() == MotionEvent.ACTION_UP) {
            OnSideSelectedListener.Side side = sideAt((int) event.getX(), (int) event.getY());
            if (side != null) {
                // A cancel copy goes to the EditText first so it drops the gesture it has been
                // tracking instead of treating the lift as a tap.
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
                drawableClickListener.onSideSelected(side);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    private OnSideSelectedListener.Side sideAt(int x, int y) {
        // getCompoundDrawables returns left, top, right and bottom at indices 0 to 3.
        Drawable[] d = getCompoundDrawables();
        // The left and right areas are widened by 8dp, 16 px at density 2; the top and bottom
        // areas have no such margin.
        int slop = (int) (8 * getResources().getDisplayMetrics().density);
        if (d[0] != null && x <= getPaddingLeft() + d[0].getBounds().width() + slop) {
            return OnSideSelectedListener.Side.LEFT;
        }
        if (d[2] != null && x >= getWidth() - getPaddingRight() - d[2].getBounds().width() - slop) {
            return OnSideSelectedListener.Side.RIGHT;
        }
        if (d[1] != null && y <= getPaddingTop() + d[1].getBounds().height()) {
            return OnSideSelectedListener.Side.TOP;
        }
        if (d[3] != null && y >= getHeight() - getPaddingBottom() - d[3].getBounds().height()) {
            return OnSideSelectedListener.Side.BOTTOM;
        }
        return null;
    }
}
