package security;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

import java.security.SecureRandom;

/**
 * Asks the user a small sum before a verification SMS is sent, so scripts cannot trigger
 * messages by tapping alone. The listener hears true for a right answer and false otherwise.
 */
public class SecurityCheckDialog {
    public interface OnResultListener {
        void onResult(Boolean passed);
    }

    private final Context context;
    private OnResultListener listener;

    public SecurityCheckDialog(Context context) {
        this.context = context;
    }

    public void setOnResultListener(OnResultListener listener) {
        this.listener = listener;
    }

    public void show() {
        SecureRandom random = new SecureRandom();
        final int a = 1 + random.nextInt(9);
        final int b = 1 + random.nextInt(9);
        final EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        new AlertDialog.Builder(context)
                .setTitle(a + " + " + b + " = ?")
                .setView(input)
                .setPositiveButton("确定", (dialog, which) ->
                        deliver(String.valueOf(a + b).equals(input.getText().toString().trim())))
                .setNegativeButton("取消", (dialog, which) -> deliver(false))
                .setOnCancelListener(dialog -> deliver(false))
                .show();
    }

    private void deliver(boolean passed) {
        if (listener != null) {
            listener.onResult(passed);
        }
    }
}
