/*
 * Drives the lyric views inside one RelativeLayout for the player screen. The constructor picks a
 * view by display type: 3 uses the static lyric view (lrcType 0), 2 or 5 uses the multi-line view
 * (lrcType 1), and anything else leaves lrcType at -1 so that showLrc hides both. Callers use the
 * post methods, which hand each private update to HeroApplication.postToMainThread. hide clears
 * every view reference, and the other calls then return early.
 */
package com.app.hero.ui;

import app.data.LrcParser;
import app.util.Logger;

import android.view.View;
import android.widget.RelativeLayout;

import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.onlineplayer.OnlinePlayerLrcListView;
import com.app.hero.ui.onlineplayer.OnlinePlayerMulLrcView;
import com.app.hero.ui.onlineplayer.OnlinePlayerStaticLrcView;

public class LrcViewManager {

	private RelativeLayout container = null;
	private OnlinePlayerLrcListView lrcListView = null;
	private OnlinePlayerStaticLrcView staticLrcView = null;
	private OnlinePlayerMulLrcView mulLrcView = null;
	/**
	 * -1 means no lyric view was chosen; showLrc's default branch then hides both views.
	 */
	private int lrcType = -1;
	private int displayType = 4;

	public LrcViewManager(RelativeLayout linearLayout, int type) {
		Logger.kLog("PlayActivityNewlrcManger    init      type  " + type);
		// With a null layout every field stays null, and every later call is a no-op.
		if (linearLayout == null)
			return;
		this.displayType = type;
		this.container = linearLayout;
		this.lrcListView = (OnlinePlayerLrcListView) linearLayout
				.findViewById(R.id.static_lyric_lv);
		if (displayType == 3) {
			this.staticLrcView = (OnlinePlayerStaticLrcView) this.container
					.findViewById(R.id.staticLrcView);
			// Both lyric views get the list view as their lrcView, and showLrc logs whether it is
			// still set.
			this.staticLrcView.lrcView = lrcListView;
			this.staticLrcView.setTextColor(0xFF000000);
			this.staticLrcView.setClearShodow(true);
			this.staticLrcView.setTextSize(26);
			lrcType = 0;
		} else if (displayType == 2 || displayType == 5) {
			this.mulLrcView = (OnlinePlayerMulLrcView) this.container
					.findViewById(R.id.mutableLineLrcView);
			this.mulLrcView.lrcView = lrcListView;
			this.mulLrcView.setTextColors(0xFF000000, 0xFFE62929);
			this.mulLrcView.setClearShadow(true);
			this.mulLrcView.setTextSize(26);
			lrcType = 1;
		}
		Logger.kLog("staticLrcView  is null  " + (staticLrcView == null)
				+ "   mutLineLrcView   is   null      "
				+ (mulLrcView == null));
	}

	/***********************************
	 * 点亮歌词
	 **********************************/
	private void updateMulLrc(int lrcLineNo) {
		// No-op unless the display type was 2 or 5.
		if (mulLrcView != null)
			mulLrcView.highlightLine(lrcLineNo);
	}

	/***********************************
	 * 调整列表高度
	 **********************************/
	private void resizeListHeight(int height) {
		if (lrcListView == null)
			return;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lrcListView
				.getLayoutParams();
		if (params != null) {
			// Leaves 160 below the given height; for example, 800 becomes 640. The existing params
			// are reused, so their other layout rules are kept.
			params.height = height - 160;
			lrcListView.setLayoutParams(params);
		}
	}

	/***********************************
	 * 显示歌词
	 **********************************/
	private void showLrc(LrcParser lrcParser, String lrcText) {
		if (staticLrcView != null)
			Logger.kLog("staticLrcView.lrcView is null    "
					+ (staticLrcView.lrcView == null));
		if (mulLrcView != null)
			Logger.kLog("mutLineLrcView.lrcView  is null    "
					+ (mulLrcView.lrcView == null));
		// Container and list are shown before the type switch, so even type -1 makes them visible
		// while both lyric views are hidden.
		if (this.container == null || this.lrcListView == null)
			return;
		this.container.setVisibility(View.VISIBLE);
		this.lrcListView.setVisibility(View.VISIBLE);
		switch (this.lrcType) {
		case 0: {
			if (this.staticLrcView == null)
				return;
			// Only the static view receives the raw lyric text; the multi-line view gets just the
			// parser.
			this.staticLrcView.setLrc(lrcParser, lrcText, displayType);
			this.staticLrcView.setVisibility(View.VISIBLE);
			break;
		}
		case 1: {
			if (this.mulLrcView == null)
				return;
			this.mulLrcView.setLrc(lrcParser, displayType);
			this.mulLrcView.setVisibility(View.VISIBLE);
			break;
		}
		default: {
			if (this.staticLrcView != null)
				this.staticLrcView.setVisibility(View.GONE);
			if (this.mulLrcView != null)
				this.mulLrcView.setVisibility(View.GONE);
		}
		}
	}

	/***********************************
	 * 隐藏歌词
	 **********************************/
	public void hide() {
		if (this.container != null)
			this.container.setVisibility(View.GONE);
		if (this.lrcListView != null)
			this.lrcListView.setVisibility(View.GONE);
		if (this.mulLrcView != null)
			this.mulLrcView.setVisibility(View.GONE);
		if (this.staticLrcView != null)
			this.staticLrcView.setVisibility(View.GONE);
		// Dropping the references makes later show, resize and highlight calls do nothing on this
		// instance.
		this.container = null;
		this.lrcListView = null;
		this.staticLrcView = null;
		this.mulLrcView = null;
		this.lrcType = -1;
	}

	public void postUpdateMulLrc(int lrcLineNo) {
		HeroApplication.postToMainThread(() -> updateMulLrc(lrcLineNo));
	}

	public void postResizeListHeight(int height) {
		HeroApplication.postToMainThread(() -> resizeListHeight(height));
	}

	public void postShowLrc(LrcParser lrcParser, String lrcText) {
		HeroApplication.postToMainThread(() -> showLrc(lrcParser, lrcText));
	}
}
