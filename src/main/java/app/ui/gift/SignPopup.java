package app.ui.gift;

import android.widget.PopupWindow;

/**
 * The popup of a web page's sign-in reward, shown under the page's top bar.
 */
public class SignPopup extends PopupWindow {
    public SignPopup() {
        super();
        setFocusable(true);
        setOutsideTouchable(true);
    }
}
