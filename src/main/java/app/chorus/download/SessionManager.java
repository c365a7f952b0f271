package app.chorus.download;

import android.app.Activity;

import app.dialog.ConfirmDialog;
import app.login.ActivityNavigator;
import app.util.MessageHelper;
import model.ApiResult;

import com.app.hero.ui.R;
import com.app.hero.ui.account.LoginShowDialogActivity;
import com.app.hero.ui.context.ActivityStack;
import com.app.hero.ui.context.HeroApplication;
import app.util.AppUtils;

/**
 * The server's answers that end or need the login session: the user is told why, and then sent
 * to the login page. Code -99 of an api result means the login has expired. Callers may be on a
 * background thread, so the UI work is posted to the main thread.
 */
public class SessionManager {

    private static final int CODE_LOGIN_EXPIRED = -99;

    private static SessionManager instance;

    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    private SessionManager() {
    }

    /** The session ended: the server's text is shown, and OK leads to the login page. */
    public void handleMessage(String message) {
        HeroApplication.postToMainThread(() -> showTip(message));
    }

    /** The action needs a logged-in user: the text is shown as a toast and login opens at once. */
    public void requestLogin(String message) {
        HeroApplication.postToMainThread(() -> {
            if (message != null && message.trim().length() > 0) {
                MessageHelper.showWarningToast(message);
            }
            openLogin();
        });
    }

    /** Shows the text in a one-button dialog whose OK opens the login page. */
    public void showTip(String message) {
        Activity top = ActivityStack.getInstance().getTopActivity();
        if (top == null) {
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog(top, button -> openLogin());
        dialog.setCancelable(false);
        dialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
        dialog.setMessage(message);
        dialog.setPositiveButton(AppUtils.getStringRes(R.string.dia_ok_str), null);
        dialog.show();
    }

    /** True when the result is a session-ended answer, which is then handled here. */
    public boolean handleError(ApiResult result) {
        if (result != null && result.code == CODE_LOGIN_EXPIRED) {
            handleMessage(result.message);
            return true;
        }
        return false;
    }

    /** As handleError: true when the result ended the session and was handled here. */
    public boolean isSessionValid(ApiResult result) {
        return handleError(result);
    }

    /** As handleError, for the web pages' follow requests. */
    public boolean handleSessionError(ApiResult result) {
        return handleError(result);
    }

    /** The login dialog screen, unless it is already on top. */
    private void openLogin() {
        Activity top = ActivityStack.getInstance().getTopActivity();
        if (top != null && top.getClass() != LoginShowDialogActivity.class) {
            ActivityNavigator navigator = new ActivityNavigator(top);
            navigator.putExtra("start_activity_state", true);
            navigator.start(true, 10000);
        }
    }
}
