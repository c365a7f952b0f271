/*
 * Nested ViewPager that holds horizontal swipes for itself and gives the gesture back to its
 * parent when it cannot page further or the move is mainly vertical. A "giftItemLongClick"
 * preference turns off its interception so its children keep the touch.
 */
package com.app.hero.ui.customview;

import app.util.Prefs;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ChildViewPager extends ViewPager {
    /**
     * Set on each ACTION_DOWN, in both the intercept and touch paths; movePoint holds the latest
     * touch position.
     */
    PointF downPoint = new PointF();
    PointF movePoint = new PointF();

    public ChildViewPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        // The down point is also recorded here because a child may consume the down, and
        // onTouchEvent would then never see it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downPoint.x = ev.getX();
            downPoint.y = ev.getY();
        }
        // While this preference is true the pager never intercepts, so horizontal swipes stay with
        // the child views.
        if (Prefs.getBoolean("giftItemLongClick", false)) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {

        movePoint.x = event.getX();
        movePoint.y = event.getY();

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downPoint.x = event.getX();
            downPoint.y = event.getY();
            // On down the parent is barred from intercepting until the move direction is known.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            movePoint.x = event.getX();
            movePoint.y = event.getY();
            // Example: dx 30, dy 10 is horizontal; a rightward swipe on page 0 or a leftward one
            // on the last page releases the parent so it can page instead.
            if (Math.abs(movePoint.x - downPoint.x) > Math.abs(movePoint.y - downPoint.y)) {
                if (movePoint.x > downPoint.x) {
                    if (this.getCurrentItem() == 0) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                } else {
                    // Requires an adapter to be set; getAdapter() is called without a null check.
                    if (this.getCurrentItem() == this.getAdapter().getCount() - 1) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
            } else {
                // A move with |dy| at least |dx| lets the parent intercept, for example to scroll
                // vertically.
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        return super.onTouchEvent(event);
    }

}
