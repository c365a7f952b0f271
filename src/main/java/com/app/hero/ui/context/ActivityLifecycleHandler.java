/*
 * Forwards activity lifecycle callbacks into the shared ActivityStack and into side tasks. It
 * pushes on create, removes or finishes on finish, back and destroy, and moves a screen to the top
 * on a new intent. While any ScreenAdapter size is zero, it asks DeviceInfo for screen metrics on
 * create, pause and resume. It tells MusicPlayer when the app resumes or goes to the background.
 * It holds no state, so each base activity makes its own instance.
 */
package com.app.hero.ui.context;

import app.util.AppUtils;
import app.util.DeviceInfo;
import util.Logger;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;

import player.MusicPlayer;

/**
 * Activity生命周期处理器
 * 主要作用：
 * 统一管理Activity的生命周期回调
 * 在特定生命周期阶段执行额外的处理逻辑
 */
public class ActivityLifecycleHandler {
    public void onFinish(Activity activity) {
        Logger.getInstance().debugLog("************************activity finish");
        // Only drops the stack entry; the caller has already run the platform finish().
        ActivityStack.getInstance().remove(activity);
    }
    public void onBackPressed(Activity activity) {
        Logger.getInstance().debugLog("************************activity onBackPressed");
        // Runs after the platform's back handling, so the screen is usually finishing already and
        // is only removed; otherwise finishActivity finishes it unless the stack is locked.
        ActivityStack.getInstance().finishActivity(activity);
    }

    public void onCreate(Activity activity) {
        /**
         * Activity创建时触发
         */
        Logger.getInstance().debugLog("************************activity onCreate");
        ActivityStack.getInstance().push(activity);
        // Any of the four sizes still at zero means metrics were never posted; once all four are
        // nonzero this call is skipped.
        if (ScreenAdapter.screenWidth == 0 || ScreenAdapter.surfaceWidth == 0
                || ScreenAdapter.screenHeight == 0
                || ScreenAdapter.surfaceHeight == 0) {
            DeviceInfo.postScreenMetrics(activity);
        }

        // Makes the hardware volume keys adjust the music stream while this screen is shown.
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * 在Activity销毁时触发
     */
    public void onDestroy(Activity activity) {

        Logger.getInstance().debugLog("************************activity onDestroy");
        ActivityStack.getInstance().finishActivity(activity);

    }
    public void onNewIntent(Intent intent, Activity activity) {
        // Remove then push moves an existing entry to the top, e.g. [A, B, C] with a new intent
        // for A becomes [B, C, A].
        ActivityStack.getInstance().remove(activity);
        ActivityStack.getInstance().push(activity);

    }
    public void onPause(Activity activity) {
        /**
         * Activity暂停时触发（如跳转到另一个Activity时）
         */
        Logger.getInstance().debugLog("************************activity onPause");
        if (ScreenAdapter.screenWidth == 0 || ScreenAdapter.surfaceWidth == 0
                || ScreenAdapter.screenHeight == 0
                || ScreenAdapter.surfaceHeight == 0) {
            DeviceInfo.postScreenMetrics(activity);  // 重新获取屏幕信息
        }

    }

    public void onResume(Activity activity) {
        /**
         * Activity恢复到前台时触发
         */
        Logger.getInstance().debugLog("************************activity onResume");
        if (ScreenAdapter.screenWidth == 0 || ScreenAdapter.surfaceWidth == 0
                || ScreenAdapter.screenHeight == 0
                || ScreenAdapter.surfaceHeight == 0) {
            DeviceInfo.postScreenMetrics(activity);
        }

        MusicPlayer.getInstance().onActivityResumed(activity);

    }
    public void onStop(Activity activity) {
        /**
         * Activity停止时触发（如被其他Activity完全覆盖）
         */
        Logger.getInstance().debugLog("************************activity onStop");
        // onStop also fires when another screen of this app covers this one, so the player is told
        // only when the whole app has left the foreground.
        boolean isForeground = AppUtils.isAppInForeground(activity);
        if (!isForeground) {
            // app已退到后台
            MusicPlayer.getInstance().setInBackground(true);
            MusicPlayer.getInstance().onEnterBackground();
            Logger.getInstance().debugLog("************************activity onStop1");
        }
    }
}
