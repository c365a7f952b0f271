package com.app.hero.ui.album.song;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.network.UrlConfig;
import app.util.AppUtils;

import com.app.hero.ui.context.BaseActivity;

/**
 * An album's page: the album "albumId" of the user "userId", shown from the album web page whose
 * link form the status pages recognise (".../album/u/p" and the encoded id).
 */
public class AlbumDetailActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String albumId = getIntent().getStringExtra("albumId");
        String userId = getIntent().getStringExtra("userId");
        if (albumId == null || albumId.length() == 0) {
            finish();
            return;
        }
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String url = UrlConfig.withServer("http://app.example/album/u/p" + AppUtils.encodeId(albumId));
        if (userId != null && userId.length() > 0) {
            url += "?userId=" + userId;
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
