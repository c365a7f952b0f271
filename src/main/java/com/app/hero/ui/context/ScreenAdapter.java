/*
 * Holds static screen metrics and maps coordinates from a 480x800 design space onto the real
 * screen. screenWidth and screenHeight must be set before initScale, which picks one uniform scale
 * and a centering offset that scaleInt, scaleFloat, toScreenX and toScreenY then apply.
 */
package com.app.hero.ui.context;

import app.util.DeviceInfo;
import util.Logger;
import app.util.Prefs;

import android.content.Context;

public class ScreenAdapter {
	public static int surfaceWidth = 0;
	public static int surfaceHeight = 0;
	public static int deviceWidth = 0;
	public static int deviceHeight = 0;
	public static float density;
	public static int deviceDensity;

	public static int designWidth = 480;

	public static int designHeight = 800;
	public static float designDensity = 1.5f;

	private static float scale = 1.0f;

	private static int offsetX = 0;
	private static int offsetY = 0;
	public static int screenWidth = 0;
	public static int screenHeight = 0;

	public static int getUsableHeight() {
		Logger.getInstance().debugLog("屏幕高度"+surfaceHeight+","+(screenHeight - DeviceInfo.getStatusBarHeight(ActivityStack.getInstance().getTopActivity())));
		return screenHeight - DeviceInfo.getStatusBarHeight(ActivityStack.getInstance().getTopActivity());
	}

	/**
	 * Looks up the platform status_bar_height dimension by name and returns its pixel size, or 0
	 * when no such resource id is found.
	 */
	public static int getStatusBarHeight(Context context) {
		int result = 0;
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * 初始化适配比
	 */
	public static void initScale() {
		// 初始化比例数;

		int wd = designWidth;
		int hd = designHeight;
		int ws = screenWidth;
		int hs = screenHeight;

		//当前屏幕比例
		float rdVar = (1.0f * ws / hs);
		//当前设计比例
		float rsVar = (1.0f * wd / hd);

		//与设计的比例相比
		if (rdVar > rsVar) {
			// The screen is wider than the design, so the height is fitted and the content
			// centered horizontally. Example: 1080x1600 gives scale 1600/800 = 2.0 and offsetX
			// (1080 - 960) / 2 = 60.
			scale = (1.0f * hs / hd);
			if (scale == 1.0) {
				offsetX = (ws - wd) / 2;
			} else {
				offsetX = (int) (ws - scale * wd) / 2;
			}
		} else {
			// The screen is as wide as the design or narrower, so the width is fitted. Example:
			// 1080x1920 gives scale 1080/480 = 2.25 and offsetY (1920 - 1800) / 2 = 60.
			scale = (1.0f * ws / wd);
			if (scale == 1.0) {
				offsetY = (hs - hd) / 2;
			} else {
				offsetY = (int) (hs - scale * hd) / 2;
			}
		}

		Logger.getInstance().debugLog("**************ScreenSupport scale:" + scale + ",xOffSet:" + offsetX + ",yOffset:" + offsetY);
		Prefs.putString("KURO_OK_SURFACEVIEW_WIDTH_HEIGHT_V3", surfaceWidth + "&" + surfaceHeight);
	}

	/**
	 * 获取屏幕相对设计尺寸的适配比
	 *
	 * @return 适配比
	 */
	public static float getScale() {
		return scale;
	}

	/**
	 * 按适配比缩放数值
	 */
	public static int scaleFloat(float v) {
		return (int) (v * scale);
	}

	public static int scaleInt(int v) {
		return (int) (v * scale);
	}


	public static int getOffsetX() {
		return offsetX;
	}

	public static boolean isSmallScreen() {

		return screenHeight < 1900 ? true : false;

	}


	public static int toScreenX(int x) {
		return (int) (x * scale + offsetX);
	}

	/**
	 * With scale 2.25 and offsetY 60, y = 100 maps to 285; results are truncated toward zero.
	 */
	public static int toScreenY(int y) {
		return (int) (y * scale + offsetY);
	}
}
