/*
 * A ViewPager meant to sit inside another scrolling parent. It claims touches on finger down and
 * gives them back to the parent only when a horizontal swipe would go past its first or last page.
 * While the "giftItemLongClick" preference is true it never intercepts, so its children keep the
 * touches.
 */
package com.app.hero.ui.customview;

import app.util.Prefs;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class UpChildViewPager extends ViewPager {
	
	PointF downPoint = new PointF();
	PointF currentPoint = new PointF();
	
	public UpChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downPoint.x = ev.getX();
			downPoint.y = ev.getY();
		}
		if(Prefs.getBoolean("giftItemLongClick", false)){
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		currentPoint.x = event.getX();
		currentPoint.y = event.getY();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downPoint.x = event.getX();
			downPoint.y = event.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			currentPoint.x = event.getX();
			currentPoint.y = event.getY();
			// A move counts as horizontal when the x distance exceeds the y distance. For example,
			// on page 0, a move from x 100 to 160 with little vertical change is a swipe right
			// past the first page, so the parent may take it.
			if (Math.abs(currentPoint.x - downPoint.x) > Math.abs(currentPoint.y - downPoint.y)) {
				if (currentPoint.x > downPoint.x) {
					if (getCurrentItem() == 0) {
						getParent().requestDisallowInterceptTouchEvent(false);
					}
				} else {
					if (getCurrentItem() == getAdapter().getCount() - 1) 
						getParent().requestDisallowInterceptTouchEvent(false);
				}
			}
		}
		return super.onTouchEvent(event);
	}

}
