/*
 * A top bar that inflates top_bar_layout into itself and makes its inner layout taller by the
 * status bar height. It pads the top by the same amount, so the bar's content sits below the
 * status bar. The context passed in must be an Activity, because it is cast to one to read that
 * height.
 */
package com.app.hero.ui.customview;

import app.util.AppUtils;
import app.util.DeviceInfo;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hero.ui.R;

public class TopBarView extends RelativeLayout {
	private Activity activity;
	
	public TopBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		activity = (Activity) context;
		 View topBarView = View.inflate(context, R.layout.top_bar_layout, this);
		 RelativeLayout topLayout = (RelativeLayout) topBarView.findViewById(R.id.topLayout);
		 RelativeLayout.LayoutParams paramsTop = (LayoutParams) topLayout.getLayoutParams();
		 paramsTop.height = AppUtils.getDimenPixels(R.dimen.top_bar_h) + DeviceInfo.getStatusBarHeight(activity);
		 topLayout.setGravity(Gravity.CENTER_VERTICAL);
		 topLayout.setPadding(0, DeviceInfo.getStatusBarHeight(activity), 0, 0);
	}
	
	public void setTitle(String text) {
		TextView titleTV = (TextView) findViewById(R.id.titleTV);
		// Does nothing when the inflated layout has no title view.
		if(titleTV != null){
			titleTV.setText(text);
		}
	}
}
