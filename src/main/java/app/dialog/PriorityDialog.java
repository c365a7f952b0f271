package app.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Lets the user choose a work's priority (higher ones list first); the chosen level goes to the
 * listener. The current level starts checked.
 */
public class PriorityDialog {
    /** Levels offered: 0 (plain) to MAX_PRIORITY. */
    private static final int MAX_PRIORITY = 9;

    private final AlertDialog.Builder builder;

    public PriorityDialog(Context context, int priority, final SelectionListener listener) {
        String[] levels = new String[MAX_PRIORITY + 1];
        for (int i = 0; i <= MAX_PRIORITY; i++) {
            levels[i] = String.valueOf(i);
        }
        int checked = Math.max(0, Math.min(priority, MAX_PRIORITY));
        builder = new AlertDialog.Builder(context)
                .setSingleChoiceItems(levels, checked, (dialog, which) -> {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onSelected(which);
                    }
                });
    }

    public void setTitle(String title) {
        builder.setTitle(title);
    }

    public void setTitleText(String title) {
        setTitle(title);
    }

    public void show() {
        builder.show();
    }
}
