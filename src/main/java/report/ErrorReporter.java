package report;

import android.os.Build;

import app.network.HttpClientUtil;
import app.util.AppUtils;
import com.app.hero.ui.R;

/**
 * Explains a failure to the user with the phone's state: no network, or otherwise the device and
 * Android version, so a report can name them.
 */
public class ErrorReporter {
    public static final ErrorReporter instance = new ErrorReporter();

    public String reportWithPhoneState() {
        if (!HttpClientUtil.isNetworkAvailable()) {
            return AppUtils.getStringRes(R.string.net_error);
        }
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE;
    }
}
