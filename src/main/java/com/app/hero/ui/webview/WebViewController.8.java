package com.app.hero.ui.webview;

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
import app.api.EventBus;
import app.chorus.download.ChorusDownloadDialog;
import app.chorus.download.ShareManager;
import app.chorus.download.SongActionListener;
import app.dialog.ActionMenu;
import app.dialog.BottomSheet;
import app.dialog.ChallengeListener;
import app.dialog.ConfirmDialog;
import app.network.HttpClientUtil;
import app.payment.PayErrorListener;
import app.payment.SongPayListener;
import app.pay.PayManager;
import app.share.WeChatShare;
import app.util.Logger;
import app.util.UiThreadUtil;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import live.LiveShareHelper;
import media.ActivityStateListener;
import media.AudioPlayer;
import result.ActivityResultHandler;
import task.TaskHelper;

public class WebViewController implements SongActionListener, SongPayListener, ActivityResultHandler, ActivityStateListener, PayErrorListener {

    private static String SING_ID_KEY = "singId";

    public interface WebViewCallback {
        void onRefresh();

        void onClose();
    }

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

    private final String initValuesHint = "\u91cd\u6784\u540e\u8bf7\u4e8eWebObjectManger\u7684initValues\u51fd\u6570\u6dfb\u52a0";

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

    private final String cookieKey = "go_proxy_req_notify";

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

    /**
     * The back-close option starts enabled.
     */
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

    private final HashMap<String, Double> numericValues = new HashMap<>();

    private String[] pathArgs = new String[0];

    private boolean autoRefreshEnabled = false;

    private WeChatShare dialogHelper = null;

    private WebViewController.WebViewCallback pageCallback = null;

    private ChallengeListener dlHelper = null;

    private boolean isLoginMode = false;

    private boolean autoPlay = false;

    private String cameraFilePath = null;

    /**
     * Handles fullscreen custom views by swapping them in and out of the web view's parent, and
     * routes page file chooser requests to a system picker.
     */
    private WebChromeClient chromeClient = new WebChromeClient() {

        private View customView = null;

        private WebChromeClient.CustomViewCallback customViewCallback = null;


        @Override
        public void onHideCustomView() {
            // This only acts after a custom view was shown, so a hide request with no prior show
            // does nothing.
            if (customView != null) {
                if (customViewCallback != null) {
                    // The callback is told first and then cleared, so a later onShowCustomView
                    // does not mistake the closed view for one that is still open.
                    customViewCallback.onCustomViewHidden();
                    customViewCallback = null;
                }

                // The web view goes back into whichever parent holds the custom view, which is the
                // parent it was taken from in onShowCustomView.
                ViewGroup parent = (ViewGroup) customView.getParent();
                parent.removeView(customView);
                parent.addView(webView);
                customView = null;
                // This flag is true only between a completed show and the matching hide.
                customViewShowing = false;
            }
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            Logger.getInstance().debugLog("*******************onJsAlert");
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
            Logger.getInstance().debugLog("*******************onJsBeforeUnload");
            return super.onJsBeforeUnload(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            Logger.getInstance().debugLog("*******************onJsConfirm");
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            Logger.getInstance().debugLog("*******************onJsPrompt");
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            // A custom view is already showing: dismiss it instead of showing another one
            if (customViewCallback != null) {
                customViewCallback.onCustomViewHidden();
                customViewCallback = null;
                return;
            }

            // The web view must be attached to a parent here; the custom view takes its place in
            // that same parent, on a black background.
            ViewGroup parent = (ViewGroup) webView.getParent();
            parent.setBackgroundColor(0xFF000000);
            parent.removeView(webView);
            parent.addView(view);
            // The view and callback are kept so that onHideCustomView can undo the swap and a
            // second show request can be recognised.
            customView = view;
            customViewCallback = callback;
            customViewShowing = true;
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadFile, FileChooserParams fileChooserParams) {
            // With no callback there is nowhere to deliver a result, so no chooser is opened. The
            // request is still reported as handled.
            if (uploadFile == null) {
                return true;
            }
            // Returning true means the page waits until this callback gets a value. It must be
            // answered exactly once, with null if the user cancels, or later file inputs stay
            // blocked.
            fileChooserCallback = uploadFile;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            // Request code 1 marks this chooser's result. Whatever handles the activity result
            // must check for the same code.
            hostActivity.startActivityForResult(Intent.createChooser(i, "Image Chooser"), 1);
            return true;
        }

    };

    private CarAnimView customHandler = null;

    /**
     * A Handler built without a Looper binds to the constructing thread's looper. The controller
     * must therefore be created on a thread that has one, normally the main thread.
     */
    private Handler mainHandler = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            handleMainMessage(msg);
            // Returning false lets the Handler's own handleMessage run after the callback.
            return false;
        }

    }).get());

    private Handler jsHandler2 = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            handleJsMessage(msg);
            return false;
        }

    }).get());

    // Forwards player state changes to the page's JavaScript
    private Handler jsHandler = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // These constants are final fields with constant initializers, which is what makes
                // them valid case labels. Making them non-final would break this switch.
                case codeSixteen:
                    Logger.kLog("jsExecuteMethod:" + "javascript:notifyPrepared()");
                    // Each player event goes both to event bus listeners and to the page's own
                    // JavaScript function.
                    EventBus.getInstance().post("KuroWebViewJSFuncationNotification", "javascript:notifyPrepared()");
                    executeJs("javascript:notifyPrepared()");
                    break;
                case codeSeventeen:
                    Logger.kLog("jsExecuteMethod:" + "javascript:playFinish()");
                    EventBus.getInstance().post("KuroWebViewJSFuncationNotification", "javascript:playFinish()");
                    executeJs("javascript:playFinish()");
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

    private final int typeOne = 1;

    private final int typeTwo = 2;


    /**
     * This is set by the chrome client whenever a fullscreen custom view replaces the web view.
     */
    private boolean customViewShowing;

    /**
     * This holds the pending file chooser callback between onShowFileChooser and the activity
     * result.
     */
    private ValueCallback<Uri[]> fileChooserCallback;

    /**
     * The URL is normalised with formatUrl before it is stored. The web view is always configured
     * before the views are set up.
     */
    public WebViewController(Activity activity, WebView view, String url, LinearLayout bottomBar, TextView titleView,
            TextView subtitleView, LinearLayout topBar, FrameLayout containerLayout) {
        hostActivity = activity;
        webView = view;
        baseUrl2 = HttpClientUtil.formatUrl(url);
        this.bottomBar = bottomBar;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.topBar = topBar;
        this.containerLayout = containerLayout;
        initWebView();
        initViews();
    }

    /**
     * Passing false for setupWebView skips initWebView and leaves the web view's configuration to
     * the caller. initViews still runs either way.
     */
    public WebViewController(Activity activity, WebView view, String url, LinearLayout bottomBar, TextView titleView,
            TextView subtitleView, LinearLayout topBar, FrameLayout containerLayout, boolean setupWebView) {
        hostActivity = activity;
        webView = view;
        baseUrl2 = HttpClientUtil.formatUrl(url);
        this.bottomBar = bottomBar;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.topBar = topBar;
        this.containerLayout = containerLayout;
        if (setupWebView) {
            initWebView();
        }
        initViews();
    }

    private static void runCallback(TaskHelper.Callback callback) {
        callback.call();
    }

    /**
     * The callback runs later on the host activity's UI thread, not on the calling thread.
     * hostActivity must be set, which both constructors do.
     */
    private static void runCallbackOnUiThread(TaskHelper.Callback callback, WebViewController controller) {
        UiThreadUtil.runOnUiThread(controller.hostActivity, () -> runCallback(callback));
    }

    /**
     * This delegates to the instance so static code can build a message from a string payload.
     */
    private static Message createMessage(String data, WebViewController controller) {
        return controller.obtainMessage(data);
    }

    private static void runPendingCallback(TaskHelper.Callback callback) {
        callback.call();
    }

    /**
     * This has the same threading rule as runCallbackOnUiThread: the callback is posted to the
     * host activity's UI thread.
     */
    private static void runPendingCallbackOnUiThread(TaskHelper.Callback callback, WebViewController controller) {
        UiThreadUtil.runOnUiThread(controller.hostActivity, () -> runPendingCallback(callback));
    }

    private static Message createPrivateMessage(String data, WebViewController controller) {
        return controller.obtainPrivateMessage(data);
    }

    private static void runDeferredCallback(TaskHelper.Callback callback) {
        callback.call();
    }

}
