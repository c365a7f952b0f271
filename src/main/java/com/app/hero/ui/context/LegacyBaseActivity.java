/*
 * Older base for screens built on plain Activity. Like BaseActivity, it reports create, new
 * intent, resume, stop, back, finish and destroy to an ActivityLifecycleHandler so ActivityStack
 * stays current, and it holds one loading dialog. It has no transition handling, statistics or
 * start throttling, and onPause only calls super, so screen metrics are not requested again on
 * pause.
 */
package com.app.hero.ui.context;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.dialog.LoadingDialog;

/**
 * Activity基类（旧版），提供通用的生命周期管理和进度条功能
 *
 */
public class LegacyBaseActivity extends Activity {
    /** 是否已销毁 */
    public boolean destroyed = false;
    /** Activity生命周期处理器 */
    private ActivityLifecycleHandler lifecycleHandler = null;
    /** 进度条对话框 */
    private LoadingDialog progressDialog = null;

    /**
     * 隐藏进度条
     */
    public void dismissProgress() {
        // The reference is kept after dismissal, so a later call dismisses the same dialog again.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * 显示进度条（带回调）
     *
     * @param callback 进度条回调接口
     */
    public void showProgress(LoadingDialog.LoadingCallback callback) {
        // Replaces any earlier dialog so only the newest one shows.
        dismissProgress();

        progressDialog = new LoadingDialog(LegacyBaseActivity.this);
        progressDialog.setCallback(callback);
        progressDialog.show();
    }

    /**
     * 结束Activity，执行生命周期回调
     */
    public void finish() {
        super.finish();
        // The handler exists once onCreate has run; its onFinish removes this screen from
        // ActivityStack.
        if (lifecycleHandler != null) {
            lifecycleHandler.onFinish(this);
        }
    }

    /**
     * 处理返回键按下事件
     */
    public void onBackPressed() {
        super.onBackPressed();
        if (lifecycleHandler == null) {
            lifecycleHandler = new ActivityLifecycleHandler();
        }
        lifecycleHandler.onBackPressed(this);
    }

    /**
     * Activity创建时调用
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (lifecycleHandler == null) {
            lifecycleHandler = new ActivityLifecycleHandler();
        }
        lifecycleHandler.onCreate(this);
    }

    /**
     * Activity销毁时调用
     */
    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy, and there is no destroyed guard because
        // this dismissProgress does not check it.
        dismissProgress();
        super.onDestroy();
        destroyed = true;
        if (lifecycleHandler == null) {
            lifecycleHandler = new ActivityLifecycleHandler();
        }
        // Removes this screen from ActivityStack, finishing it first if it is still running and
        // the stack is unlocked.
        lifecycleHandler.onDestroy(this);
    }

    /**
     * 处理新Intent
     *
     * @param intent 新的Intent
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if (lifecycleHandler == null) {
            lifecycleHandler = new ActivityLifecycleHandler();
        }
        // Moves this screen to the top of ActivityStack when it is brought back with a new intent.
        lifecycleHandler.onNewIntent(intent, this);
    }

    /**
     * Activity恢复可见时调用
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (lifecycleHandler == null) {
            lifecycleHandler = new ActivityLifecycleHandler();
        }
        lifecycleHandler.onResume(this);
    }

    /**
     * Activity停止时调用
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (lifecycleHandler == null) {
            lifecycleHandler = new ActivityLifecycleHandler();
        }
        lifecycleHandler.onStop(this);
    }

    /**
     * Activity暂停时调用
     */
    @Override
    protected void onPause() {
        super.onPause();
    }
}
