package push;

import android.app.Activity;
import android.net.Uri;

import com.app.hero.ui.context.UriRouter;
import com.app.hero.ui.webview.WebViewOfBrowseActivity;

/**
 * Opens what a scanned code holds: the app's own links go through UriRouter, web addresses open
 * in the in-app browser.
 */
public class PushHandler {

    /** True when the scanned text was a link this handler opened. */
    public boolean handle(String result, Activity activity) {
        if (result == null || result.trim().length() == 0) {
            return false;
        }
        String text = result.trim();
        Uri uri = Uri.parse(text);
        String scheme = uri.getScheme();
        if (scheme == null) {
            return false;
        }
        String path = uri.getPath();
        if ("/roomInfo".equals(path) || "/online_playInfo".equals(path)
                || "/webInfo".equals(path) || "/userInfo".equals(path)) {
            UriRouter.getInstance().route(uri);
            return true;
        }
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            WebViewOfBrowseActivity.openWebView(activity, text, 0);
            return true;
        }
        return false;
    }
}
