package dialog;

import android.app.Activity;
import android.app.AlertDialog;

import app.network.UrlConfig;
import model.UserRelInfo;

/**
 * Asks whether to send a work to a chat. Confirming hands the work's name, the chat and the work's
 * player link to the callback; giving up tells the callback the share is over.
 */
public class ShareSongDialog {

    public interface Callback {
        void onShareFinished();

        void onShareConfirm(String name, UserRelInfo userRelInfo, String url);
    }

    private final Activity activity;
    private final Callback callback;
    private String relId;
    private String relName;
    private UserRelInfo account;
    private AlertDialog dialog;

    public ShareSongDialog(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /** The work (its record id and name) and the chat to send it to. */
    public void setShareData(String relId, String relName, UserRelInfo account) {
        this.relId = relId;
        this.relName = relName;
        this.account = account;
    }

    public void show() {
        if (activity == null || activity.isFinishing() || account == null) {
            return;
        }
        String target = account.getUserName() != null ? account.getUserName() : account.getUserId();
        dialog = new AlertDialog.Builder(activity)
                .setMessage("把《" + (relName != null ? relName : "") + "》分享给 " + target + "？")
                .setPositiveButton("分享", (d, which) ->
                        callback.onShareConfirm(relName, account, UrlConfig.getPlayerShareUrl(relId)))
                .setNegativeButton("取消", (d, which) -> callback.onShareFinished())
                .setOnCancelListener(d -> callback.onShareFinished())
                .create();
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
