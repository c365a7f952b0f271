/*
 * Splash screen with an animated background and an enter button. When opened by start() with
 * false, it is a plain page that the button closes. Otherwise, as when launched without the extra,
 * it is the startup flow: the button saves the app version code and opens HomeActivity, and the
 * back key is swallowed.
 */
package com.app.hero.ui;

import app.util.BitmapLoader;
import app.util.DeviceInfo;
import app.util.Prefs;
import app.util.ResourceTextHelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.app.hero.ui.context.ActivityStack;
import com.app.hero.ui.context.ScreenAdapter;

public class WelcomeActivity extends Activity implements View.OnClickListener {
	// 是否为启动流程，是则点击按钮进入主页面，否则关闭页面
	private boolean isStart = false;

	public static void start(Activity activity, boolean start) {
		Intent intent = new Intent(activity, WelcomeActivity.class);
		intent.putExtra("isstart", start);
		activity.startActivity(intent);
	}

	private void startLogoAnimation() {
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.welcome_scale);
		ImageView view = (ImageView) findViewById(R.id.bgImage);
		view.clearAnimation();
		view.startAnimation(animation);
	}

	@Override
	public void finish() {
		super.finish();
		// Turns off the exit transition; onCreate does the same for entry.
		overridePendingTransition(0, 0);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.enterBtn) {
			if (isStart) { // 跳转主页面
				Prefs.saveVersionCode(DeviceInfo.getVersionCode());
				// 实际的主页面的跳转
				Intent intent = new Intent(this, HomeActivity.class);
				HomeActivity.startHomeActivity(this, intent);
			} else { // 关闭欢迎页面
				finish();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.getInstance().push(this);
		overridePendingTransition(0, 0);
		setContentView(R.layout.welcome_layout);
		// Defaults to true when the extra is absent, so launching without start() is treated as
		// the startup flow.
		isStart = getIntent().getBooleanExtra("isstart", true);
		ImageView btn = (ImageView) findViewById(R.id.enterBtn);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				btn.getLayoutParams());
		// Centers the button on the line at six sevenths of the screen height; for example, height
		// 1920 gives 1645, minus half of a 100-pixel image gives 1595.
		lp.topMargin = ScreenAdapter.screenHeight * 6 / 7
				- BitmapLoader.getImageHeight(R.drawable.wel_btn) / 2;
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL,
				RelativeLayout.TRUE);
		btn.setLayoutParams(lp);
		btn.setOnClickListener(this);
		startLogoAnimation();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ResourceTextHelper.unbindLayout(findViewById(R.id.rootLayout));
		// Matches the push in onCreate.
		ActivityStack.getInstance().finishActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && isStart) {
			// 第一次启动的时候直接返回不处理
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
