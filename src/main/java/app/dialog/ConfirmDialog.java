/*
 * Shows a prompt dialog whose views are built once, on the first show or an explicit init, and
 * reused across shows. Setters only record state in fields; applyTexts and applyCancel copy that
 * state into the views once they exist, so settings made before building take effect when
 * ensureDialog runs. Button clicks go through onButton, and back or outside touches go through the
 * cancel listener; both paths reach deliver, which notifies the click listener and then the
 * confirm listener. Static helpers show a toast instead, from any thread.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Prompt dialog with a title, a message and up to two buttons. The listener is told which button
 * closed it: 1 for the confirm button, 3 for the cancel button, 2 when it is closed by back or by a
 * touch outside.
 */
public class ConfirmDialog {

    public static final int BUTTON_CONFIRM = 1;
    public static final int BUTTON_CLOSE = 2;
    public static final int BUTTON_CANCEL = 3;

    /** Older callers name the listener by this type; it is a DialogClickListener. */
    public interface DialogResultListener extends DialogClickListener {
        /**
         * Receives the same result codes as onClick, which forwards each one here.
         */
        void onClosed(int result);

        @Override
        default void onClick(int which) {
            onClosed(which);
        }
    }

    public interface OnConfirmListener {
        /**
         * Gets true for the confirm button, and false for the cancel button or a close by back or
         * an outside touch.
         */
        void onConfirm(Boolean confirmed);
    }

    /** When false, a click on the confirm button leaves the dialog open. */
    public boolean autoDismiss = true;

    private final Context context;
    private DialogClickListener listener;
    private OnConfirmListener confirmListener;
    /**
     * Set only by setPositiveButton; when present, a confirm click goes to it alone and the other
     * two listeners hear nothing.
     */
    private DialogClickListener positiveListener;
    /**
     * Fixed at construction; when true the cancel button stays hidden whatever the visibility
     * setters say.
     */
    private final boolean singleButton;

    private Dialog dialog;
    private TextView titleView;
    private TextView messageView;
    private Button confirmButton;
    private Button cancelButton;

    private CharSequence title;
    private CharSequence message;
    private String confirmText = "确定";
    private String cancelText = "取消";
    private boolean confirmVisible = true;
    private boolean cancelVisible = true;
    private boolean confirmEnabled = true;
    private boolean cancelEnabled = true;
    private boolean cancelable = true;
    private boolean outsideCancelable = true;
    private boolean warningStyle;
    private int mode;
    /**
     * Set by the first result delivered and cleared on each show; it lets a later cancel or close
     * during the same showing be dropped.
     */
    private boolean answered;

    public ConfirmDialog(Context context) {
        this(context, null, false);
    }

    public ConfirmDialog(Context context, DialogClickListener listener) {
        this(context, listener, false);
    }

    public ConfirmDialog(Context context, DialogClickListener listener, boolean singleButton) {
        this.context = context;
        this.listener = listener;
        this.singleButton = singleButton;
        if (singleButton) {
            cancelVisible = false;
        }
    }

    public void setListener(DialogClickListener listener) {
        this.listener = listener;
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.confirmListener = listener;
    }

    public void setOnOk(OnConfirmListener listener) {
        this.confirmListener = listener;
    }

    public void setTitle(String title) {
        this.title = title;
        applyTexts();
    }

    public void setTitleText(String title) {
        setTitle(title);
    }

    public void setDialogTitle(String title) {
        setTitle(title);
    }

    public void setMessage(String message) {
        this.message = message;
        applyTexts();
    }

    public void setMessageText(String message) {
        setMessage(message);
    }

    public void setContent(String message) {
        setMessage(message);
    }

    public void setContentText(String message) {
        setMessage(message);
    }

    /** A null text hides that button. */
    public void setButtons(String confirm, String cancel) {
        confirmVisible = confirm != null;
        // For example setButtons("OK", null) shows only OK and keeps the previous cancel text for
        // later use.
        cancelVisible = cancel != null && !singleButton;
        if (confirm != null) confirmText = confirm;
        if (cancel != null) cancelText = cancel;
        applyTexts();
    }

    public void setButton(String confirm, String cancel) {
        setButtons(confirm, cancel);
    }

    public void setButtonTexts(String confirm, String cancel) {
        setButtons(confirm, cancel);
    }

    public void setButtonText(String confirm, String cancel) {
        setButtons(confirm, cancel);
    }

    public void setButtons(boolean confirmShown, boolean cancelShown) {
        confirmVisible = confirmShown;
        // cancelVisible is stored as given, yet applyTexts still hides the cancel button on a
        // single-button dialog.
        cancelVisible = cancelShown;
        applyTexts();
    }

    public void setButtonsVisible(boolean confirmShown, boolean cancelShown) {
        setButtons(confirmShown, cancelShown);
    }

    public void setButtonsEnabled(Boolean confirm, Boolean cancel) {
        // A null argument counts as enabled, so only an explicit false disables a button.
        confirmEnabled = confirm == null || confirm;
        cancelEnabled = cancel == null || cancel;
        applyTexts();
    }

    /** Shows only the confirm button, with this text; its listener, when given, is called instead of the dialog's. */
    public void setPositiveButton(String text, DialogClickListener onClick) {
        confirmText = text;
        confirmVisible = true;
        positiveListener = onClick;
        applyTexts();
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        // Turning back-cancel off also turns outside-cancel off; turning it on leaves the outside
        // setting as it was.
        if (!cancelable) outsideCancelable = false;
        applyCancel();
    }

    public boolean getCancelable() {
        return cancelable;
    }

    public void setCancelable(boolean onBack, boolean onTouchOutside) {
        this.cancelable = onBack;
        this.outsideCancelable = onTouchOutside;
        applyCancel();
    }

    public void setCancelableOnBack(boolean onBack) {
        this.cancelable = onBack;
        applyCancel();
    }

    public void setCancelableOnTouchOutside(boolean onTouchOutside) {
        setOutsideCancelable(onTouchOutside);
    }

    public void setCancelOnTouchOutside(boolean onTouchOutside) {
        setOutsideCancelable(onTouchOutside);
    }

    public boolean getOutsideCancelable() {
        return outsideCancelable;
    }

    public void setOutsideCancelable(boolean onTouchOutside) {
        this.outsideCancelable = onTouchOutside;
        applyCancel();
    }

    /** The dialog cannot be closed by back or outside touches; only a button closes it. */
    public void setClosable(boolean closable) {
        setCancelable(closable, closable);
    }

    /** Mode 3 shows a long message (release notes): start-aligned and scrollable. */
    public void setMode(int mode) {
        this.mode = mode;
        applyTexts();
    }

    /** Paints the confirm button red, for destructive actions. */
    public void applyWarningStyle() {
        warningStyle = true;
        applyTexts();
    }

    /**
     * Builds the views without showing them, as initView and create also do.
     */
    public void init() {
        ensureDialog();
    }

    public void initView() {
        ensureDialog();
    }

    public void create() {
        ensureDialog();
    }

    public void show() {
        // Does nothing for a finishing activity; a context that is not an activity passes the
        // check.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        ensureDialog();
        // A new showing accepts a cancel or close result again, and the texts are reapplied in
        // case the views were built earlier.
        answered = false;
        applyTexts();
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void showDialog() {
        show();
    }

    public void display() {
        show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException ignored) {
                // window already detached from its activity
            }
        }
    }

    public void dismissDialog() {
        dismiss();
    }

    public void close() {
        dismiss();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public boolean isDialogShowing() {
        return isShowing();
    }

    public boolean isVisible() {
        return isShowing();
    }

    private void ensureDialog() {
        if (dialog != null) return;
        float density = context.getResources().getDisplayMetrics().density;
        // Padding is 20dp on three sides and 12dp at the bottom; at density 3.0 that is 60 px and
        // 36 px.
        int pad = (int) (20 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, (int) (12 * density));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(10 * density);
        root.setBackground(bg);

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setTextColor(Color.BLACK);
        titleView.setGravity(Gravity.CENTER);
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        messageView = new TextView(context);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        messageView.setTextColor(Color.DKGRAY);
        messageView.setPadding(0, (int) (12 * density), 0, (int) (16 * density));
        root.addView(messageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        cancelButton = new Button(context);
        confirmButton = new Button(context);
        // Both buttons share the row equally by weight, cancel on the left and confirm on the
        // right; the confirm button gets its own copy of the params.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        buttons.addView(cancelButton, lp);
        buttons.addView(confirmButton, new LinearLayout.LayoutParams(lp));
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        confirmButton.setOnClickListener(v -> onButton(BUTTON_CONFIRM));
        cancelButton.setOnClickListener(v -> onButton(BUTTON_CANCEL));

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The window is 80 percent of the screen width, for example 864 px on a 1080 px wide
            // screen.
            window.setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Back presses and allowed outside touches cancel the dialog, which reports BUTTON_CLOSE;
        // a plain dismiss does not trigger this listener.
        dialog.setOnCancelListener(d -> deliver(BUTTON_CLOSE));
        // Pushes any settings made before the views existed, since the setters skipped the views
        // while dialog was null.
        applyCancel();
        applyTexts();
    }

    private void onButton(int which) {
        // With a positive listener the dialog always closes on confirm, autoDismiss is ignored,
        // and answered is left unchanged.
        if (which == BUTTON_CONFIRM && positiveListener != null) {
            dismiss();
            positiveListener.onClick(which);
            return;
        }
        // Cancel always closes the dialog; confirm closes it only while autoDismiss is true, and
        // its result is delivered either way.
        if (which != BUTTON_CONFIRM || autoDismiss) {
            dismiss();
        }
        deliver(which);
    }

    private void deliver(int which) {
        // Confirm is passed on every time, even repeatedly while the dialog stays open; a cancel
        // or close is dropped once any result was delivered since the last show, e.g. confirm with
        // autoDismiss false followed by back.
        if (which != BUTTON_CONFIRM && answered) return;
        answered = true;
        if (listener != null) listener.onClick(which);
        // The confirm listener runs after the click listener and gets false for both cancel and
        // close.
        if (confirmListener != null) confirmListener.onConfirm(which == BUTTON_CONFIRM);
    }

    private void applyCancel() {
        if (dialog == null) return;
        dialog.setCancelable(cancelable);
        // Outside touches cancel only when back may cancel too.
        dialog.setCanceledOnTouchOutside(cancelable && outsideCancelable);
    }

    private void applyTexts() {
        if (dialog == null) return;
        titleView.setText(title);
        // An empty or null title removes the title row entirely.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        messageView.setText(message);
        // Mode 3 left-aligns the message and caps it at 12 visible lines with scrolling; any other
        // mode only centers it.
        if (mode == 3) {
            messageView.setGravity(Gravity.START);
            messageView.setMaxLines(12);
            messageView.setMovementMethod(new ScrollingMovementMethod());
        } else {
            messageView.setGravity(Gravity.CENTER);
        }
        confirmButton.setText(confirmText);
        cancelButton.setText(cancelText);
        confirmButton.setVisibility(confirmVisible ? View.VISIBLE : View.GONE);
        // The constructor's single-button choice wins over cancelVisible.
        cancelButton.setVisibility(cancelVisible && !singleButton ? View.VISIBLE : View.GONE);
        confirmButton.setEnabled(confirmEnabled);
        cancelButton.setEnabled(cancelEnabled);
        if (warningStyle) {
            // Applied only while warningStyle is on, and nothing in the class turns it off again.
            confirmButton.setTextColor(Color.rgb(0xE5, 0x39, 0x35));
        }
    }

    /** Shows a short message without a dialog, from any thread. */
    public static void show(String message) {
        showToast(message);
    }

    public static void showMessage(String message) {
        showToast(message);
    }

    public static void showToast(final String message) {
        // Nothing is shown for an empty message, or when the application context cannot be found.
        if (TextUtils.isEmpty(message)) return;
        final Context app = applicationContext();
        if (app == null) return;
        // Toasts are made on the main thread: directly when already on it, otherwise posted to a
        // handler on the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(app, message, Toast.LENGTH_SHORT).show());
        }
    }

    private static Context applicationContext() {
        try {
            // Reads the current Application through reflection on android.app.ActivityThread, so
            // no context has to be passed in; any reflective failure yields null.
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
