/*
 * Shows the user agreement or privacy policy screen. onCreate reads the intent extras, binds the
 * title bar and prepares a WebView whose first client blocks link navigation. On the first onStart
 * a WeakAsyncTask shows progress and loads the agreement HTML from DataCache, or decrypts the
 * bundled asset when the cache has nothing usable. The callback stores that text in the url field
 * and calls showPage2. showPage2 swaps in a fuller WebViewClient and loads the text as inline
 * HTML. For uiType 4 or 17 the page stays hidden until a showPage script has run and 500 ms have
 * passed.
 */
package com.app.hero.ui.webview;

import app.util.AppUtils;
import app.util.DataCache;
import app.util.DeviceInfo;
import app.util.Logger;
import app.util.SecureFileUtils;
import app.util.StorageUtil;
import app.util.TextLayout;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackActivity;
import com.welrafen.kcrypt.KCryptor;

import java.io.InputStream;

import app.network.HttpClientUtil;
import app.async.WeakAsyncTask;

public class FirstUserAgreementActivity extends SwipeBackActivity {
	private int uiType = 4;// ui类型，4、用户协议，17、隐私政策，其他、用户协议与隐私政策
	private int agreementType = 4;
	/**
	 * Starts as the key_url extra, but onAgreementFetched overwrites it with the agreement HTML
	 * text before showPage2 loads it.
	 */
	private String url = null;
	private WebView webView = null;
	
	private FrameLayout rootLayout = null;
	private View topRightLayout = null;
	private View topLeftLayout = null;
	private TextView titleView = null;
	private TextView errorView = null;
	private View shadowView = null;
	/**
	 * Cleared on the first onStart, so the agreement load starts at most once per activity
	 * instance even though onStart runs again after each return to the foreground.
	 */
	private Boolean firstOpen = true;


	/**
	 * Returns the cached text when DataCache holds a non-blank copy, otherwise the decrypted asset
	 * decoded with the platform default charset. Any exception is logged and whatever was found so
	 * far, possibly null, is returned; onAgreementFetched then skips loading the page.
	 */
	private String loadAgreementText() {
		String agreementText = null;
		try {
			String cacheKey = StorageUtil.provider.getAgreementPath();
			// 优先使用本地缓存
			DataCache dataCache = DataCache.instance;
			if (dataCache.hasFile(cacheKey)) {
				agreementText = dataCache.readText(cacheKey);				
			}
			if (!TextLayout.isNotBlank(agreementText)) {
				// 本地缓存未命中，或内容无效，使用assets中默认的
				InputStream is = this.getAssets().open("useragreement");
				if (is != null) {
					byte[] encrypted = SecureFileUtils.readStreamFully(is);
					agreementText = new String(KCryptor.decrypt(encrypted));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log("agreement", "loadAssets error:" + e.getMessage());
		}
		return agreementText;
	}


	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		topLeftLayout = findViewById(R.id.topLeftLayout);
		topLeftLayout.setVisibility(View.VISIBLE);
		topLeftLayout.setOnClickListener(this::onBackClick);

		topRightLayout = findViewById(R.id.topRightLayout);
		topRightLayout.setVisibility(View.GONE);

		// titleView must already be bound, which onCreate does before calling this method.
		if (uiType == 4) {
			titleView.setText("用户协议");
		} else if (uiType == 17) {
			titleView.setText("隐私政策");
		} else {
			titleView.setText("用户协议与隐私政策");
		}
	}

	private static void onScriptResult(String s) {
	}

	/**
	 * evaluateJavascript needs API 19. If the call throws, the script is sent again as a
	 * javascript: URL, which runs it but gives no result back.
	 */
	private void evaluateScript(String scriptExp) {
		try {
			webView.evaluateJavascript(scriptExp, FirstUserAgreementActivity::onScriptResult);
		} catch (Exception e) {
			e.printStackTrace();
			webView.loadUrl("javascript:" + scriptExp);
		}
	}
	
	@SuppressLint({ "NewApi", "JavascriptInterface" })
    private void initWebView() {
		webView = findViewById(R.id.webView);
		shadowView = findViewById(R.id.shadowView);
		// 屏蔽阴影层以下的点击事件
		shadowView.setOnClickListener(null);
		// 添加通过javascript调用Android的java方法的支持
		if (DeviceInfo.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webView.addJavascriptInterface(this, "HTMLOUT");
		}
		Resources resources = this.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		int densityDPI = dm.densityDpi;
		ZoomDensity zoomDensity = ZoomDensity.MEDIUM;
		// Example: densityDpi 160 gives MEDIUM, 120 gives CLOSE, and any other value, such as 320
		// or 480, gives FAR.
		if (densityDPI == 160) {
			zoomDensity = ZoomDensity.MEDIUM;
		} else if (densityDPI == 120) {
			zoomDensity = ZoomDensity.CLOSE;
		} else {
			zoomDensity = ZoomDensity.FAR;
		}
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true); // 开启 JS 支持
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDefaultZoom(zoomDensity);
		enableLocalCache(false); // 关闭缓存
		if (DeviceInfo.getSdkVersion() >= Build.VERSION_CODES.GINGERBREAD) {
			webView.setOverScrollMode(View.OVER_SCROLL_NEVER); // 取消 WebView 滚到边缘的效果
		}
		
		// Until showPage2 replaces this client, returning true cancels every link navigation the
		// page attempts.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				return true;
			}
		});
    }

	// Off: the page always comes from the network, never from the WebView's cache.
	private void enableLocalCache(boolean enable) {
		webView.getSettings().setCacheMode(enable ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
	}

    /**
     * These static helpers receive the activity as an argument from WeakAsyncTask instead of
     * capturing it. This one runs the cache-or-asset load as the task's async step.
     */
    private static String loadAgreementTextAsync(FirstUserAgreementActivity activity) {
    	return activity.loadAgreementText();
	}

	private static void onAgreementStart(FirstUserAgreementActivity activity) {
		activity.showProgress(null);
	}

	/**
	 * The activity may have finished while the text was loading, so the view work runs only while
	 * it is still alive. Blank or null text dismisses the progress and leaves the WebView empty.
	 */
	private static void onAgreementFetched(FirstUserAgreementActivity activity, String agreementText) {
		if (! activity.isFinishing() && ! activity.destroyed) {
			activity.dismissProgress();
			if (TextLayout.isNotBlank(agreementText)) {
				activity.url = agreementText;
				activity.showPage2(); // 显示页面
			}
		}
	}

    /**
     * Must run after initWebView, because it reconfigures the same WebView and replaces the
     * blocking client before loading.
     */
    private void showPage2() {
		// 设置WebView背景色
		webView.setBackgroundColor(Color.parseColor("#ffffff"));
		webView.clearCache(true);

		WebSettings webSettings = webView.getSettings();
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
//支持JavaScript
		webSettings.setJavaScriptEnabled(true);
//开启DOM
		webSettings.setDomStorageEnabled(true);
// 不使用内置缩放
		webSettings.setBuiltInZoomControls(false);
// 允许加载ContentProvider中的内容
		webSettings.setAllowContentAccess(true);
// 允许访问文件
		webSettings.setAllowFileAccess(true);
		webView.setWebChromeClient(new WebChromeClient()); // 新增设置WebChromeClient，用于不同功能：Web警告框，对话框，网页标题，进度加载等相关操作
		//允许弹窗
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);// 设置网页的布局方式
		webSettings.setUseWideViewPort(true);
		if (DeviceInfo.getSdkVersion() >= Build.VERSION_CODES.ECLAIR_MR1) {
			//自适应手机屏幕
			webSettings.setLoadWithOverviewMode(true);
		}
		// 不保存密码
		webSettings.setSavePassword(false);

// Android 5.0以上按兼容模式处理混合内容
		if (Build.VERSION.SDK_INT >= 21) {
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
// 设置使用高级的WebViewClient,重载shouldOverrideUrlLoading实现在webview内打开页面
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onLoadResource(WebView view, String url) {
				Logger.getInstance().debugLog("onLoadResource url:" + url);
				super.onLoadResource(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logger.getInstance().debugLog("shouldOverrideUrlLoading url:" + url);
				// http and https links load inside this same WebView and are consumed. Other
				// schemes return false, so the WebView handles them itself.
				if (url.startsWith("http://") || url.startsWith("https://")) {
					view.loadUrl(url);
					return true;
				}
				return false;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				errorView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// For the two single-document types the WebView is hidden while loading, so
				// nothing is shown before onPageFinished runs its showPage script.
				if (uiType == 4 || uiType == 17) {
					webView.setVisibility(View.INVISIBLE);
				}
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Logger.getInstance().debugLog("onPageFinished url:" + url);
				if (uiType == 4 || uiType == 17) {
					if (uiType == 17) {
						evaluateScript("showPage('1');");
					} else {
						evaluateScript("showPage('2');");
					}
					// The 500 ms delay gives the script time to act before the view becomes
					// visible. The Handler uses the looper of the thread running this callback.
					new Handler().postDelayed(this::showWebView, 500);
				}
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
				// For these five primary errors the certificate is checked once more by
				// HttpClientUtil, and the load proceeds only when that check passes.
				if (sslError.getPrimaryError() == SslError.SSL_IDMISMATCH //域名不匹配
						|| sslError.getPrimaryError() == SslError.SSL_DATE_INVALID //证书日期无效
						|| sslError.getPrimaryError() == SslError.SSL_UNTRUSTED //证书不受信任
						|| sslError.getPrimaryError() == SslError.SSL_INVALID //证书无效
						|| sslError.getPrimaryError() == SslError.SSL_EXPIRED) { // 过期
					SslCertificate cert = sslError.getCertificate();
					// 作一次证书校验
					boolean success = HttpClientUtil.isCertificateTrusted(cert);
					if (success) {
						sslErrorHandler.proceed();//接受证书
						return;
					}
				}
			}

			private void showWebView() {
				webView.setVisibility(View.VISIBLE);
			}
		});
		// With a null base URL and url holding the agreement text, the text is loaded as inline
		// UTF-8 HTML, not as an address.
		webView.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
	}

	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final Intent intent = this.getIntent();
		url = intent.getStringExtra("key_url");
		// The default here is 0, not the field's initial 4, so when the extra is missing
		// initTitleBar picks the combined title.
		uiType = intent.getIntExtra("key_ui_type", 0);
		agreementType = intent.getIntExtra("USERAGREEMENT_TYPE", 4);
		
		setContentView(R.layout.webview_browse_layout);
		
		rootLayout = (FrameLayout)findViewById(R.id.rootLayout);
		titleView = (TextView)findViewById(R.id.titleTV);
		errorView = findViewById(R.id.errorMsgView);
		View topView = findViewById(R.id.top);
		topView.setVisibility(View.VISIBLE);
		
		// initTitleBar uses titleView, so it must follow the lookups above.
		initTitleBar();
		initWebView();
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppUtils.unbindLayout(rootLayout);
	}

	private void onBackClick(View view) {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if (firstOpen) {
			firstOpen = false;
			// When the inherited loadingDialog is already set, no new load is started.
			if (loadingDialog != null) {
				return;
			} else {
				WeakAsyncTask.Companion.<FirstUserAgreementActivity, String>with(this)
						.withPreExecute(FirstUserAgreementActivity::onAgreementStart)
						.withAsyncExec(FirstUserAgreementActivity::loadAgreementTextAsync)
						.withCallback(FirstUserAgreementActivity::onAgreementFetched)
						.start();
			}
		}
	}
}
