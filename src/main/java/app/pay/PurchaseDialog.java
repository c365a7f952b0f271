/*
 * Builds the price box from a PurchaseCheck on each call to show, then positions the dialog window
 * against the given parent's window before showing it.
 */
package app.pay;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.purchase.PurchaseCheck;

/**
 * Shows what a paid place costs (its title, diamonds and points) in a box of the given width,
 * placed y pixels from the top of the parent's window; tapping it closes it.
 */
public class PurchaseDialog extends Dialog {

    public PurchaseDialog(Activity activity) {
        super(activity);
        // The title bar has to be removed before any content is set, which show does later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void show(ViewGroup parent, PurchaseCheck check, int width, int y) {
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        if (check.getTitle() != null) {
            TextView title = new TextView(getContext());
            title.setText(check.getTitle());
            content.addView(title);
        }
        TextView price = new TextView(getContext());
        // Diamonds win when above 0, else the point price shows: diamonds 0 and points 50 gives
        // "50".
        price.setText(check.getDiamondPrice() > 0 ? String.valueOf(check.getDiamondPrice())
                : String.valueOf(check.getPointPrice()));
        content.addView(price);
        content.setOnClickListener(v -> dismiss());
        setContentView(content);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // A width of 0 or less falls back to wrapping the content.
            params.width = width > 0 ? width : ViewGroup.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            params.y = y;
            if (parent != null) {
                // The parent's window token attaches the dialog to that window; with no parent the
                // default token stays.
                params.token = parent.getWindowToken();
            }
            window.setAttributes(params);
        }
        show();
    }
}
