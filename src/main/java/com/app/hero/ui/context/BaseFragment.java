/*
 * Base fragment that keeps its own lifecycle flags, reports page and pause/resume events to
 * BaiduStat, logs lifecycle steps and owns one reusable LoadingDialog. Page timing starts in
 * onStart and ends in onDestroy, while BaiduStat pause and resume follow the fragment's onPause
 * and onResume.
 */
package com.app.hero.ui.context;

import util.Logger;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.dialog.LoadingDialog;
import app.obtafen.BaiduStat;

public class BaseFragment extends Fragment {
    /**
     * isDestroyed turns false in onCreate and true at the start of onDestroy; isResumed is true
     * only between onResume and onPause.
     */
    public boolean isDestroyed = false;
    public boolean isResumed = false;
    private LoadingDialog loadingDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.isDestroyed = false;
        Logger.getInstance().debugLog("*********Fragem " + getClass()
                .getName() + "********" + "onCreate");
    }

    @Override
    public void onDestroy() {
        // The flag is set first, then the dialog is dismissed and dropped so a later showLoading
        // builds a new one. The page end is sent before super.onDestroy, while the fragment is
        // still attached.
        this.isDestroyed = true;
        dismissLoading();
        this.loadingDialog = null;
        BaiduStat.getInstance().onPageEnd(getContext(), getClass().getName());
        Logger.kLog("**********Fragment*******onDestroy:" + getClass().toString());
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        BaiduStat.getInstance().onPause(getActivity());
        this.isResumed = false;
        Logger.getInstance().debugLog("**********Fragem " + getClass().getName() + "*******onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        BaiduStat.getInstance().onResume(getActivity());
        this.isResumed = true;
        Logger.getInstance().debugLog("*********Fragem " + getClass().getName() + "********onResume");
    }

    @Override
    public void onStart() {
        super.onStart();
        BaiduStat.getInstance().onPageStart(getContext(), getClass().getName());
    }

    public void dismissLoading() {
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
        }
    }

    public void onLoadedHook() {
    }

    /**
     * Does nothing when ctx is null. The dialog is built once from the first ctx and reused
     * afterwards, so later calls only swap the callback and show it again, even if a different
     * activity is passed.
     */
    public void showLoading(Activity ctx, final LoadingDialog.LoadingCallback callback) {
        if (ctx == null) {
            return;
        }

        if (this.loadingDialog == null) {
            this.loadingDialog = new LoadingDialog(ctx);
        }

        this.loadingDialog.setCallback(callback);
        this.loadingDialog.show();
    }
}
