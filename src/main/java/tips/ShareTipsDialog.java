/*
 * Shows an alert with the title and description last given to setContent, plus a single OK button.
 * Any way of closing it calls the host's onDismissed. The dialog is built from the fields when
 * show() runs, so setContent has to come first.
 */
package tips;

import android.app.Activity;
import android.app.AlertDialog;

import app.listener.DismissListener;

/** Tells the user what a share will do (its title and description); closing it tells the host. */
public class ShareTipsDialog {
    private final Activity activity;
    private final DismissListener host;
    private String title;
    private String description;

    public ShareTipsDialog(Activity activity, DismissListener host) {
        this.activity = activity;
        this.host = host;
    }

    public void setContent(String title, String description) {
        this.title = title;
        this.description = description;
    }

    public void show() {
        // With no activity, or one that is finishing, nothing is shown and the host is not told.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(description)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        // A dismiss listener covers OK, the back key and outside taps alike.
        dialog.setOnDismissListener(d -> {
            if (host != null) {
                host.onDismissed();
            }
        });
        dialog.show();
    }
}
