package com.app.hero.ui.webview;

import app.util.AppUtils;
import util.Logger;
import app.util.Prefs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import anim.CarAnimView;

import app.api.AccountApi;
import app.api.NotificationCenter;

import app.dialog.ActionMenu;
import app.dialog.BottomSheet;
import app.dialog.ChallengeListener;
import app.dialog.ConfirmDialog;

import exception.NetworkException;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import live.LiveShareHelper;

import media.ActivityStateListener;
import media.AudioPlayer;

import model.SignListResult;

import app.network.ApiEndpoint;
import app.network.HttpClientUtil;
import app.network.UrlConfig;

import app.payment.PayErrorListener;
import app.payment.SongPayListener;

import app.pay.PayManager;

import result.ActivityResultHandler;

import app.share.WeChatShare;

import app.chorus.download.ShareManager;
import app.chorus.download.SongActionListener;
import app.chorus.download.UserSession;

public class WebViewController implements SongActionListener, SongPayListener, ActivityResultHandler, ActivityStateListener, PayErrorListener {
    /** 是否显示自定义 View */
    private boolean customViewShowing;
    /**
     * Pending callback for the page's file input; each new chooser request replaces it.
     */
    private ValueCallback<Uri[]> fileChooserCallback;
    private final int MSG_0 = 0;
    private final int MSG_1 = 1;
    private final int MSG_2 = 2;
    private final int MSG_4 = 4;
    private final int MSG_5 = 5;
    private final int MSG_7 = 7;
    private final int MSG_8 = 8;
    private final int MSG_9 = 9;
    private final int MSG_10 = 10;
    private final int MSG_11 = 11;
    private final int MSG_12 = 12;
    private final int MSG_13 = 13;
    private final int MSG_14 = 14;
    private final int MSG_15 = 15;
    private final int LEVEL_1 = 1;
    private final int LEVEL_2 = 2;
    private final int LEVEL_3 = 3;
    private final int LEVEL_4 = 4;
    private AccountApi accountApi = null;
    private ConfirmDialog confirmDialog = null;
    private final int LOGIN = 1;
    private final int MAIN_MENU_COMPANY = 2;
    private final int MAIN_MENU_CUST = 3;
    private final int PAGE_TYPE_4 = 4;
    private final int OTHER = 5;
    private final int OTHER_LOGIN = 6;
    private final int PLAY_SHARE = 7;
    private final int PLAY_UGC = 8;
    private final int PAGE_TYPE_9 = 9;
    private final int PAGE_TYPE_10 = 10;
    private final int PAGE_TYPE_11 = 11;
    private final int PAGE_TYPE_12 = 12;
    private final int PAGE_TYPE_13 = 13;
    private final int PAGE_TYPE_14 = 14;
    private final int PAGE_TYPE_15 = 15;
    private final int PAGE_TYPE_16 = 16;
    private final int PAGE_TYPE_17 = 17;
    private final int PAGE_TYPE_18 = 18;
    private final int PAGE_TYPE_19 = 19;
    private final int PAGE_TYPE_20 = 20;
    private final int PAGE_TYPE_21 = 21;
    private final int PAGE_TYPE_22 = 22;
    private final int PAGE_TYPE_23 = 23;
    private final String LEVEL_STR_1 = "1";
    private final String LEVEL_STR_2 = "2";
    private final String LEVEL_STR_3 = "3";
    private final String LEVEL_STR_4 = "4";
    private final String REFACTOR_NOTE = "\u91cd\u6784\u540e\u8bf7\u4e8eWebObjectManger\u7684initValues\u51fd\u6570\u6dfb\u52a0";
    private final String NOTIFY_CLIENT_MODE = "notify_client_mode";
    private final String NOTIFY_SHIPS = "notify_ships";
    private final String NOTIFY_FAVORITES = "notify_favorites";
    private final String NOTIFY_DESTORY_SHIPS = "notify_destory_ships";
    private final String NOTIFY_DESTORY_FAVORITES = "notify_destory_favorites";
    private final String NOTIFY_USER = "notify_user";
    private final String STOP = "stop";
    private final String NOTIFY_CLIENT_INFO = "notify_client_info";
    private final String BACK_CLOSE = "back_close";
    private final String NOTIFY_OAUTH = "notify_oauth";
    private final String NOTIFY_SONGS_DL_INFO = "notify_songs_dl_info";
    private final String NOTIFY_SONG_DL_INFO = "notify_song_dl_info";
    private final String CACHE_PAGE = "cache_page";
    private final String NOTIFY_BUY_SONG = "notify_buy_song";
    private final String NOTIFY_GET_BUY_SONG = "notify_get_buy_song";
    private final String NOTIFY_CREATE_PLAYER = "notify_create_player";
    private final String NOTIFY_AJAX_CONTENT = "notify_ajax_content";
    private final String NOTIFY_SIM_TYPE = "notify_sim_type";
    private final String GO_PROXY_REQ_NOTIFY = "go_proxy_req_notify";
    private final String NOTIFY_CHECK_APP_INSTALL = "notify_check_app_install";
    private final String SHOW_BUY_RECORD_BTN = "show_buy_record_btn";
    private final String SHOW_CAR_SHOP = "show_car_shop";
    private final String SHOW_SEARCH_CAR_BTN = "show_search_car_btn";
    private final String SHOW_CAR_INFO_BTN = "show_car_info_btn";
    private final String SHOW_HELP_BTN = "show_help_btn";
    private final String CLOSE_SLIDE = "close_slide";
    private final String NOTICE_AD_LOAD_INFO = "notice_ad_load_info";
    private final String NOTICE_AD_TIME_INFO = "notice_ad_time_info";
    private final String NOTICE_SHARE_RESULT = "notice_share_result";
    private boolean isSilent = false;
    private String currentUrl = null;
    private String currentUrlCollapsed = null;
    private int loadProgress = 0;
    private AudioPlayer audioPlayer = null;
    private String userAgent = null;
    private String customCookie = null;
    private String queryTemplate = null;
    private String payCacheFullPath = null;
    private boolean isSource = true;
    private int loadState = 0;
    private String activityState = null;
    private String pageUrl = null;
    private int viewState = 0;
    private Activity hostActivity = null;
    private WebView webView = null;
    private JavaScriptBridge jsBridge = null;
    private WebSettings webSettings = null;
    private HttpClientUtil httpClient = null;
    private WeChatShare dialogHelper = null;
    private TextView titleView = null;
    private TextView subtitleView = null;
    private LinearLayout topBar = null;
    private LinearLayout bottomBar = null;
    private FrameLayout containerLayout = null;
    private String[] extraArgs = null;
    private UserSession hostUser = null;
    private ShareManager adHelper = null;
    private ChorusDownloadDialog appEventListener = null;
    private final HashMap<String, Double> numericValues = new HashMap<>();
    private String[] pathArgs = new String[0];
    private boolean autoRefreshEnabled = false;
    private PayManager payManager = null;
    private WebViewCallback pageCallback = null;
    private ChallengeListener dlHelper = null;
    private boolean isLoginMode = false;
    private boolean autoPlay = false;
    private String cameraFilePath = null;

    /** WebChromeClient - 处理 JavaScript 对话框、全屏视频和文件选择 */
    private WebChromeClient chromeClient = new WebChromeClient() {
        private View customView = null;
        private CustomViewCallback customViewCallback = null;

        @Override
        public void onHideCustomView() {
            // Does nothing unless a custom view is showing, so repeated hide calls are harmless.
            if (customView != null) {
                // The page is told the view is hidden before the views are swapped back, and the
                // callback is cleared so it is never invoked twice.
                if (customViewCallback != null) {
                    customViewCallback.onCustomViewHidden();
                    customViewCallback = null;
                }
                // The WebView goes back into whatever parent currently holds the custom view,
                // which is the parent it was taken from in onShowCustomView.
                ViewGroup view_group = (ViewGroup) customView.getParent();
                view_group.removeView(customView);
                view_group.addView(webView);
                customView = null;
                customViewShowing = false;
            }
        }

        @Override
        public boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
            // The JavaScript dialog callbacks only log and then fall back to the default
            // WebChromeClient behaviour.
            Logger.getInstance().debugLog("*******************onJsAlert");
            return super.onJsAlert(webView, url, message, result);
        }

        @Override
        public boolean onJsBeforeUnload(WebView webView, String url, String message, JsResult result) {
            Logger.getInstance().debugLog("*******************onJsBeforeUnload");
            return super.onJsBeforeUnload(webView, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView webView, String url, String message, JsResult result) {
            Logger.getInstance().debugLog("*******************onJsConfirm");
            return super.onJsConfirm(webView, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult result) {
            Logger.getInstance().debugLog("*******************onJsPrompt");
            return super.onJsPrompt(webView, url, message, defaultValue, result);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // A second show request while a callback is still held does not show the new view: it
            // only releases the earlier one and returns, so the WebView stays detached until
            // onHideCustomView runs.
            if (customViewCallback != null) {
                customViewCallback.onCustomViewHidden();
                customViewCallback = null;
                return;
            }
            // The full-screen view takes the WebView's place in the same parent, so
            // onHideCustomView can restore the WebView by swapping them back; the parent is
            // painted black behind the full-screen content.
            ViewGroup view_group = (ViewGroup) webView.getParent();
            view_group.setBackgroundColor(0xFF000000);
            view_group.removeView(webView);
            view_group.addView(view);
            customView = view;
            customViewCallback = callback;
            customViewShowing = true;
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // A null callback is still reported as handled (true) without opening a picker, so the
            // page receives no result.
            if (filePathCallback != null) {
                fileChooserCallback = filePathCallback;
            } else {
                return true;
            }
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            // Request code 1 matches FILECODE; the stored fileChooserCallback has to receive a
            // value when that result returns, or the page's file input never receives a result.
            hostActivity.startActivityForResult(Intent.createChooser(i, "Image Chooser"), 1);
            return true;
        }
    };

    private CarAnimView customHandler = null;

    // 转交 handleMainMessage 处理
    private Handler mainHandler = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            WebViewController.this.handleMainMessage(msg);
            // Returning false lets the Handler also run its own handleMessage after this callback.
            return false;
        }
    }).get());

    // 转交 handleJsMessage 处理
    private Handler jsHandler2 = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            WebViewController.this.handleJsMessage(msg);
            return false;
        }
    }).get());

    // 通知网页播放已准备好(16)或播放结束(17)
    private Handler jsHandler = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only 16 (playback prepared) and 17 (playback finished) are handled; other codes are
            // ignored. Each one is posted through NotificationCenter before it is run in this
            // WebView.
            switch (msg.what) {
                case 16:
                    String notifyString = "javascript:notifyPrepared()";
                    Logger.kLog("jsExecuteMethod:" + notifyString);
                    NotificationCenter.getInstance().post("KuroWebViewJSFuncationNotification", notifyString);
                    WebViewController.this.executeJs(notifyString);
                    break;
                case 17:
                    String notifyString4 = "javascript:playFinish()";
                    Logger.kLog("jsExecuteMethod:" + notifyString4);
                    NotificationCenter.getInstance().post("KuroWebViewJSFuncationNotification", notifyString4);
                    WebViewController.this.executeJs(notifyString4);
                    break;
            }
            return false;
        }
    }).get());

    private LiveShareHelper adPlayer = null;
    private BottomSheet currentSender = null;
    private ActionMenu shareTask = null;
    private ActionMenu appInfoHolder = null;
    /**
     * Must match the request code used when the image chooser is started.
     */
    private final int FILECODE = 1;
    private final int FILECODE_ALT = 2;

    // 刷新页面
    public void refresh() {
        if (webView != null) {
            webView.reload();
        }
    }

    public SignListResult loadSaveSignList(String userId, String pushSet) throws NetworkException {
        // The availability check runs first, so nothing is created or sent while offline.
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        // The HTTP client is created on first use and reused afterwards.
        if (this.httpClient == null) this.httpClient = new HttpClientUtil();

        // Parameters are joined unencoded, e.g. user "42" and push setting "1" give
        // "user_id=42&push_set=1", which is encrypted before sending.
        String param = "user_id=" + userId + "&push_set=" + pushSet;
        String responseStr = null;
        try{
            responseStr = this.httpClient.sendPostForString(
                    UrlConfig.getUrlForPath(ApiEndpoint.SAVE_SIGN_TIP),
                    AppUtils.encryptBytes(param));
            // Only non-blank responses are stored, so an empty reply keeps the previously saved
            // list.
            if (responseStr != null && responseStr.trim().length() > 0) {
                Prefs.putString("SAVE_SIGN_LIST_JSON", responseStr);
            }
        }catch (Exception e) {
        }
        return parseBasicInfo(responseStr);
    }

    /**
     * This constructor sets no WebView, so refresh() does nothing until one is assigned.
     */
    public WebViewController(Activity activity, boolean isLoginMode) {
        hostActivity = activity;
        this.isLoginMode = isLoginMode;
    }

    public WebViewController(Activity activity, WebView view, String url) {
        hostActivity = activity;
        webView = view;
        // The URL is formatted and the fields are set before initWebView runs, so setup sees the
        // activity, the view and the page URL.
        pageUrl = HttpClientUtil.formatUrl(url);
        initWebView();
    }
}
