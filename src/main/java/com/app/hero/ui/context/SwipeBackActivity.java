/*
 * Base activity with an edge swipe-back gesture. onCreate attaches a SwipeBackHelper, tracks the
 * left edge with edge size 200, and turns the gesture off on API 26 and on API 35 and above.
 * findViewById falls back to the helper's views, and the two song-load methods wrap showProgress
 * and dismissProgress.
 */
package com.app.hero.ui.context;

import util.Logger;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import swipeback.SwipeBackHelper;
import swipeback.SwipeBackHost;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

public class SwipeBackActivity extends BaseActivity
		implements SwipeBackHost, SwipeBackLayout.SwipeListener {
	private SwipeBackHelper swipeHelper;
	public SwipeBackLayout swipeBackLayout;
	
	/**
	 * Falls back to the helper only when the normal lookup returns null and onCreate has already
	 * created the helper.
	 */
	@Override
	public <T extends View> T findViewById(int id) {
		T v = super.findViewById(id);
		if (v == null && swipeHelper != null) {
			return (T)swipeHelper.findViewById(id);
		}
		return v;
	}

	/**
	 * Does nothing on API 26 or while swipeBackLayout is unset. On API 35 and above the gesture
	 * stays off whatever isClose says; otherwise it follows isClose.
	 */
	@Override
	public void setSwipeBackEnable(final boolean isClose) {


		if (Build.VERSION.SDK_INT != 26){
			if (swipeBackLayout!=null){
				//安卓15 禁止swipeback 返回手势
				if (Build.VERSION.SDK_INT >= 35){
					swipeBackLayout.setEnableGesture(false);
				}else {
					swipeBackLayout.setEnableGesture(isClose);
				}
			}

		}

	}
	
	/** The name most screens call setSwipeBackEnable by. */
	public void setSwipeBackEnabled(boolean enable) {
		setSwipeBackEnable(enable);
	}

	/** Shows the loading dialog while a screen loads its song; onCancel runs if the user cancels it. */
	public void startSongLoadTask(Runnable onCancel) {
		// onCancel::run is adapted to LoadingCallback's single method.
		showProgress(onCancel::run);
	}

	/** Hides the loading dialog that startSongLoadTask showed. */
	public void endSongLoadTask() {
		dismissProgress();
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// The helper must exist before getSwipeBackLayout runs. The API 35 check comes after the
		// API 26 branch, so it overrides the earlier value on those versions.
		swipeHelper = new SwipeBackHelper(this);
		swipeHelper.onActivityCreate();
		swipeBackLayout = getSwipeBackLayout();
        if (Build.VERSION.SDK_INT == 26) {
            swipeBackLayout.setEnableGesture(false);
        } else {
            swipeBackLayout.setEnableGesture(true);
        }
		//安卓15 禁止swipeback 返回手势
		if (Build.VERSION.SDK_INT >= 35){
			swipeBackLayout.setEnableGesture(false);
		}

		swipeBackLayout.setEdgeSize(200);
		swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
		swipeBackLayout.p(this);
	}

	@Override
	public void onScrollStateChange(int oldScrollState, final float offset) {
		Logger.kLog("onScrollStateChange:" + oldScrollState);
	}

	@Override
	public void onEdgeTouch(int oldScrollState) {
		Logger.kLog("onEdgeTouch :" + oldScrollState);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		swipeHelper.onPostCreate();
	}

	/**
	   * 获取滑动返回布局
	   */
	public SwipeBackLayout getSwipeBackLayout() {
		return swipeHelper.getSwipeBackLayout();
	}

	@Override
	public void onScrollOverThreshold() {
		Logger.kLog("onScrollOverThreshold");
		// On API 35 and above this still leaves the gesture off.
		setSwipeBackEnable(true);
	}


}
