package actionsheet;

import android.app.Activity;
import android.app.AlertDialog;

import app.model.TrackInfo;

/**
 * The sheet that offers to export a work: it shows how many exports the month allows and how many
 * are used, and on confirmation hands the remaining count to its callback.
 */
public class ActionSheet {

    public interface Callback {
        /** The user confirmed the export; remain is how many exports are left this month. */
        void onExportCountChecked(int remain);
    }

    private final Activity activity;
    private final TrackInfo info;
    private final Callback callback;

    public ActionSheet(Activity activity, TrackInfo info, Callback callback) {
        this.activity = activity;
        this.info = info;
        this.callback = callback;
    }

    public void show() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        StringBuilder message = new StringBuilder();
        message.append("本月已导出 ").append(info.usedCount).append("/").append(info.totalCount).append(" 次");
        if (info.expireTime != null && info.expireTime.trim().length() > 0) {
            message.append("\n有效期至 ").append(info.expireTime);
        }
        new AlertDialog.Builder(activity)
                .setTitle(info.title != null ? info.title : "导出作品")
                .setMessage(message)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (callback != null) {
                        callback.onExportCountChecked(info.totalCount - info.usedCount);
                    }
                })
                .show();
    }
}
