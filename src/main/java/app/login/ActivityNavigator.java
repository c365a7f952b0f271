package app.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.app.hero.ui.account.LoginShowDialogActivity;
import com.app.hero.ui.account.RecentLoginStateActivity;

/**
 * Opens the login screens from any screen, carrying the extras that the login screens read
 * ("start_activity_state", "requestCode", "dst_activity_name"). With forResult the login screen
 * is started for a result under the request code, which also travels as the "requestCode" extra.
 */
public class ActivityNavigator {

    private final Activity activity;
    private final Bundle extras = new Bundle();

    public ActivityNavigator(Activity activity) {
        this.activity = activity;
    }

    public void putExtra(String key, boolean value) {
        extras.putBoolean(key, value);
    }

    public void putExtra(String key, int value) {
        extras.putInt(key, value);
    }

    public void putExtra(String key, String value) {
        extras.putString(key, value);
    }

    public void setExtras(Bundle bundle) {
        if (bundle != null) {
            extras.putAll(bundle);
        }
    }

    /**
     * Opens the login dialog screen; a requestCode above 0 travels as the "requestCode" extra.
     */
    public void launch(boolean forResult, int requestCode) {
        open(LoginShowDialogActivity.class, forResult, requestCode);
    }

    public void start(boolean forResult) {
        open(LoginShowDialogActivity.class, forResult, 0);
    }

    public void start(boolean forResult, int requestCode) {
        launch(forResult, requestCode);
    }

    public void navigate(boolean forResult, int requestCode) {
        launch(forResult, requestCode);
    }

    public void startForResult(boolean forResult, int requestCode) {
        launch(forResult, requestCode);
    }

    public void startLogin(boolean forResult, int requestCode) {
        launch(forResult, requestCode);
    }

    public void startLoginActivity(boolean forResult, int requestCode) {
        launch(forResult, requestCode);
    }

    public void openLogin(boolean forResult, int requestCode) {
        launch(forResult, requestCode);
    }

    public void openLogin(boolean forResult) {
        start(forResult);
    }

    public void openLoginPage(boolean forResult) {
        start(forResult);
    }

    public void showLogin(boolean forResult) {
        start(forResult);
    }

    public void showLoginDialog(boolean forResult) {
        start(forResult);
    }

    public void setAutoFinish(boolean forResult) {
        start(forResult);
    }

    public void setFinishCurrent(boolean forResult) {
        start(forResult);
    }

    /**
     * Opens the list of accounts that signed in on this device, to pick one again.
     */
    public void openAccountList(boolean forResult) {
        open(RecentLoginStateActivity.class, forResult, 0);
    }

    private void open(Class<? extends Activity> target, boolean forResult, int requestCode) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent intent = new Intent(activity, target);
        if (requestCode > 0 && !extras.containsKey("requestCode")) {
            intent.putExtra("requestCode", requestCode);
        }
        intent.putExtras(extras);
        if (forResult && requestCode > 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }
}
