/*
 * Shows a confirm dialog whose views are built on the first show and reused after that. Setters
 * record texts and flags, and apply copies them into the views once they are built, so setters
 * called earlier take effect at show. Each show unticks the check box, and the listener gets the
 * box state from the confirm button, the cancel button or a back press; touches outside never
 * close it.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Confirm dialog with an optional check box ("don't ask again"). The listener learns which button
 * closed it and whether the box was ticked.
 */
public class ConfirmDialog2 {

    /** Style with the check box shown; any other style starts without it. */
    public static final int STYLE_CHECKBOX = 0;

    /** Implement the overloads you need; the dialog calls the ones with the box state. */
    public interface ConfirmDialogListener {
        /**
         * The boolean overloads are what the dialog calls; by default they drop the box state and
         * forward to the no-argument forms, so an implementer can override either one.
         */
        default void onConfirm(boolean checked) {
            onConfirm();
        }

        default void onConfirm() {
        }

        default void onCancel(boolean checked) {
            onCancel();
        }

        default void onCancel() {
        }
    }

    private final Context context;
    /**
     * Fixed at construction and may be null, in which case the buttons only close the dialog.
     */
    private final ConfirmDialogListener listener;
    private Dialog dialog;
    private TextView messageView;
    private CheckBox checkBox;
    private Button confirmButton;
    private Button cancelButton;

    private String message;
    private String confirmText = "确定";
    private String cancelText = "取消";
    /**
     * When true the cancel button is hidden; the confirm button is always shown.
     */
    private boolean singleButton;
    private boolean checkboxVisible;

    public ConfirmDialog2(Context context, ConfirmDialogListener listener, int style) {
        this.context = context;
        this.listener = listener;
        // Only style 0 starts with the check box; setCheckboxVisible can change that later.
        this.checkboxVisible = style == STYLE_CHECKBOX;
    }

    public void setMessage(String message) {
        this.message = message;
        apply();
    }

    public void setMessageText(String message) {
        setMessage(message);
    }

    /** Returns this dialog, so the message can be set in the same statement. */
    public ConfirmDialog2 setConfirmText(String text) {
        confirmText = text;
        apply();
        return this;
    }

    public ConfirmDialog2 setPositiveText(String text) {
        return setConfirmText(text);
    }

    public void setPositiveButton(String text) {
        setConfirmText(text);
    }

    /** Text of the only button. */
    public void setButtonText(String text) {
        confirmText = text;
        // Also switches to one button, unlike setConfirmText.
        singleButton = true;
        apply();
    }

    public void setButtonTexts(String confirm, String cancel) {
        confirmText = confirm;
        // A null cancel text means one button and keeps the previous cancel text; a non-null one
        // brings the cancel button back.
        if (cancel != null) {
            cancelText = cancel;
            singleButton = false;
        } else {
            singleButton = true;
        }
        apply();
    }

    public void setSingleButton() {
        singleButton = true;
        apply();
    }

    public void setCheckboxVisible(boolean visible) {
        checkboxVisible = visible;
        apply();
    }

    public void show() {
        if (context instanceof Activity && ((Activity) context).isFinishing()) return;
        if (dialog == null) build();
        // The box starts unticked on every show, so a tick from an earlier showing is not reported
        // again.
        if (checkBox != null) checkBox.setChecked(false);
        apply();
        if (!dialog.isShowing()) dialog.show();
    }

    public void showDialog() {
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

    public void close() {
        dismiss();
    }

    public void closeDialog() {
        dismiss();
    }

    public void dismissDialog() {
        dismiss();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    private void build() {
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (20 * density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, (int) (12 * density));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(10 * density);
        root.setBackground(bg);

        messageView = new TextView(context);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        messageView.setTextColor(Color.DKGRAY);
        messageView.setGravity(Gravity.CENTER);
        root.addView(messageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The check box sits between the message and the buttons, and apply hides it unless
        // checkboxVisible is set.
        checkBox = new CheckBox(context);
        checkBox.setText("不再提示");
        root.addView(checkBox, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        cancelButton = new Button(context);
        confirmButton = new Button(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        buttons.addView(cancelButton, lp);
        buttons.addView(confirmButton, new LinearLayout.LayoutParams(lp));
        LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A 14dp gap above the buttons, e.g. 28 px at density 2.0.
        blp.topMargin = (int) (14 * density);
        root.addView(buttons, blp);

        confirmButton.setOnClickListener(v -> {
            // Dismiss runs before the listener; dismiss does not fire the cancel listener, so a
            // button tap makes one callback.
            dismiss();
            if (listener != null) listener.onConfirm(checkBox.isChecked());
        });
        cancelButton.setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.onCancel(checkBox.isChecked());
        });

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        // Outside touches are ignored, so of the window's own gestures only back cancels the
        // dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(d -> {
            // A back press is reported as a cancel, together with the box state.
            if (listener != null) listener.onCancel(checkBox.isChecked());
        });
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // 80 percent of the screen width, e.g. 864 px on a 1080 px wide screen.
            window.setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private void apply() {
        // Before the views exist, values wait in fields and are copied here once show builds them.
        if (dialog == null) return;
        messageView.setText(message);
        checkBox.setVisibility(checkboxVisible ? View.VISIBLE : View.GONE);
        confirmButton.setText(confirmText);
        cancelButton.setText(cancelText);
        // The confirm button is never hidden here; only the cancel button follows singleButton.
        cancelButton.setVisibility(singleButton ? View.GONE : View.VISIBLE);
    }
}
