package popup;

import android.content.Context;

import com.app.hero.ui.R;

import app.dialog.ConfirmDialog;
import app.util.ResUtils;

/**
 * A one-button dialog that tells the user an action failed, with the failure's message when there
 * is one.
 */
public class ErrorDialog extends ConfirmDialog {

    public ErrorDialog(Context context, String message) {
        super(context, null, true);
        setTitle(ResUtils.getString(R.string.dia_warm_prompt));
        setMessage(message != null && message.trim().length() > 0
                ? message : ResUtils.getString(R.string.error_unknown));
        setButton(ResUtils.getString(R.string.dia_ok_str), null);
    }
}
