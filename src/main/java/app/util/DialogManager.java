package app.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.activity.ComponentActivity;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import app.chorus.download.UserSession;
import app.ids.AppContext;
import app.login.ActivityNavigator;
import com.app.hero.ui.context.ActivityStack;

/**
 * Guards features that need a runtime permission or a signed-in user. A feature whose permissions
 * are granted goes ahead at once; otherwise the top screen explains why, and "继续" asks for the
 * permissions and lets the caller go on through its listener once they are granted.
 */
public final class DialogManager {

    public static final int REQUEST_PERMISSIONS = 0x5101;

    /** The guarded features and the permissions each needs. */
    public enum Feature {
        Record("录音", Manifest.permission.RECORD_AUDIO),
        KLive("录音", Manifest.permission.RECORD_AUDIO),
        KLive_AddSong("录音", Manifest.permission.RECORD_AUDIO),
        PhoneAudio("读取音频", Build.VERSION.SDK_INT >= 33
                ? "android.permission.READ_MEDIA_AUDIO" : Manifest.permission.READ_EXTERNAL_STORAGE),
        QRCode("相机", Manifest.permission.CAMERA),
        QRCode_Save("存储", storagePermission()),
        PlayerExportRecord("存储", storagePermission()),
        ShareRecord("存储", storagePermission()),
        Figure("存储", storagePermission());

        final String label;
        final String[] permissions;

        Feature(String label, String... permissions) {
            this.label = label;
            this.permissions = permissions;
        }

        /** Writing shared storage needs no permission from Android 10 on. */
        private static String storagePermission() {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? null : Manifest.permission.WRITE_EXTERNAL_STORAGE;
        }
    }

    private DialogManager() {
    }

    private static Activity topActivity() {
        Activity activity = ActivityStack.getInstance().getTopActivity();
        return activity == null || activity.isFinishing() ? null : activity;
    }

    private static List<String> missingPermissions(Feature feature) {
        List<String> missing = new ArrayList<>();
        Context context = AppContext.INSTANCE.getContext();
        for (String permission : feature.permissions) {
            if (permission != null && (context == null
                    || ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)) {
                missing.add(permission);
            }
        }
        return missing;
    }

    /**
     * True when the feature's permissions are granted. Otherwise explains on the top screen; its
     * "继续" asks for the permissions and calls listener (when one is given) once they are granted.
     */
    public static boolean checkFeature(Feature feature, DialogInterface.OnClickListener listener) {
        List<String> missing = missingPermissions(feature);
        if (missing.isEmpty()) {
            return true;
        }
        Activity activity = topActivity();
        if (activity == null) {
            return false;
        }
        String[] permissions = missing.toArray(new String[0]);
        new AlertDialog.Builder(activity)
                .setMessage("使用此功能需要" + feature.label + "权限")
                .setPositiveButton("继续", (dialog, which) -> {
                    if (listener != null && activity instanceof ComponentActivity) {
                        ((ComponentActivity) activity).getActivityResultRegistry().register("DialogManager." + feature,
                                new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                                    if (missingPermissions(feature).isEmpty()) {
                                        listener.onClick(dialog, which);
                                    }
                                }).launch(permissions);
                    } else {
                        ActivityCompat.requestPermissions(activity, permissions, REQUEST_PERMISSIONS);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
        return false;
    }

    public static boolean checkPermission(Feature feature, DialogInterface.OnClickListener listener) {
        return checkFeature(feature, listener);
    }

    /** Calls listener at once when the feature may go ahead, else after the explanation. */
    public static void showFeatureDialog(Feature feature, DialogInterface.OnClickListener listener) {
        if (checkFeature(feature, listener) && listener != null) {
            listener.onClick(null, DialogInterface.BUTTON_POSITIVE);
        }
    }

    public static void requireFeature(Feature feature, DialogInterface.OnClickListener listener) {
        showFeatureDialog(feature, listener);
    }

    public static void show(Feature feature, DialogInterface.OnClickListener listener) {
        showFeatureDialog(feature, listener);
    }

    /** As show; with confirm the user is asked even when the permissions are granted. */
    public static void show(Feature feature, boolean confirm, DialogInterface.OnClickListener listener) {
        Activity activity = topActivity();
        if (confirm && activity != null && missingPermissions(feature).isEmpty()) {
            new AlertDialog.Builder(activity)
                    .setMessage("确定继续吗？")
                    .setPositiveButton("确定", listener)
                    .setNegativeButton("取消", null)
                    .show();
            return;
        }
        showFeatureDialog(feature, listener);
    }

    /** Asks for the feature's permissions ahead of its use. */
    public static void showPending(Feature feature, DialogInterface.OnClickListener listener) {
        checkFeature(feature, listener);
    }

    public static void onSceneChanged(Feature feature, DialogInterface.OnClickListener listener) {
        checkFeature(feature, listener);
    }

    /** Runs action when a user is signed in; otherwise opens the login screen. */
    public static void runChecked(Activity activity, Runnable action) {
        if (UserSession.getInstance().isLoggedIn()) {
            action.run();
        } else if (activity != null) {
            new ActivityNavigator(activity).showLogin(false);
        }
    }

    public static void checkAndRun(Activity activity, Runnable action) {
        runChecked(activity, action);
    }

    public static void runWithLogin(Activity activity, Runnable action) {
        runChecked(activity, action);
    }

    public static boolean isPushEnabled() {
        Context context = AppContext.INSTANCE.getContext();
        return context != null && NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /** Dialogs and the data behind them may be used once the user accepted the privacy terms. */
    public static boolean isDialogReady() {
        return Prefs.isPrivacyAgreed();
    }

    public static boolean canShowDialog() {
        return topActivity() != null;
    }
}
