package app.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/** Spinner with an optional message. Back cancels it, unless made not cancelable, and tells the callback. */
public class LoadingDialog extends ProgressDialog {

    public interface LoadingCallback {
        void onProgressCancel();
    }

    private LoadingCallback callback;

    public LoadingDialog(Context context) {
        this(context, null);
    }

    public LoadingDialog(Context context, LoadingCallback callback) {
        super(context);
        this.callback = callback;
        setIndeterminate(true);
        setCanceledOnTouchOutside(false);
        setOnCancelListener(dialog -> {
            if (this.callback != null) this.callback.onProgressCancel();
        });
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
    }

    public void setCallback(LoadingCallback callback) {
        this.callback = callback;
    }

    public void setMessageText(String message) {
        setMessage(message);
    }

    public void setLoadingMessage(String message) {
        setMessage(message);
    }

    public void setLoadingText(String message) {
        setMessage(message);
    }

    /** Sets the message and shows the dialog. */
    public void showMessage(String message) {
        setMessage(message);
        show();
    }

    /** Whether this dialog belongs to that activity's window. */
    public boolean isAttachedTo(Activity activity) {
        return getOwnerActivity() == activity;
    }

    @Override
    public void show() {
        Activity owner = getOwnerActivity();
        if (owner != null && owner.isFinishing()) return;
        super.show();
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (IllegalArgumentException ignored) {
            // window already detached from its activity
        }
    }
}
