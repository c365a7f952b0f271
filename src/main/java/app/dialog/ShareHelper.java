package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

/**
 * Confirms sharing a work into a chat and asks for a line to go with it. The chat line M is the
 * screen's own; the listener gets it back with the typed summary.
 */
public class ShareHelper<M> {

    public interface ShareHelperListener<M> {
        void onShareSend(String key, M message, String summary);

        void onShareDismiss();
    }

    private final Activity activity;
    private final ShareHelperListener<M> listener;
    private String key;
    private String label;
    private M message;
    private AlertDialog dialog;

    public ShareHelper(Activity activity, ShareHelperListener<M> listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /** key goes back with the send; key and detail together name the work in the dialog. */
    public void setShareData(String key, String detail, M message) {
        this.key = key;
        this.label = detail != null && detail.length() > 0 ? (key != null ? key + " - " : "") + detail : key;
        this.message = message;
    }

    public void show() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final EditText summary = new EditText(activity);
        summary.setHint("说点什么吧");
        dialog = new AlertDialog.Builder(activity)
                .setTitle("分享《" + (label != null ? label : "") + "》")
                .setView(summary)
                .setPositiveButton("发送", (d, which) -> listener.onShareSend(key, message, summary.getText().toString()))
                .setNegativeButton("取消", (d, which) -> listener.onShareDismiss())
                .setOnCancelListener(d -> listener.onShareDismiss())
                .create();
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
