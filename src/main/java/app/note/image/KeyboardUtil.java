/*
 * Static helpers that open or close the soft keyboard for a view through the system
 * InputMethodManager. Each one-argument form takes the view's own context and calls the
 * two-argument form, and the other names (showSoftInput, hide, hideSoftInput, attachWatcher,
 * attachKeyboardDismiss) pass straight to showKeyboard or hideKeyboard. Every method does nothing
 * on a null view or context.
 */
package app.note.image;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Shows and hides the soft keyboard for an input field.
 */
public final class KeyboardUtil {

    private KeyboardUtil() {
    }

    public static void showKeyboard(View view) {
        if (view != null) {
            showKeyboard(view, view.getContext());
        }
    }

    public static void showKeyboard(View view, Context context) {
        if (view == null || context == null) {
            return;
        }
        // The view takes focus before the request, since the keyboard is shown for the focused
        // view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void showSoftInput(View view) {
        showKeyboard(view);
    }

    public static void showSoftInput(View view, Context context) {
        showKeyboard(view, context);
    }

    /**
     * Puts the cursor at the end of the field's text and opens the keyboard on it.
     */
    public static void focusEditText(EditText editText) {
        if (editText == null) {
            return;
        }
        // Makes the field focusable, in touch mode too, so the focus request in showKeyboard can
        // succeed.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        // Puts the cursor after the last character, for example at 5 for "hello"; null text gives
        // 0.
        editText.setSelection(editText.getText() != null ? editText.getText().length() : 0);
        showKeyboard(editText);
    }

    public static void hideKeyboard(View view) {
        if (view != null) {
            hideKeyboard(view, view.getContext());
        }
    }

    public static void hideKeyboard(View view, Context context) {
        if (view == null || context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Closes the keyboard of the window the view belongs to, found through its window
            // token.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hide(View view, Context context) {
        hideKeyboard(view, context);
    }

    public static void hideSoftInput(View view, Context context) {
        hideKeyboard(view, context);
    }

    public static void attachWatcher(View view, Context context) {
        hideKeyboard(view, context);
    }

    public static void attachKeyboardDismiss(View view, Context context) {
        hideKeyboard(view, context);
    }
}
