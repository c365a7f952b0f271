/*
 * RecyclerView that sets its over-scroll mode to never and reports touch events it sees during
 * interception to an optional listener while its layout scrolls vertically.
 */
package com.app.hero.ui.customview;

import util.DeviceInfoHelper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseRecyclerView extends RecyclerView {

    /**
     * Public and assigned directly; null means no events are reported.
     */
    public TouchInterceptListener touchInterceptListener = null;

    public interface TouchInterceptListener {
        public void onTouchIntercepted(MotionEvent ev);
    }

    public BaseRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        enableOverScroll();
    }

    private void enableOverScroll() {
        if (DeviceInfoHelper.getSdkVersion() >= 9) {
            // OVER_SCROLL_NEVER turns off the over-scroll effect on this list.
            setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The listener only observes the event; whether the touch is intercepted is still decided
        // by RecyclerView.
        if (getLayoutManager() != null && getLayoutManager().canScrollVertically()
                && touchInterceptListener != null) {
            touchInterceptListener.onTouchIntercepted(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

}
