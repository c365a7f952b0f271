package giftpanel;

import android.app.Dialog;
import android.content.Context;

/** The room's gift panel shown as a dialog; release closes it and lets go of its listeners when the room closes. */
public class GiftPanelDialog extends Dialog {

    public GiftPanelDialog(Context context) {
        super(context);
    }

    public void release() {
        if (isShowing()) {
            dismiss();
        }
        setOnDismissListener(null);
        setOnCancelListener(null);
    }
}
