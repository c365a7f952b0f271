package com.app.hero.ui.market;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.network.UrlConfig;

import com.app.hero.ui.context.BaseActivity;

/**
 * The gift gallery (the shop page), opened on the gallery item the user came for; the login
 * screens return here when the user had to sign in first.
 */
public class GiftActivity extends BaseActivity {
    private static final String EXTRA_DATA = "INTENT_KEY_DATA";

    private WebView webView;

    /** data: the gallery item to show (may be null); extras are added to the intent. */
    public static void start(Activity activity, String data, Bundle extras) {
        Intent intent = new Intent(activity, GiftActivity.class);
        intent.putExtra(EXTRA_DATA, data);
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
    }

    public static void startWithData(Activity activity, String data, Bundle extras) {
        start(activity, data, extras);
    }

    public static void launch(Activity activity, String data, Bundle extras) {
        start(activity, data, extras);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String data = getIntent().getStringExtra(EXTRA_DATA);
        String url = UrlConfig.getShopUrl();
        if (data != null && data.length() > 0) {
            url += (url.contains("?") ? "&" : "?") + "galleryId=" + data;
        }
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
