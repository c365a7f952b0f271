/*
 * Base for the app's screens: each lifecycle callback goes to an ActivityLifecycleHandler, which
 * keeps ActivityStack in step, and to BaiduStat page statistics. It picks enter and exit
 * transitions per screen and sets a transparent status bar with dark or light icons. It attaches
 * the vocal volume controller, keeps one loading dialog at a time, and drops
 * startActivityForResult calls made within 600 ms of the last accepted one. The destroyed flag,
 * set in onDestroy, turns finish and the dialog methods into no-ops.
 */
package com.app.hero.ui.context;

import app.util.AppUtils;
import util.Logger;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.app.hero.ui.HomeActivity;
import com.app.hero.ui.PlayActivity;
import com.app.hero.ui.R;
import com.app.hero.ui.account.LoginShowDialogActivity;
import com.app.hero.ui.chat.photos.PhotoImgDetailActivity;
import com.app.hero.ui.chat.photos.PhotoImgsActivity;
import com.app.hero.ui.live.LiveMainActivity;
import com.app.hero.ui.live.LiveRoomFindActivity;
import com.app.hero.ui.live.kt.LiveHostBgQueryActivity;
import com.app.hero.ui.login.FBUpdateActivity;
import com.app.hero.ui.onlineplayer.OnlinePlayerActivity;
import com.app.hero.ui.page.live.utils.LiveManagerMediator;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;
import com.app.hero.ui.webview.FirstUserAgreementActivity;
import com.app.hero.ui.webview.WebViewOfUserAgreementActivity;
import com.app.hero.ui.youngsters.YoungstersHomeActivity;
import com.gyf.immersionbar.ImmersionBar;

import app.dialog.LoadingDialog;

import app.obtafen.BaiduStat;

import audio.VocalVolumeController;

/**
 * 所有Activity的基类，提供统一的生命周期管理、进度条显示、动画控制等功能
 * Activity生命周期管理
 * 统一的动画效果控制
 * 加载进度条管理
 * 全屏/状态栏管理
 * LiveManager集成
 * 防抖启动机制
 */
public class BaseActivity extends FragmentActivity {
    /**
     * Static, so the 600 ms window is shared by every BaseActivity in the process, not kept per
     * screen.
     */
    private static long lastStartTime = 0;//防重复启动的时间戳

    private boolean showSecurityWarning = false;
    public boolean destroyed = false;
    public boolean resumed = false;
    /**
     * Created in onCreate; finish() notifies it only if present, while the other callbacks create
     * it on demand.
     */
    private ActivityLifecycleHandler lifecycleHandler = null;
    private boolean exitAnimEnabled = true;

    private boolean resumeReady = true;

    /**
     * LoadingDialog的引用
     */
    public LoadingDialog loadingDialog = null;

    public boolean skipExitAnim = false;

    private int lastRequestCode = -1;

    /**
     * 是否跳过进出场动画
     * @return true跳过，false不跳过
     */
    private boolean shouldSkipExitAnim(){
        // Transitions are skipped on API 26, for the listed classes and their subclasses, and when
        // exitAnimEnabled is false or skipExitAnim is true.
        if (
                Build.VERSION.SDK_INT == 26
                || this instanceof YoungstersHomeActivity
                || this instanceof PlayActivity
                || this instanceof LoginShowDialogActivity
                || !exitAnimEnabled
                || this instanceof LiveRoomFindActivity
                || this instanceof WebViewOfUserAgreementActivity
                || this instanceof LiveHostBgQueryActivity
                || this instanceof FBUpdateActivity
                || this instanceof HomeActivity
                || skipExitAnim
        ) {
            return true;
        }
        return false;
    }

    /**
     * 隐藏进度条
     */
    public void dismissProgress() {
        if (destroyed) {
            return;
        }
        // The reference is nulled only when the dialog was showing; a dialog no longer showing
        // keeps its reference until the next showProgress.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                loadingDialog = null;
            }
        }
    }

    /**
     * 显示进度条（带回调）
     * @param callback 进度条回调
     */
    public void showProgress(LoadingDialog.LoadingCallback callback) {
        if (destroyed) {
            return;
        }
        // Dismissing first keeps at most one dialog per screen.
        dismissProgress();

        loadingDialog = new LoadingDialog(BaseActivity.this);
        loadingDialog.setLoadingText(AppUtils.getStringRes(R.string.please_waiting));
        loadingDialog.setCallback(callback);
        loadingDialog.show();
    }
    /**
     * 带文本显示进度条
     * @param callback 进度条回调
     * @param text 加载文本信息
     */
    public void showProgressWithMessage(LoadingDialog.LoadingCallback callback, String text)
    {
        if (destroyed) {
            return;
        }
        dismissProgress();

        loadingDialog = new LoadingDialog(BaseActivity.this);
        loadingDialog.setLoadingText(text);
        loadingDialog.setCallback(callback);
        loadingDialog.show();
    }

    public void updateProgressMessage(String text){
        if (destroyed) {
            return;
        }
        if(loadingDialog != null){
            loadingDialog.setLoadingText(text);
        }
    }

    @Override
    public void finish() {
        // Returns early once onDestroy has run, so the transition and the stack removal are not
        // repeated.
        if (destroyed) {
            return;
        }
        super.finish();
        if(shouldSkipExitAnim()){
            overridePendingTransition(0, 0);
        }else{
            overridePendingTransition(0, R.anim.activity_ani_exist);
        }

        // onFinish removes this screen from ActivityStack, which is why its loops re-read the size
        // after calling finish().
        if (lifecycleHandler != null) {
            lifecycleHandler.onFinish(this);
        }
    }

    @Override
    public void onBackPressed() {
        // The platform back handling normally finishes the screen; the handler then only removes
        // it, or finishes it itself if it is still running and the stack is unlocked.
        super.onBackPressed();
        if(shouldSkipExitAnim()){
            overridePendingTransition(0, 0);
        }else{
            overridePendingTransition(0, R.anim.activity_ani_exist);
        }

        if (lifecycleHandler == null) {
            lifecycleHandler = new ActivityLifecycleHandler();
        }
        lifecycleHandler.onBackPressed(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FirstUserAgreementActivity is the only screen not attached.
        if (!(this instanceof FirstUserAgreementActivity)) {
            VocalVolumeController.Companion.getInstance().attach(this);
        }

        if(shouldSkipExitAnim()){
            overridePendingTransition(0, 0);
        }else{
            // Only the enter half is set here; the exit half comes from finish() or onBackPressed.
            overridePendingTransition(R.anim.activity_ani_enter, 0);
        }

        if (lifecycleHandler == null) {
            lifecycleHandler = new ActivityLifecycleHandler();
        }
        // Pushes this screen onto ActivityStack and may request screen metrics.
        lifecycleHandler.onCreate(this);

        // 沉浸式状态栏设置
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // These flags let content draw under the status bar; ImmersionBar then uses light
            // icons for the listed screens and dark icons for the rest.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (BaseActivity.this instanceof UserSpaceInfoActivity || BaseActivity.this instanceof HomeActivity || BaseActivity.this instanceof LiveMainActivity || BaseActivity.this instanceof OnlinePlayerActivity
                || BaseActivity.this instanceof PhotoImgsActivity || BaseActivity.this instanceof PhotoImgDetailActivity || BaseActivity.this instanceof LiveRoomFindActivity || BaseActivity.this instanceof LiveHostBgQueryActivity) {
                ImmersionBar.with(this).statusBarDarkFont(false).init();
            } else {
                ImmersionBar.with(this).statusBarDarkFont(true).init();
            }
        } else {
            // Before API 21 a translucent status bar is used instead.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        LiveManagerMediator.launch(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs before destroyed is set, because dismissProgress does nothing once destroyed is
        // true.
        dismissProgress();
        destroyed = true;
        if (lifecycleHandler == null) {
            lifecycleHandler = new ActivityLifecycleHandler();
        }
        // Reaches ActivityStack.finishActivity, which removes this screen even if finish() was
        // never called.
        lifecycleHandler.onDestroy(this);
        BaiduStat.getInstance().onPageEnd(this, this.getClass().getName());
        Logger.kLog("onDestroy : " + this.getLocalClassName());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (lifecycleHandler == null) {
            lifecycleHandler = new ActivityLifecycleHandler();
        }
        lifecycleHandler.onNewIntent(intent, this);
    }

    @Override
    protected void onPause() {
        if (showSecurityWarning) {
            Toast.makeText(getApplicationContext(), "您的界面已运行在后台，请确认环境是否安全",
                    Toast.LENGTH_SHORT).show();
        }

        super.onPause();

        // resumed is true from onResume until onPause.
        resumed = false;
        if (lifecycleHandler == null) {
            lifecycleHandler = new ActivityLifecycleHandler();
        }
        lifecycleHandler.onPause(this);
        BaiduStat.getInstance().onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;

        if (lifecycleHandler == null) {
            lifecycleHandler = new ActivityLifecycleHandler();
        }
        lifecycleHandler.onResume(this);

        BaiduStat.getInstance().onResume(this);
        resumeReady = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        BaiduStat.getInstance().onPageStart(this, this.getClass().getName());
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.kLog("base onStop : " + this.getLocalClassName());
        if (lifecycleHandler == null) {
            lifecycleHandler = new ActivityLifecycleHandler();
        }
        lifecycleHandler.onStop(this);
        // When the exit animation is off, as finishChatActivities sets it, the transition is
        // cancelled again on stop.
        if (!exitAnimEnabled) {
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        long now = System.currentTimeMillis();
        // Calls within 600 ms of the last accepted one are dropped silently: accepted at 1000, a
        // call at 1500 (500 ms later) is ignored, one at 1601 goes through.
        if (now - lastStartTime <= 600) {
            Logger.kLog("activity startActivityForResult return");
            return;
        } else {
            Logger.kLog("activity startActivityForResult ok");
            lastStartTime = now;
        }
        super.startActivityForResult(intent, requestCode);
        // Recorded only for calls that passed the time check.
        lastRequestCode = requestCode;
    }

    public void setExitAnimEnabled(boolean on) {
        exitAnimEnabled = on;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
