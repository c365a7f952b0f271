/*
 * Base activity that plays an enter animation on create and an exit animation on finish or back,
 * except on API 26 and in the four classes listed in shouldSkipTransition, where none plays. Each
 * lifecycle callback is forwarded to a lazily created ActivityLifecycleHandler, and onCreate also
 * sets up the status bar. startActivityForResult is throttled across all instances, and one
 * LoadingDialog is handled through showProgress and dismissProgress.
 */
package com.app.hero.ui.context;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.dialog.ConfirmDialog;
import app.dialog.LoadingDialog;

import com.app.hero.ui.QuerySongActivity;
import com.app.hero.ui.R;
import com.app.hero.ui.chat.ChatFindFriendActivity;
import com.app.hero.ui.family.FamilySearchActivity;
import com.app.hero.ui.page.live.utils.LiveManagerMediator;
import com.app.hero.ui.talentspace.QueryRecordActivity;
import com.gyf.immersionbar.ImmersionBar;

public class BaseAnimActivity extends SimpleListActivity {
	/**
	 * Becomes true only after super.onDestroy has run and is never reset.
	 */
	public boolean destroyed = false;
	/**
	 * Static, so the 500 ms throttle window is shared by every BaseAnimActivity instance rather
	 * than kept per screen.
	 */
	private static long lastStartTime;
	/**
	 * Created on first use by onCreate, onPause, onResume, onStop, onNewIntent, onBackPressed or
	 * onDestroy; finish only forwards to it if one already exists.
	 */
	private ActivityLifecycleHandler transitionHelper = null;
	private LoadingDialog progressDialog = null;

	@Override
	protected void onDestroy() {
		dismissProgress();
		super.onDestroy();
		destroyed = true;
		if (transitionHelper == null) {
			transitionHelper = new ActivityLifecycleHandler();
		}
		transitionHelper.onDestroy(this);
	}

	/**
	 * True on API 26, or when this activity is one of the four listed classes; callers then pass
	 * 0, 0 so no animation plays.
	 */
	private boolean shouldSkipTransition() {
		if (Build.VERSION.SDK_INT == 26){
			return true;
		}
		return (this instanceof QuerySongActivity)
				|| (this instanceof QueryRecordActivity)
				|| (this instanceof FamilySearchActivity)
				|| (this instanceof ChatFindFriendActivity);
	}

	@Override
	public void finish() {
		super.finish();
		// overridePendingTransition has to follow finish to apply to this close; the leaving
		// screen plays activity_ani_exist and the revealed screen gets no animation.
		if (shouldSkipTransition()) {
			overridePendingTransition(0, 0);
		} else {
			overridePendingTransition(0, R.anim.activity_ani_exist);
		}
		if (transitionHelper != null) transitionHelper.onFinish(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (shouldSkipTransition()) {
			overridePendingTransition(0, 0);
		} else {
			overridePendingTransition(0, R.anim.activity_ani_exist);
		}
		if (transitionHelper == null) {
			transitionHelper = new ActivityLifecycleHandler();
		}
		transitionHelper.onBackPressed(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the enter side is set here: activity_ani_enter for this screen, nothing for the one
		// it covers.
		if (shouldSkipTransition()) {
			overridePendingTransition(0, 0);
		} else {
			overridePendingTransition(R.anim.activity_ani_enter, 0);
		}
		if (transitionHelper == null) {
			transitionHelper = new ActivityLifecycleHandler();
		}
		transitionHelper.onCreate(this);

		// From Lollipop on, content is laid out beneath the status bar. ImmersionBar then uses
		// light text for QuerySongActivity and QueryRecordActivity and dark text for every other
		// subclass. Older versions only get a translucent bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			//取消半透明状态栏
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			//内容延伸到状态栏下方
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			//由窗口绘制系统栏背景
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			if (this instanceof QuerySongActivity || this instanceof QueryRecordActivity) {
				ImmersionBar.with(this)
						.statusBarDarkFont(false)   // 浅色字体
						.init();
			} else {
				ImmersionBar.with(this)
						.statusBarDarkFont(true)   // 深色字体
						.init();
			}
		} else {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		LiveManagerMediator.launch(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (transitionHelper == null) {
			transitionHelper = new ActivityLifecycleHandler();
		}
		transitionHelper.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (transitionHelper == null) {
			transitionHelper = new ActivityLifecycleHandler();
		}
		transitionHelper.onResume(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (transitionHelper == null) {
			transitionHelper = new ActivityLifecycleHandler();
		}
		transitionHelper.onStop(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (transitionHelper == null) {
			transitionHelper = new ActivityLifecycleHandler();
		}
		transitionHelper.onNewIntent(intent, this);
	}


	@Override
	public void startActivityForResult(Intent intent, int resId) {

		// Drops the call when the last accepted start was 500 ms ago or less, and a dropped call
		// leaves lastStartTime unchanged. Example: accepted at 1000, a call at 1400 is ignored
		// (400 ≤ 500) and one at 1501 goes through.
		long i = System.currentTimeMillis();
		if ((i - lastStartTime) <= 500) {
			return;
		}

		lastStartTime = i;
		super.startActivityForResult(intent, resId);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only request code 10000 is handled, and only the first entry of each array is read. A
		// denied camera or microphone request shows a ConfirmDialog naming the feature that stops
		// working; a grant, empty arrays, another permission or another code do nothing.
		switch (requestCode) {
			//相机、录音权限请求
			case 10000: {
				//如果请求的权限中有相机权限
				if (permissions.length > 0 && permissions[0].equals(Manifest.permission.CAMERA)) {
					//如果相机权限请求成功
					if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					} else {
						ConfirmDialog.show("「相机」权限关闭后，会导致拍照以及二维码扫描功能无法正常使用，您可以在设置>权限管理内打开该权限");
						break;
					}
				} else if (permissions.length > 0 && permissions[0].equals(Manifest.permission.RECORD_AUDIO)) {
					//如果录音权限请求成功
					if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					} else {
						ConfirmDialog.show("「麦克风」权限关闭后，会导致麦克风功能无法正常使用，您可以在设置>权限管理内打开该权限");
						break;
					}
				}
				break;
			}
			default:
				break;
		}
	}

    public void dismissProgress(){
        if(this.progressDialog != null){
            this.progressDialog.dismiss();
        }
    }


    /**
     * Closes any dialog still showing, then builds a fresh LoadingDialog on this activity,
     * attaches callBack and shows it; onDestroy closes it through dismissProgress.
     */
    public void showProgress(LoadingDialog.LoadingCallback callBack) {
        dismissProgress();

        this.progressDialog = new LoadingDialog(this);
		progressDialog.setCallback(callBack);
        this.progressDialog.show();

    }
}
