/*
 * Shows a web page full screen in a dialog below a centred title; the dialog and its views are
 * built on the first show and reused after that. Each link the page follows goes to the
 * controller's handleOrders, and its answer decides whether the web view loads the link itself.
 * Dismissing the dialog stops any load in progress, and dismiss does nothing until a dialog exists
 * and is showing.
 */
package dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.network.HttpClientUtil;
import com.app.hero.ui.webview.WebViewController;

/**
 * A web page shown over the current screen in a dialog, under a title bar; back closes it.
 */
public class WebDialog {
    private final Activity activity;
    private final WebViewController controller;
    /**
     * Null until the first show; titleView and webView are created along with it.
     */
    private Dialog dialog;
    private TextView titleView;
    private WebView webView;

    public WebDialog(Activity activity, WebViewController controller) {
        this.activity = activity;
        this.controller = controller;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void build() {
        dialog = new Dialog(activity);
        // Must run before setContentView, or Android refuses the window feature.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        titleView = new TextView(activity);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
        titleView.setPadding(pad, pad, pad, pad);
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the web view from loading url; false lets it load url
                // itself.
                return controller.handleOrders(url, null);
            }
        });
        // Zero height with weight 1 lets the web view fill all the space left below the title.
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        // getWindow can return null, so the full-screen size is only set when a window exists.
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        dialog.setOnDismissListener(d -> webView.stopLoading());
    }

    /** Loads url and shows the dialog with title above it. */
    public void show(String url, String title) {
        // Nothing is built or shown for a missing or finishing activity or a null url.
        if (activity == null || activity.isFinishing() || url == null) {
            return;
        }
        // Builds once; later calls only change the title and the page.
        if (dialog == null) {
            build();
        }
        titleView.setText(title);
        // The url goes through HttpClientUtil.normalizeUrl before it is loaded.
        webView.loadUrl(HttpClientUtil.normalizeUrl(url));
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
