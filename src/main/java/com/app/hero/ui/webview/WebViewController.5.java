package com.app.hero.ui.webview;

import app.util.ByteUtil;
import app.util.Clock;
import app.util.DeviceInfo;
import app.util.JsonUtil;
import app.util.Logger;
import app.util.ResourceTextHelper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import app.api.AccountApi;
import app.api.EventBus;
import app.async.WeakAsyncTask;
import app.chorus.download.DownloadManager;
import app.chorus.download.SessionManager;
import app.chorus.download.ShareManager;
import app.chorus.download.SongActionListener;
import app.chorus.download.SongListManager;
import app.chorus.download.UserSession;
import app.dialog.ActionMenu;
import app.dialog.BottomSheet;
import app.dialog.ChallengeListener;
import app.network.ApiEndpoint;
import app.network.HttpClientUtil;
import app.network.UrlConfig;
import app.pay.PayManager;
import app.payment.PayErrorListener;
import app.payment.PaymentManager2;
import app.payment.SongPayListener;

import app.widget.CarAnimView;
import com.app.hero.ui.PlayActivity;
import com.app.hero.ui.context.HeroApplication;
import com.welrafen.kcrypt.KCryptor;

import app.player.ActivityStateListener;
import app.player.AudioPlayer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import app.model.ApiResult;
import app.model.LocalSong;
import app.model.SignListResult;
import app.model.Song;
import org.json.JSONObject;

import app.exception.DataException;
import app.exception.NetworkException;

import app.oauth.ActivityResultDispatcher;
import app.oauth.ActivityResultHandler;

import app.callback.TaskCallback;

import app.live.LiveShareHelper;

/**
 * WebView page controller that handles the JavaScript bridge and native feature entry points.
 */
public class WebViewController implements
		SongActionListener,
		SongPayListener,
		ActivityResultHandler,
		ActivityStateListener,
		PayErrorListener {
	private final String closeSlideKey;
	private final String showHelpBtnKey;
	private final String showBuyRecordBtnKey;
	private final String notifyCheckAppInstallKey;
	private final String showSearchCarBtnKey;

	private final String cookieKey;

	private final String noticeAdLoadInfoKey;
	private final String eventKey;
	private final int typeOne;
	private final int typeTwo;
	private final int modeOne;
	private final int modeFour;
	private final int actionType;

	private final int fromType;
	public static boolean sDebugFlag;
	private String baseUrl;
	private final int maxRetries;

	private final int pageNo;

	private final int maxSongs;
	private final int loadTimeout;
	private String messageTag;
	private final int columnCount;
	private String lastJs;
	private static String SING_ID_KEY = "singId";
	private static String MODE_KEY = "mode";
	private static String SONG_KEY = "song";
	private int pageType;
	private int pendingAction;

	private boolean autoPlay;
	private boolean customViewShowing;
	private String baseUrl2;
	private int loadProgress;
	private String currentUrl2;
	private AccountApi pageCache;
	private ChallengeListener dlHelper;
	private ShareManager adHelper;
	private LiveShareHelper adPlayer;
	private PayManager shareHelper;
	private final HashMap<String, Double> numericValues;
	private WebSettings webSettings;
	private AudioPlayer cacheEntry;
	private Activity hostActivity;
	private CarAnimView customHandler;
	private Handler mainHandler;
	private Handler jsHandler2;
	private HttpClientUtil httpClient;
	private ValueCallback<Uri> uploadCallback;
	private ValueCallback<Uri[]> fileChooserCallback;
	private String cameraFilePath;
	private BottomSheet currentSender;
	private LinearLayout topBar;
	private LinearLayout bottomBar;
	private boolean backCloseShown;
	private WebView webView;
	private WebChromeClient chromeClient;

	private ActionMenu appInfoHolder;

	class EmptyHolder {
	}

	private void postCallbackA(String id) {
		WeakAsyncTask.Builder task = WeakAsyncTask.Companion.runAsync(this);
		task.withPreExecute((TaskCallback<WebViewController>) controller -> runActionOnUi(task, controller))
				.withAsyncExec(manager -> createMessageA(id, manager))
				.withCallback((manager, message) -> handleMessageA(manager, message))
				.start();
	}

	/**
	 * 配置WebView的Settings并注册JS接口
	 */
	@SuppressLint("JavascriptInterface")
	private void configureWebSettings() {
		webSettings = webView.getSettings();
		if (webSettings != null) {
			webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
			webSettings.setJavaScriptEnabled(true);
			webSettings.setDomStorageEnabled(true);
			// 关闭页面放大缩小控件
			webSettings.setBuiltInZoomControls(false);
			// 设置允许访问文件数据
			webSettings.setAllowContentAccess(true);
			webSettings.setAllowFileAccess(true);

			webView.addJavascriptInterface(new EmptyHolder(), "webView");
			webView.setWebChromeClient(new WebChromeClient());
			// 支持多窗口
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			webSettings.setUseWideViewPort(true);
			if (DeviceInfo.getSdkVersion() >= 7) {
				// 支持内容重新布局
				webSettings.setLoadWithOverviewMode(true);
			}
			webSettings.setSavePassword(false);
			// 允许加载混合内容
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
			}
		}
	}

	private void postCallbackB(String id) {
		WeakAsyncTask.Builder task = WeakAsyncTask.Companion.runAsync(this);
		task.withPreExecute((TaskCallback<WebViewController>) controller -> runActionOnUiB(task, controller))
				.withAsyncExec(manager -> createMessageB(id, manager))
				.withCallback((manager, message) -> handleMessageB(manager, message))
				.start();
	}

	private void executeJs(String s) {
		if (null != webView && s != null && webView.getContext() != null) {
			Logger.getInstance().debugLog("*******************js info:" + s);
			webView.post(() -> loadJavascript(s));
		}
	}

	// 金额按100倍换算后与参数拼接发起支付
	private void startPayment(int amount, String itemId, String extra) {
		int total = amount * 100;
		String payInfo = itemId + "|" + total + "|" + extra;
		PaymentManager2.getInstance().pay(hostActivity, payInfo, total, this);
	}

	private boolean launchPlayFromArgs(String[] strings) {
		try {
			if (strings != null && strings.length >= 6) {
				String singId = strings[1];
				String mode = strings[2];
				String song = strings[3];
				String artist = strings[4];
				String type = strings[5];

				String[] singStr = singId.split("=");
				LocalSong song2 = null;
				if (singStr != null && singStr.length >= 2) {
					song2 = DownloadManager.getInstance().findLocalSong(singStr[1]);
				}

				String[] modeStr = mode.split("=");
				int modeInt = 0;
				if (modeStr != null && modeStr.length >= 2) {
					modeInt = Integer.parseInt(modeStr[1]);
				}

				String[] typeStr = type.split("=");
				String typeValue = null;
				if (typeStr != null && typeStr.length >= 2) {
					Logger.getInstance().debugLog(typeStr[1]);
					typeValue = ByteUtil.decode(typeStr[1]);
				}

				PlayActivity.launch(hostActivity,
						song2.getSongId(), 3,
						modeInt, singId, mode,
						song, artist, typeValue);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	public void callJsFunction(final String s, String s2) {
		String jsExecuteMethod = "javascript:" + s + "('" + s2 + "')";

		if (!jsExecuteMethod.isEmpty() && jsExecuteMethod.length() > 0) {
			Logger.kLog("jsExecuteMethod:" + jsExecuteMethod);
			EventBus.getInstance().post("KuroWebViewJSFuncationNotification", jsExecuteMethod);
		}

		if (webView != null) {
			executeJs(jsExecuteMethod);
		}
	}

	public void callJsFunctionWithTwoArgs(String s, String s2, String s3) {
		String jsExecuteMethod = "javascript:" + s + "('" + s2 + "','" + s3 + "')";
		if (webView != null) {
			executeJs(jsExecuteMethod);
		}
	}

	public void callJsNoArgs(String s) {
		String jsExecuteMethod = "javascript:" + s + "()";

		if (!jsExecuteMethod.isEmpty() && jsExecuteMethod.length() > 0) {
			Logger.kLog("jsExecuteMethod:" + jsExecuteMethod);
			EventBus.getInstance().post("KuroWebViewJSFuncationNotification", jsExecuteMethod);
		}

		if (webView != null) {
			Logger.getInstance().debugLog("*******************call js functionName:" + s);
			executeJs(jsExecuteMethod);
		}
	}

	public boolean canGoBackInWeb() {
		if (null != webView && webView.canGoBack()) {
			return goBack();
		} else {
			return false;
		}
	}

	public boolean isPackageInstalled(String packageName) {
		if (packageName == null || "".equals(packageName)) {
			return false;
		} else {
			try {
				hostActivity.getPackageManager().getApplicationInfo(packageName, 8192);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}
	}

	public void checkJsFunctionExists(final String s) {
		if (webView != null && webView.getContext() != null) {
			Logger.getInstance().debugLog("*********************JsFunctionExist :" + s);
			HeroApplication.postToMainThread(() -> checkJsFunction(s));
		}
	}

	protected Message buildLoginMessage(String msg) {
		Message message = Message.obtain();
		message.what = -1000;

		if (pageCache == null) {
			pageCache = new AccountApi();
		}

		String mUser = UserSession.getInstance().getUserId();
		ApiResult response = pageCache.addAttention(mUser, msg);

		if (response == null) {
			message.what = 2;
		} else if (response.code == 0) {
			message.what = 1;
		} else {
			if (!SessionManager.getInstance().handleSessionError(response)) {
				message.obj = response.data;
				if (response.code == -1) {
					message.what = 6;
				} else if (response.code == 1) {
					message.what = 2;
				} else if (response.code == 2) {
					message.what = 3;
				} else if (response.code == 3) {
					message.what = 4;
				} else if (response.code == 4) {
					message.what = 5;
				}
			}
		}
		return message;
	}

	protected Message buildSignMessage(String playId) {
		Message message = Message.obtain();
		message.what = -1000;

		if (pageCache == null) {
			pageCache = new AccountApi();
		}

			String mUser = UserSession.getInstance().getUserId();

			int result = Integer.parseInt(pageCache.deleteFavorite(mUser, playId));

			if (result == -1) {
				message.what = 6;
			} else if (result == 0)
			{
				message.what = 12;
			} else if (result == 1)
			{
				message.what = 13;
			}
		return message;
	}

	protected Message buildSongMessage(String urlStr, int position, int errorCode) {
		Message message = Message.obtain();
		message.what = -1000;

		try {
			Song song = SongListManager.getInstance().fetchSongDetail(urlStr);
			if (song != null) {
				if (song.getState() == 0 || song.getState() == 2) {
					message.what = errorCode;
					Bundle bundle = new Bundle();
					bundle.putString(SING_ID_KEY, urlStr);
					bundle.putInt(MODE_KEY, position);
					bundle.putSerializable(SONG_KEY, song);
					message.obj = bundle;
				} else if (song.getState() == 1) {
					message.what = 23;
				} else if(song.getState() == 3){
					message.what = 24;
				} else {
					message.what = 7;
				}
			} else {
				message.what = 7;
			}
		} catch (NetworkException e1) {
			message.what = 6;
			e1.printStackTrace();
		} catch (DataException e2) {
			message.what = 7;
			e2.printStackTrace();
		}
		return message;
	}

	@Override
	public void onStart() {
		if (cacheEntry != null) {
			mainHandler.sendEmptyMessage(0);
			Logger.getInstance().debugLog("*********************start");
		}
	}

	@Override
	public void onMessage(String msg) {
		Message message = Message.obtain();
		message.what = 18;
		message.obj = msg;
		jsHandler2.sendMessage(message);
	}

	public void reloadUrl() {
		if (webView != null && baseUrl2 != null) {
			webView.loadUrl(baseUrl2);
		}
	}

	public void reloadHtmlData() {
		if (webView != null && baseUrl2 != null) {
			webView.loadDataWithBaseURL(null, baseUrl2, "text/html", "utf-8", null);
		}
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			if (null != uploadCallback) {
				Uri result = null;
				if (data != null && resultCode == Activity.RESULT_OK) {
					result = data.getData();
				}
				if (result == null && data == null && resultCode == Activity.RESULT_OK) {
					File cameraFile = new File(cameraFilePath);
					if (cameraFile.exists()) {
						result = Uri.fromFile(cameraFile);
						hostActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
					}
				}
				uploadCallback.onReceiveValue(result);
				uploadCallback = null;
			} else if (null != fileChooserCallback) {
				Uri[] results = null;
				if (resultCode == Activity.RESULT_OK && data != null) {
					String dataString = data.getDataString();
					ClipData clipData = data.getClipData();
					if (clipData != null) {
						results = new Uri[clipData.getItemCount()];
						for (int i = 0; i < clipData.getItemCount(); i++) {
							ClipData.Item item = clipData.getItemAt(i);
							results[i] = item.getUri();
						}
					}
					if (dataString != null) {
						results = new Uri[] { Uri.parse(dataString) };
					}
				}
				fileChooserCallback.onReceiveValue(results);
				fileChooserCallback = null;
			}
		} else if (requestCode == 0x80CD) {
			ActivityResultDispatcher.getInstance().dispatchResult(requestCode, resultCode, data);
		} else if (requestCode == 1818) {
			if (data != null) {
				String state = data.getStringExtra("state");
				String shareType = data.getStringExtra("shareType");
				String oSName = DeviceInfo.getPlatformCode();
				String sdk = DeviceInfo.getVersionName();
				String sysVersion = String.valueOf(Build.VERSION.SDK_INT);
				callJsFunctionWithTwoArgs("notice_share_result", state,
						UserSession.getInstance().getUserId() + "|" + DeviceInfo.getChannelId() + "|" + oSName + "|" + sdk + "|" + sysVersion + "|1818|" + shareType);
			}
		} else {
			if (null != adHelper) {
				adHelper.handleActivityResult(requestCode, resultCode, data);
			}
			if (null != shareHelper) {
				shareHelper.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	public SignListResult getSignList(String userID) throws NetworkException {
		if (!HttpClientUtil.isNetworkAvailable())
			throw new NetworkException();

		if (httpClient == null) {
			httpClient = new HttpClientUtil();
		}

		String value = "user_id=" + userID;
		String result = null;
		try {
			result = httpClient.sendPostForString(UrlConfig.getUrlForPath(ApiEndpoint.GET_SIGN_LIST), ResourceTextHelper.encryptBytes(value));
		} catch (Exception e) {
		}

		return parseSongDetail(result);
	}

	private void requestProxy(final String req) {
		try {
			final JSONObject data = new JSONObject(req);
			final String domain = JsonUtil.getString(data, "a");
			final String subject = JsonUtil.getString(data, "b");
			final String key = JsonUtil.getString(data, "c");

			if (domain == null || domain.isEmpty() || subject == null || subject.isEmpty() || key == null || key.isEmpty()) {
				return;
			}

			new Thread() {
				@Override
				public void run() {
					try {
						int isProduction = JsonUtil.getInt(data, "d");
						boolean isProduct = isProduction == 1;

						Date now = new Date();
						String year = new SimpleDateFormat("yyyy", Locale.getDefault()).format(now);
						String start = year + "-01-01 00:00:00";
						Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(start);

						if (date == null) {
							date = now;
						}

						long a = now.getTime();
						long b = date.getTime();
						long v = a - b;

						double value = 0.01 * v;
						v = (long) Math.floor(value);
						String raw = subject + "&" + key + "=" + v;

						byte[] data = raw.getBytes(StandardCharsets.UTF_8);

						if (isProduct) {
							data = KCryptor.encrypt(data);
						}

						HttpClientUtil httpClient = new HttpClientUtil();
						byte[] byteArr = httpClient.sendPostForBytes(domain, data);

						String responseText = "";
						if (byteArr != null) {
							if (KCryptor.isEncrypted(byteArr)) {
								byteArr = KCryptor.decrypt(byteArr);
							}
							responseText = new String(byteArr, StandardCharsets.UTF_8);
						}

						WebViewController.this.callJsFunction("go_proxy_req_notify", responseText);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean hideCustomView() {
		if (customViewShowing && chromeClient != null) {
			chromeClient.onHideCustomView();
			return true;
		}
		return false;
	}

	public void onDestroyView() {
		Logger.kLog("WebViewManager onDestroy");

		releaseResources();

		if (null != webView) {
			ViewParent parent = webView.getParent();

			if (null != parent) {
				EventBus.getInstance().register("KuroWebViewReloadEvent", WebViewController.this);
				((ViewGroup) parent).removeView(webView);
				webView.setWebChromeClient(null);
				webView.stopLoading();
				WebSettings webSettings = webView.getSettings();
				webSettings.setJavaScriptEnabled(false);
				webView.clearHistory();
				webView.removeAllViews();
				webView.destroyDrawingCache();
				webView.destroy();
				Logger.kLog("WebViewManager webView destroy");
			}
		}

		DownloadManager.getInstance().setListener(null);
	}

	public void onPauseView() {
		if (null != webView) {
			webView.onPause();
		}
	}

	public void onResumeView() {
		Logger.kLog("WebViewManager onResume  offset:" + Clock.getOffset());
		if (null != webView) {
			webView.onResume();
		}

		String uid = UserSession.getInstance().getUserId();

		switch (pendingAction) {
			case 1:
				if (uid != null && uid.length() > 0)
					buildLoginMessage(lastJs);
				break;
			case 2:
				if (uid != null && uid.length() > 0)
					buildSongListMessage(lastJs);
				break;
			case 4:
				if (uid != null && uid.length() > 0)
					buildChorusMessage(lastJs);
				break;
			case 5:
				if (uid != null && uid.length() > 0)
					buildSignMessage(lastJs);
				break;
			case 15:
				handleSearchCar();
				break;
			case 13:
				if (ActivityResultDispatcher.getInstance().hasSinaAuth()) {

					String[] results = UserSession.getInstance().queryTable("DB_SINA_OAUTH_TWO_ACCOUNT_TABLE");

					if (results != null && results[0] != null)
						callJsFunction("notify_oauth", results[0]);
				}
				break;
			case 14:
				if (uid != null && uid.length() > 0)
					callJsFunction("notify_user", uid);
				break;
		}
		pendingAction = 0;

		if (PaymentManager2.getInstance().isOrderReady()) {
			PaymentManager2.getInstance().showVerifyDialog();
		}
		DownloadManager.getInstance().setListener(WebViewController.this);

		if (adHelper != null)
			adHelper.onResume();

		Logger.kLog("WebViewManager onResume  end:" + Clock.getOffset());
	}

	public boolean goBack() {
		if (pageType == 5) {
			return false;
		}

		currentUrl2 = null;

		if (webView != null) {
			Logger.kLog("goBack  webView.getUrl()    " + webView.getUrl());
			if (webView.canGoBack()) {
				currentUrl2 = webView.getUrl();
				Logger.kLog("goBack 2  \n" + "checkTempUrl= " + webView.getUrl() + " \n" + "getOriginalUrl=" + webView.getOriginalUrl() + " \n" + "webUrl=" + baseUrl2 + " \n" + "webViewPageCount=" + loadProgress);

				if (loadProgress <= 1)
					return false;

				loadProgress = loadProgress - 1;
				webView.goBack();
				return true;
			}
		}
		return false;
	}

	public boolean openInTaobao(String webUrl) {// webUrl为外部跳转的H5链接
		if (!isPackageInstalled("com.taobao.taobao")) {
			WebViewOfBrowseActivity.openWebView(hostActivity, webUrl, 0);
			return false;
		}

		Intent intent = new Intent();
		intent.setAction("Android.intent.action.VIEW");
		Uri contentUrl = Uri.parse(webUrl);
		intent.setData(contentUrl);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ComponentName comp = new ComponentName("com.taobao.taobao", "com.taobao.tao.detail.activity.DetailActivity");
		intent.setComponent(comp);
		hostActivity.startActivity(intent);
		return false;
	}
}
