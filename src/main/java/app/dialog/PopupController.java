package app.dialog;

import android.view.View;
import android.widget.PopupWindow;

/** Keeps the screen's one open popup: a new one replaces it, and leaving the screen closes it. */
public class PopupController {
    private PopupWindow current;

    public void show(PopupWindow popup, View anchor) {
        dismiss();
        current = popup;
        popup.showAsDropDown(anchor);
    }

    public void dismiss() {
        if (current != null && current.isShowing()) {
            current.dismiss();
        }
        current = null;
    }
}
