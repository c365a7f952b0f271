package com.app.hero.ui.webview;

/**
 * 网页浏览活动的回调
 */
public interface WebViewBrowseCallback {
    /**
     * @param activity 网页浏览活动
     */
    void onBrowseRequested(WebViewOfBrowseActivity activity);
}
