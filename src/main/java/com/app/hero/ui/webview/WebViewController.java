package com.app.hero.ui.webview;

import app.util.AppUtils;
import app.util.DeviceInfo;
import util.Logger;
import app.util.MessageHelper;
import app.util.Prefs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import activity.ActivityResultHandler;
import anim.CarAnimView;
import app.api.AccountApi;
import app.api.EventBus;
import app.callback.TaskCallback;
import app.async.WeakAsyncTask;
import bridge.BridgeRequest;
import app.chorus.download.ChorusDownloadDialog;
import app.chorus.download.DownloadManager;
import app.chorus.download.ShareManager;
import app.chorus.download.SongActionListener;
import app.chorus.download.UserSession;
import app.dialog.ActionMenu;
import app.dialog.BottomSheet;
import app.dialog.ChallengeListener;
import app.dialog.ConfirmDialog;
import app.dialog.DialogClickListener;
import app.dialog.ItemSelectListener;
import live.LiveShareHelper;
import app.network.HttpClientUtil;
import app.payment.PayErrorListener;
import app.payment.PaymentManager2;
import app.payment.SongPayListener;
import app.pay.PayManager;
import player.ActivityStateListener;
import player.AudioPlayer;
import app.share.WeChatShare;
import song.Song;

import com.app.hero.ui.context.HeroApplication;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 管理 WebView 页面及其与 JS 交互的控制类
 */
public class WebViewController implements SongActionListener,
	SongPayListener, ActivityResultHandler, ActivityStateListener,
	PayErrorListener {
    public static boolean isActive;
    private static String singIdKey = "singId";
    private static String modeKey = "mode";
    private static String songKey = "song";
    private final int maxSongs = 0;
    private final int pageNo = 1;
    private final int columnCount = 2;
    private final int maxRetries = 4;
    private final int fromType = 5;
    private final int actionType = 7;
    private final int rankType = 8;
    private final int sourceType = 9;
    private final int initialIndex = 10;
    private final int layoutMode = 11;
    private final int keepAliveSeconds = 12;
    private final int loadTimeout = 13;
    private final int stateHidden = 14;
    private final int stateShown = 15;
    private final int modeOne = 1;
    private final int modeTwo = 2;
    private final int modeThree = 3;
    private final int modeFour = 4;
    private AccountApi pageCache = null;
    private ConfirmDialog statsHandle = null;
    private final int codeOne = 1;
    private final int codeTwo = 2;
    private final int codeThree = 3;
    private final int codeFour = 4;
    private final int codeFive = 5;
    private final int codeSix = 6;
    private final int codeSeven = 7;
    private final int buttonColor = 8;
    private final int codeNine = 9;
    private final int codeTen = 10;
    private final int codeEleven = 11;
    private final int codeTwelve = 12;
    private final int codeThirteen = 13;
    private final int codeFourteen = 14;
    private final int codeFifteen = 15;
    private final int codeSixteen = 16;
    private final int codeSeventeen = 17;
    private final int codeEighteen = 18;
    private final int codeNineteen = 19;
    private final int codeTwenty = 20;
    private final int codeTwentyOne = 21;
    private final int codeTwentyTwo = 22;
    private final int codeTwentyThree = 23;
    private final String keyOne = "1";
    private final String keyTwo = "2";
    private final String keyThree = "3";
    private final String keyFour = "4";
    private final String initValuesHint = "重构后请于WebObjectManger的initValues函数添加";
    private final String notifyClientModeKey = "notify_client_mode";
    private final String notifyShipsKey = "notify_ships";
    private final String notifyFavoritesKey = "notify_favorites";
    private final String notifyDestroyShipsKey = "notify_destory_ships";
    private final String notifyDestroyFavoritesKey = "notify_destory_favorites";
    private final String notifyUserKey = "notify_user";
    private final String stopKey = "stop";
    private final String notifyClientInfoKey = "notify_client_info";
    private final String backCloseKey = "back_close";
    private final String notifyOauthKey = "notify_oauth";
    private final String notifySongsDlInfoKey = "notify_songs_dl_info";
    private final String notifySongDlInfoKey = "notify_song_dl_info";
    private final String cachePageKey = "cache_page";
    private final String notifyBuySongKey = "notify_buy_song";
    private final String notifyGetBuySongKey = "notify_get_buy_song";
    private final String notifyCreatePlayerKey = "notify_create_player";
    private final String notifyAjaxContentKey = "notify_ajax_content";
    private final String notifySimTypeKey = "notify_sim_type";
    private final String goProxyReqNotifyKey = "go_proxy_req_notify";
    private final String notifyCheckAppInstallKey = "notify_check_app_install";
    private final String showBuyRecordBtnKey = "show_buy_record_btn";
    private final String showCarShopKey = "show_car_shop";
    private final String showSearchCarBtnKey = "show_search_car_btn";
    private final String baseUrl = "show_car_info_btn";
    private final String showHelpBtnKey = "show_help_btn";
    private final String closeSlideKey = "close_slide";
    private final String noticeAdLoadInfoKey = "notice_ad_load_info";
    private final String accessToken = "notice_ad_time_info";
    private final String cookieDomain = "notice_share_result";
    private boolean isSilent = false;

    private String currentUrl = null;

    private String currentUrl2 = null;

    private int loadProgress = 0;

    private AudioPlayer cacheEntry = null;

    private String userAgent = null;

    private String cookieValue = null;

    private String pendingUrl = null;

    private String messageTag = null;
    private boolean backCloseShown = true;
    private int pendingAction = 0;

    private String lastJs = null;

    private String baseUrl2 = null;
    private int pageType = 0;
    private Activity hostActivity = null;
    private WebView webView = null;
    private JavaScriptBridge jsBridge = null;
    private WebSettings webSettings = null;
    private HttpClientUtil httpClient = null;
    private PayManager shareHelper = null;
    private TextView titleView = null;
    private TextView subtitleView = null;
    private LinearLayout topBar = null;
    private LinearLayout bottomBar = null;
    private FrameLayout containerLayout = null;
    private String[] jsArgs = null;
    private ShareManager adHelper = null;
    private ChorusDownloadDialog appEventListener = null;
    private ButtonCallback buttonCallback = null;
    private final HashMap<String, Double> numericValues = new HashMap<String, Double>();
    private String[] pathArgs = new String[0];
    private boolean autoRefreshEnabled = false;
    private WeChatShare dialogHelper = null;
    private WebViewController.WebViewCallback pageCallback = null;
    private ChallengeListener dlHelper = null;
    private boolean isLoginMode = false;
    private boolean autoPlay = false;
    private String cameraFilePath = null;
    private final int typeOne = 1;
    private final int typeTwo = 2;
    // 是否处于全屏自定义视图状态
    private boolean customViewShowing;
    private ValueCallback<Uri> uploadCallback;
    private ValueCallback<Uri[]> fileChooserCallback;
    private WebChromeClient chromeClient = new WebChromeClient() {
	private View customView = null;
	private CustomViewCallback customViewCallback = null;

	@Override
	public void onHideCustomView() {
	    if (customView != null) {
		// The callback is notified and cleared before the views are swapped back, so a later
		// onShowCustomView does not treat it as still showing.
		if (customViewCallback != null) {
		    customViewCallback.onCustomViewHidden();
		    customViewCallback = null;
		}
		ViewGroup parent = (ViewGroup) customView.getParent();
		parent.removeView(customView);
		// The WebView is re-added at the end of the parent's children, not at its earlier index.
		parent.addView(webView);
		customView = null;
		customViewShowing = false;
	    }
	}

	@Override
	public boolean onJsAlert(WebView view, java.lang.String url,
		java.lang.String message, final JsResult result) {
	    // The JS dialog hooks only log and then keep the default WebView behaviour, returning what
	    // the superclass returns.
	    Logger.getInstance().debugLog("*******************onJsAlert");
	    return super.onJsAlert(view, url, message, result);
	}

	@Override
	public boolean onJsBeforeUnload(WebView view, java.lang.String url,
		java.lang.String message, JsResult result) {
	    Logger.getInstance().debugLog("*******************onJsBeforeUnload");
	    return super.onJsBeforeUnload(view, url, message, result);
	}

	@Override
	public boolean onJsConfirm(WebView view, java.lang.String url,
		java.lang.String message, JsResult result) {
	    Logger.getInstance().debugLog("*******************onJsConfirm");
	    return super.onJsConfirm(view, url, message, result);
	}

	@Override
	public boolean onJsPrompt(WebView view, java.lang.String url,
		java.lang.String message, java.lang.String defaultValue,
		JsPromptResult result) {
	    Logger.getInstance().debugLog("*******************onJsPrompt");
	    return super.onJsPrompt(view, url, message, defaultValue, result);
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
	    // If a custom view callback is still held, that callback is told its view is hidden and
	    // the new view is not shown. The incoming callback is not stored.
	    if (customViewCallback != null) {
		customViewCallback.onCustomViewHidden();
		customViewCallback = null;
		return;
	    }
	    // The WebView is swapped out of its own parent for the full-screen view, and
	    // onHideCustomView puts it back into that same parent.
	    ViewGroup parent = (ViewGroup) (webView.getParent());
	    parent.setBackgroundColor(0xff000000);
	    parent.removeView(webView);
	    parent.addView(view);
	    customView = view;
	    customViewCallback = callback;
	    customViewShowing = true;
	}

	@Override
	public boolean onShowFileChooser(WebView mWebView,
		ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

	    // Returning true with no callback still tells the WebView this chooser request is handled,
	    // but no chooser is started.
	    if (filePathCallback == null) {
		return true;
	    }

	    // The callback is kept so the result of request code 1 can be delivered to the page. Only
	    // images are offered.
	    fileChooserCallback = filePathCallback;

	    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
	    i.addCategory(Intent.CATEGORY_OPENABLE);
	    i.setType("image/*");

	    hostActivity.startActivityForResult(Intent.createChooser(i,
		    "Image Chooser"), 1);
	    return true;
	}
    };
    private CarAnimView customHandler = null;
    private Handler mainHandler = new Handler(
	    (Handler.Callback) new WeakReference<>(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message ms) {
		    handleMessage2(ms);
		    return false;
		}
	    }).get());
    private Handler jsHandler2 = new Handler(
	    (Handler.Callback) new WeakReference<>(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message ms) {
		    handleMessage7(ms);
		    return false;
		}
	    }).get());
    // 16：通知页面已准备好；17：通知播放结束
    private Handler jsHandler = new Handler(
	    (Handler.Callback) new WeakReference<>(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message m) {
		    switch (m.what) {
		    case 16:
			String notifyJSPrepared = "javascript:notifyPrepared()";
			Logger.kLog("jsExecuteMethod:" + notifyJSPrepared);
			// The EventBus is told about the JS call before it is executed in the page. The same
			// happens for case 17.
			EventBus
				.getInstance()
				.post("KuroWebViewJSFuncationNotification",
					notifyJSPrepared);
			executeJs(notifyJSPrepared);
			break;
		    case 17:
			String notifyPlayFinish = "javascript:playFinish()";
			Logger.kLog("jsExecuteMethod:" + notifyPlayFinish);
			EventBus.getInstance().post("KuroWebViewJSFuncationNotification",
				notifyPlayFinish);
			executeJs(notifyPlayFinish);
			break;
		    default:
		        break;
		    }
		    return false;
		}
	    }).get());
    private LiveShareHelper adPlayer = null;
    private BottomSheet currentSender = null;
    private ActionMenu appInfoHolder = null;
    private ActionMenu shareTask = null;

    public WebViewController(Activity activity) {
	hostActivity = activity;
    }

    private void notifyClientInfo() {
	String uid = UserSession.getInstance().getUserId();
	// A null or empty user id is sent as "0", so the uid field is never blank.
	if (uid == null) {
	    uid = "0";
	} else if (uid.length() <= 0) {
	    uid = "0";
	}

	int isBypassPay = PaymentManager2.isBypassPay() ? 1 : 0;
	int isOverseas = Prefs.getBoolean(
		"KURO_OK_OVERSEAS_IP", false) ? 1 : 0;

	// The push flag is 1 only on API 21 and above.
	int isPush = Build.VERSION.SDK_INT >= 21 ? 1 : 0;
	// The client info is one pipe-separated string whose field order is what the page reads by
	// position, so new fields belong at the end. The order is uid, signature, channel, version
	// name, SDK version, encrypted user id, encrypted signature, a fixed 0, bypass-pay flag,
	// overseas flag, version name again, push flag. For a user with no id on API 21, it starts
	// with "0|" and ends with "|1".
	String jsFunction = uid;
	jsFunction += "|" + DeviceInfo.getSignature();
	jsFunction += "|" + DeviceInfo.getChannelId();
	jsFunction += "|" + DeviceInfo.getVersionName();
	jsFunction += "|" + DeviceInfo.getSdkVersion();
	jsFunction += "|" + DeviceInfo.getEncryptedUserId();
	jsFunction += "|" + DeviceInfo.getEncryptedSignature();
	jsFunction += "|0";
	jsFunction += "|" + isBypassPay;
	jsFunction += "|" + isOverseas;
	jsFunction += "|" + DeviceInfo.getVersionName();
	jsFunction += "|" + isPush;

	callJsFunction(notifyClientInfoKey, jsFunction);
    }

    private void updateTitle(WebView webView) {
	if (isSilent || subtitleView == null || webView == null
		|| webView.getTitle() == null
		|| webView.getTitle().trim().isEmpty())
	    return;

	// Page types 11, 12, 4 and 17 keep the title they already show. All other types replace it
	// with the page's title, and blank titles are ignored.
	switch (pageType) {
	case layoutMode:
	case keepAliveSeconds:
	case modeFour:
	case 17:
	    break;
	default:
	    currentUrl = webView.getTitle();
	    subtitleView.setText(currentUrl);
	    break;
	}
    }

    /**
     * The progress indicator is dismissed before the message is handled, so handleMessage7 runs
     * with it already closed.
     */
    private static void onDismissedMessage(WebViewController controller,
	    Message message) {
	MessageHelper.dismissProgress();
	controller.handleMessage7(message);
    }

    private void dispatchBridgeRequest(final BridgeRequest request) {
	// A null request is ignored, so no task or progress step starts.
	if (request == null) {
	    return;
	}
	// Each stage is handed the controller by the builder, which is created with this instance.
	final WeakAsyncTask.Builder<?, ?, ?, WebViewController> builder = WeakAsyncTask.Companion
		.create(this);
	builder.withPreExecute((TaskCallback<WebViewController>) controller -> {
	    postCallbackC(builder, controller);
	}).withAsyncExec(controller -> {
	    return obtainMessageByW(request, controller);
	}).withCallback((controller, message) -> {
	    handleResultMessage(controller, message);
	}).start();
    }

    /**
     * 按歌曲的下载状态弹出操作菜单
     */
    private void handleSongClick(final String songId) {
	// A song unknown to the download manager skips the menu and goes straight to runSongOperation.
	Song song = DownloadManager.getInstance().getSong(songId);
	if (song == null) {
	    runSongOperation(songId, 0, 5);
	    return;
	}
	ItemSelectListener listener = null;
	ActionMenu adapter = new ActionMenu(
		hostActivity, null);
	// Each listener's indices follow the order of items in the matching menu builder, so the two
	// must change together. For a state outside 0 to 3, the menu is shown with no items set and a
	// null listener.
	switch (song.getDownloadState()) {
	case 0:
	    listener = new ItemSelectListener() {
		@Override
		public void onItemSelected(int which) {
		    switch (which) {
		    case 0:
			handleDownloadState(song);
			break;
		    case 1:
			startSongFlow(songId, song);
			break;
		    default:
                break;
		    }
		}
	    };
	    adapter.setItems(buildNoDownloadMenu());
	    break;
	case 1:
	    listener = new ItemSelectListener() {
		@Override
		public void onItemSelected(int which) {
		    switch (which) {
		    case 0:
			startSongDownload(songId);
			break;
		    case 1:
			startSongFlow(songId, song);
			break;
		    default:
                break;
		    }
		}
	    };
	    adapter.setItems(buildDownloadingMenu());
	    break;
	case 2:
	    listener = new ItemSelectListener() {
		@Override
		public void onItemSelected(int which) {
		    switch (which) {
		    case 0:
			showSongAndPlay(song);
			break;
		    case 1:
			startSongDownload(songId);
			break;
		    case 2:
			startSongFlow(songId, song);
			break;
		    default:
                break;
		    }
		}
	    };
	    adapter.setItems(buildWaitMenu());
	    break;
	case 3:
	    // Both branches react to taps the same way and differ only in the menu shown. The second
	    // is used only for original songs with no restrict flag.
	    if (song.getOriginalFlag() == 0 || song.getRestrictFlag() != 0) {
		listener = new ItemSelectListener() {
		    @Override
		    public void onItemSelected(int which) {
			switch (which) {
			case 0:
			    notifyOrderChoice(3, songId);
			    break;
			case 1:
			    startSongFlow(songId, song);
			    break;
			default:
                break;
			}
		    }
		};
		adapter.setItems(buildDownOverNoOrgMenu());
	    } else {
		listener = new ItemSelectListener() {
		    @Override
		    public void onItemSelected(int which) {
			switch (which) {
			case 0:
			    notifyOrderChoice(3, songId);
			    break;
			case 1:
			    startSongFlow(songId, song);
			    break;
			default:
                break;
			}
		    }
		};
		adapter.setItems(buildDownOverOrgMenu());
	    }

	    break;
	default:
        break;
	}
	adapter.setOnItemSelectListener(listener);
	adapter.show();
    }

    /**
     * Runs the song action in the same three-stage task pattern as dispatchBridgeRequest:
     * pre-execute, background message, then result handling.
     */
    private void runAsyncSongAction(final String songId) {
	final WeakAsyncTask.Builder<?, ?, ?, WebViewController> builder = WeakAsyncTask.Companion
		.create(this);
	builder.withPreExecute((TaskCallback<WebViewController>) controller -> {
	    postCallbackD(builder, controller);
	}).withAsyncExec(controller -> {
	    return obtainMessageByS(songId, controller);
	}).withCallback((controller, message) -> {
	    handleLocalMessage(controller, message);
	}).start();
    }

    private void showParserError() {
	MessageHelper.showWarningToast(AppUtils
		.getStringRes(com.app.hero.ui.R.string.sorry_parser_error));
    }

    // 未在下载队列中时加入队列并更新状态
    private void startSongDownload(String songId) {
	// A song already being downloaded is not queued twice, and its state is left unchanged.
	if (DownloadManager.getInstance().isDownloading(songId)) {
	    return;
	}
	DownloadManager.getInstance().addDownload(songId);
	// State 1 is the same downloading state that handleSongClick maps to the downloading menu.
	updateDownloadState(songId, 1);
    }

    private void showConfirmDialog(String message) {
	// The field holds the latest dialog, and its button dismisses whichever dialog the field
	// refers to when tapped.
	statsHandle = new ConfirmDialog(
		hostActivity, new DialogClickListener() {
		    @Override
		    public void onClick(int which) {
			statsHandle.dismiss();
		    }
		});
	statsHandle.setTitle(AppUtils
		.getStringRes(com.app.hero.ui.R.string.dia_warm_prompt));
	statsHandle.setMessage(message);
	statsHandle.show();
    }

    // 开启本地 JS 时，用 assets 中的 jquery 替代网络请求
    private WebResourceResponse interceptJsRequest(String url) {
	// A null return lets the WebView fetch the resource from the network. Only a setting value of
	// exactly 1 turns on the local copy.
	int enableLocalJs = Prefs.getInt("USE_LOCAL_JS", 0);
	if (enableLocalJs != 1) {
	    return null;
	}
	if (url == null) {
	    return null;
	}
	// The match is a substring test, so any URL containing this file name is served from assets,
	// whatever its host or query.
	if (url.contains("jquery-1.7.1.js")) {
	    InputStream in;
	    try {
		in = HeroApplication.getInstance().getAssets()
			.open("WebInfo/jquery-1.7.1.js");
		if (in != null) {
		    WebResourceResponse response = new WebResourceResponse(
			    "application/javascript", "UTF-8", in);
		    Logger.kLog("jquery js 拦截加载本地文件");
		    return response;
		}
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	}
	return null;

    }

    /**
     * Same order as onDismissedMessage: dismiss the progress, then hand the message to
     * handleMessage7.
     */
    private static void onDismissedMessageB(WebViewController controller,
	    Message message) {
	MessageHelper.dismissProgress();
	controller.handleMessage7(message);
    }

    // 显示标题，隐藏顶部栏
    private void showTitleOnly() {
	if (topBar != null && titleView != null) {
	    // INVISIBLE keeps the top bar's space in the layout rather than removing it. Nothing
	    // changes unless both views exist.
	    topBar.setVisibility(View.INVISIBLE);
	    titleView.setVisibility(View.VISIBLE);
	}
    }

    private void showInfoDialog(String info) {
	// The positive button is the only one given text, and the dialog has no click listener.
	ConfirmDialog dialog = new ConfirmDialog(hostActivity, null);
	dialog.setButtons(null, AppUtils
		.getStringRes(com.app.hero.ui.R.string.dia_ok_str));
	dialog.setMessage(info);
	dialog.setTitle(AppUtils
		.getStringRes(com.app.hero.ui.R.string.dia_prompt_str));
	dialog.show();
    }

    /**
     * Lets the page's host react when the page asks to close or to refresh.
     */
    public static interface WebViewCallback {
	public void onClose();

	public void onRefresh();
    }

    class EmptyHolder {
    }
}
