/*
 * Callbacks for a WebView page's start, finish, overall result and load errors.
 */
package com.app.hero.ui.webview;

public interface WebViewCallback {
	
	void onStarted(String url);
	
	void onFinished(String url);
	
	void onResult(boolean success);

    void onError(int errorCode, String description);
}
