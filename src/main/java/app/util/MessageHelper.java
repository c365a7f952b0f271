/*
 * Shows the app's toasts and confirmation dialogs from static calls, and tracks one loading dialog
 * in a static field. Toasts are built on the application context, so they need no activity, while
 * dialogs are built on the Activity or Context passed in. The fail, success and warning toasts
 * share showToast, which skips empty text and hands the work to CommonUtils.runOnMain; the other
 * toast and dialog methods show directly on the caller's thread. Both callback-interface
 * showDialog overloads end in the DialogClickListener form, adapted by method reference.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.dialog.ConfirmDialog;
import app.dialog.CustomToast;
import app.dialog.DialogClickListener;
import app.dialog.LoadingDialog;
import app.dialog.TipToast;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class MessageHelper {
    /**
     * Holds one loading dialog at a time. Each showProgress call dismisses the dialog already
     * held before replacing this reference.
     */
    private static LoadingDialog progressDialog;

    /**
     * Does nothing when no dialog is held; clearing the field lets a later showProgress start
     * fresh.
     */
    public static void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private static void showToast(final int iconId, final String message) {
        // Text that CommonUtils.isEmptyValue rejects shows nothing and posts no work.
        if (CommonUtils.isEmptyValue(message)) {
            return;
        }

        CommonUtils.runOnMain(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                CustomToast toast = CustomToast.makeText(HeroApplication.getInstance(), message, Toast.LENGTH_SHORT);
                toast.setIcon(iconId);
                toast.setText(message);
                toast.show();
                return null;
            }
        });
    }

    /**
     * Inflates custom_toast2 and shows it centred for the long duration. A zero imgid hides the
     * icon and keeps the layout's own padding; blank pStr hides the text. pStr must not be null,
     * since it is trimmed without a check.
     */
    public static void showCustomToast(String pStr, int imgid) {
        LayoutInflater inflater = (LayoutInflater) HeroApplication.getInstance()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.custom_toast2, null);
        ImageView imageView = (ImageView) layout.findViewById(R.id.img);
        TextView textView = (TextView) layout.findViewById(R.id.txt);
        if (imgid != 0) {
            layout.setPadding(20, 20, 20, 20);
            imageView.setVisibility(View.VISIBLE);
            imageView.setBackgroundResource(imgid);
        } else {
            imageView.setVisibility(View.GONE);
        }
        if (pStr.trim().length() > 0) {
            if (imgid != 0) {
                // The small top gap applies only when an icon sits above the text.
                textView.setPadding(0, 5, 0, 0);
            }
            textView.setText(pStr);
        } else {
            textView.setVisibility(View.GONE);
        }
        Toast toast = new Toast(HeroApplication.getInstance());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Same steps as showCustomToast but with custom_toast3 and no text view; a zero imgid leaves
     * only the bare layout.
     */
    public static void showIconToast(int imgid) {
        LayoutInflater inflater = (LayoutInflater) HeroApplication.getInstance()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.custom_toast3, null);
        ImageView imageView = (ImageView) layout.findViewById(R.id.img);
        if (imgid != 0) {
            layout.setPadding(20, 20, 20, 20);
            imageView.setVisibility(View.VISIBLE);
            imageView.setBackgroundResource(imgid);
        } else {
            imageView.setVisibility(View.GONE);
        }
        Toast toast = new Toast(HeroApplication.getInstance());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * A null or blank message shows no dialog and con is never handed on. title1 and title2 label
     * the dialog's two buttons, and con goes to the ConfirmDialog.
     */
    public static void showDialog(Activity context, String title, String message, String title1, String title2, DialogClickListener con) {
        if (message != null && message.trim().length() > 0) {
            ConfirmDialog dialog = new ConfirmDialog(context, con);
            dialog.setTitle(title);
            dialog.setMessage(message);
            dialog.setButton(title1, title2);
            dialog.show();
        }
    }

    /** Told which button closed a showDialog dialog (the live room screens' callback form). */
    public interface DialogCallback {
        void onOperWindow(int ret);
    }

    public static void showDialog(Activity context, String title, String message, String title1, String title2,
                                  DialogCallback callback) {
        // A null callback passes null through rather than a wrapper, so the dialog gets no
        // listener at all.
        showDialog(context, title, message, title1, title2,
                callback != null ? (DialogClickListener) callback::onOperWindow : null);
    }

    /** Told which button closed a showDialog dialog, by the dialog's button index. */
    public interface DialogResultListener {
        void onClosed(int result);
    }

    public static void showDialog(Activity context, String title, String message, String title1, String title2,
                                  DialogResultListener listener) {
        showDialog(context, title, message, title1, title2,
                listener != null ? (DialogClickListener) listener::onClosed : null);
    }

    public static void showWarningDialog(Activity context, String message) {
        // Also skips a finishing activity, so no dialog is attached to a window that is going
        // away.
        if (message != null && message.trim().length() > 0 && !context.isFinishing()) {
            ConfirmDialog dialog = new ConfirmDialog(context, null);
            dialog.setButton(ResUtils.getString(R.string.dia_ok_str), null);
            dialog.setTitle(ResUtils.getString(R.string.dia_warm_prompt));
            dialog.setMessage(message);
            dialog.show();
        }
    }

    /**
     * Like showWarningDialog, but passes con on and does not check whether the activity is
     * finishing.
     */
    public static void showOkDialog(Activity context, String message, DialogClickListener con) {
        if (message != null && message.trim().length() > 0) {
            ConfirmDialog dialog = new ConfirmDialog(context, con);
            dialog.setButton(ResUtils.getString(R.string.dia_ok_str), null);
            dialog.setTitle(ResUtils.getString(R.string.dia_warm_prompt));
            dialog.setMessage(message);
            dialog.show();
        }
    }

    // A single-button alert; onClose hears the button that closed it.
    public static void showAlert(Context context, String message, DialogClickListener onClose) {
        if (message != null && message.trim().length() > 0) {
            // The extra true argument is the only difference from showOkDialog's construction, and
            // any Context is accepted rather than an Activity.
            ConfirmDialog dialog = new ConfirmDialog(context, onClose, true);
            dialog.setButton(ResUtils.getString(R.string.dia_ok_str), null);
            dialog.setTitle(ResUtils.getString(R.string.dia_warm_prompt));
            dialog.setMessage(message);
            dialog.show();
        }
    }

    public static void showShortToast(String message) {
        if (message != null && message.trim().length() > 0) {
            TipToast toast = TipToast.makeText(HeroApplication.getInstance(), message, Toast.LENGTH_SHORT);
            // makeText may return null here, and then nothing is shown.
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    public static void showLongToast(String message) {
        if (message != null && message.trim().length() > 0) {
            TipToast toast = TipToast.makeText(HeroApplication.getInstance(), message, Toast.LENGTH_LONG);
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Dismisses any dialog already held first, so a new one never stacks on one this helper still
     * references.
     */
    public static void showProgress(Context activity, LoadingDialog.LoadingCallback callback) {
        dismissProgress();
        progressDialog = new LoadingDialog(activity);
        progressDialog.setCallback(callback);
        progressDialog.show();
    }

    /**
     * The fail, success and warning toasts differ only in the drawable handed to showToast.
     */
    public static void showFailToast(String message) {
        showToast(R.drawable.toast_fail, message);
    }

    public static void showSuccessToast(String message) {
        showToast(R.drawable.toast_succ, message);
    }

    public static void showWarningToast(String message) {
        showToast(R.drawable.toast_warning, message);
    }
}
