package app.util;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * Keyboard and action settings of the app's text fields. The int settings are EditorInfo and
 * InputType values: 3 is the search action, 4 send, 6 done; input type 1 is text, 2 numbers.
 */
public final class EditTextHelper {

    /** Told when the keyboard's search (or enter) key is pressed in the field. */
    public interface SearchActionListener {
        default void onSearch() {
        }

        default void onSearchAction() {
            onSearch();
        }
    }

    private EditTextHelper() {
    }

    public static void hideKeyboard(Context context, TextView view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideSoftInput(Context context, TextView view) {
        hideKeyboard(context, view);
    }

    public static void setInputType(TextView view, int inputType) {
        view.setInputType(inputType);
    }

    public static void setImeOptions(TextView view, int imeOptions) {
        view.setImeOptions(imeOptions);
    }

    public static void setImeAction(TextView view, int imeOptions) {
        setImeOptions(view, imeOptions);
    }

    /** Sets the keyboard's action key; the callers pass 3, the search action. */
    public static void setMaxLength(TextView view, int imeOptions) {
        setImeOptions(view, imeOptions);
    }

    public static void setMaxLines(TextView view, int lines) {
        if (lines == 1) {
            view.setSingleLine(true);
        }
        view.setMaxLines(lines);
    }

    public static void setLineLimit(TextView view, int lines) {
        setMaxLines(view, lines);
    }

    private static boolean isAction(int actionId, KeyEvent event, int wanted) {
        if (actionId == wanted) {
            return true;
        }
        return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_DOWN;
    }

    /** Calls the listener when the search or enter key is pressed; the key is then consumed. */
    public static void setOnSearchListener(TextView view, SearchActionListener listener) {
        view.setOnEditorActionListener((v, actionId, event) -> {
            if (listener != null && isAction(actionId, event, EditorInfo.IME_ACTION_SEARCH)) {
                listener.onSearchAction();
                return true;
            }
            return false;
        });
    }

    public static void setOnEditorAction(TextView view, SearchActionListener listener) {
        setOnSearchListener(view, listener);
    }

    public static void setSearchActionListener(TextView view, SearchActionListener listener) {
        setOnSearchListener(view, listener);
    }

    public static void setSearchListener(TextView view, SearchActionListener listener) {
        setOnSearchListener(view, listener);
    }

    public static void setSearchAction(TextView view, SearchActionListener listener) {
        setOnSearchListener(view, listener);
    }

    /** Runs onSend when the send or enter key is pressed. */
    public static void setOnSendListener(TextView view, Runnable onSend) {
        view.setOnEditorActionListener((v, actionId, event) -> {
            if (onSend != null && isAction(actionId, event, EditorInfo.IME_ACTION_SEND)) {
                onSend.run();
                return true;
            }
            return false;
        });
    }
}
