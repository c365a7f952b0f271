/*
 * Connects a host Activity's WebView to the app's native screens, downloads, payments and account
 * actions. Pages signal the app by navigating to order URLs, which handleOrders URL-decodes,
 * splits on "|" into an order name and fields, and runs natively. Replies go back as
 * "javascript:name(arg)" strings that callJsFunction and its siblings post on EventBus and run in
 * the view through executeJs. Network work runs in WeakAsyncTask builders that show a progress
 * dialog, build a Message off the UI thread and pass its code to handleMessage7 or handleMessage2.
 * Actions that need a login park their code in pendingAction, and onResumeView replays them.
 */
package com.app.hero.ui.webview;

import app.util.AppUtils;
import app.util.StringUtils;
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
import share.LiveShareHelper;
import app.network.HttpClientUtil;
import app.payment.PayErrorListener;
import app.payment.PaymentManager2;
import app.payment.SongPayListener;
import app.pay.PayManager;
import app.player.ActivityStateListener;
import app.player.AudioPlayer;
import app.share.WeChatShare;
import model.Song;

import com.app.hero.ui.context.HeroApplication;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import app.util.AppUtilsKt;
import app.util.BitmapLoader;
import app.util.ByteUtil;
import app.util.DataCache;
import app.util.DialogManager;
import util.ImageSaver;
import app.util.JsonUtil;
import app.util.SecureFileUtils;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import com.app.hero.ui.DownloadSongActivity;
import com.app.hero.ui.MyKuroSongActivity;
import com.app.hero.ui.PlayActivity;
import com.app.hero.ui.SingerSongListActivity;
import com.app.hero.ui.SongListActivity;
import com.app.hero.ui.SongRankActivity;
import com.app.hero.ui.account.LoginShowDialogActivity;
import com.app.hero.ui.context.ActivityStack;
import com.app.hero.ui.live.LiveGiftTypeActivity;
import com.app.hero.ui.me.MyFigureDrawActivity;
import com.app.hero.ui.page.live.LiveActivity;
import com.app.hero.ui.player.kt.PriviNixDownloadActivity;
import com.app.hero.ui.talentsquare.TalentAttentionAndFansActivity;
import com.app.hero.ui.talentsquare.TalentSongBangActivity;
import com.welrafen.kcrypt.KCryptor;
import app.fashion.FigureManager;
import java.util.ArrayList;
import java.util.Locale;
import menu.MenuItem;
import app.carshop.dialog.RequestDialog;
import app.carshop.dialog.RequestListener;
import org.json.JSONObject;
import app.gift2.RoomInfo;
import app.gift2.SongInfo;
import app.gift2.UserInfo;
import app.live.LiveManager;
import app.api.LiveApiClient;
import app.api.ServerApi;
import model.CheckResult;
import exception.DataException;
import exception.NetworkException;
import app.clipboard.ClipboardHelper;
import figuredata.FigureTheme;
import model.LocalSong2;
import model.ApiResult;
import com.app.hero.ui.LocalsongActivity;
import com.app.hero.ui.R;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;
import app.chorus.download.InfoCache;
import model.SignItem;
import model.SignListResult;
import app.notify.MessageManager;
import org.json.JSONArray;
import org.json.JSONException;
import app.util.ResourceTextHelper;
import app.util.NetworkUtils;
import clipboard.ClipboardUtils;
import app.note.image.UrlCacheManager;
import app.network.HttpLowIntervalMonitor;
import app.chorus.download.AnalyticsInit;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import com.app.hero.ui.MainActivity;
import com.app.hero.ui.onlineplayer.OnlinePlayerActivity;
import java.net.URLDecoder;
import app.util.Clock;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.view.ViewParent;
import app.chorus.download.SessionManager;
import app.chorus.download.SongListManager;
import app.network.ApiEndpoint;
import app.network.UrlConfig;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import model.LocalSong;
import dispatch.ActivityResultDispatcher;
import config.ConfigLoader;
import app.chorus.download.SongDownloader;
import decorate.DecorateFragment;
import dialog.WebDialog;
import event.EventSubscriber;
import app.fashion.FigurePreviewDialog;
import order.WebOrders;
import com.app.hero.ui.AlreadyDownloadActivity;
import com.app.hero.ui.QuerySongActivity;
import com.app.hero.ui.SingerListActivity;
import com.app.hero.ui.WeekTaskActivity;
import com.app.hero.ui.account.TalentPersonalInfoEditActivity;
import com.app.hero.ui.account.kt.AccountSafeAndBindingActivity;
import com.app.hero.ui.album.song.AlbumDetailActivity;
import com.app.hero.ui.chorus.ChorusOfAllActivity;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.family.FamilyInfoActivity;
import com.app.hero.ui.family.QRCodeActivity;
import com.app.hero.ui.live.LiveFootprintActivity;
import com.app.hero.ui.live.LiveMainActivity;
import com.app.hero.ui.live.LiveRoomCarActivity;
import com.app.hero.ui.live.LiveSysMsgSetActivity;
import com.app.hero.ui.live.kt.KTVOnMicroRewardActivity;
import com.app.hero.ui.live.kt.LiveRoomAnimationSettingActivity;
import com.app.hero.ui.market.StarSongActivity;
import com.app.hero.ui.market.TalentScoutVoteActivity;
import com.app.hero.ui.me.MyFavoriteActivity;
import com.app.hero.ui.me.MyFigureShowActivity;
import com.app.hero.ui.me.RelationDetailInfoActivity;
import com.app.hero.ui.onlineplayer.OnlinePlayingListActivity;
import com.app.hero.ui.talentspace.TalentSpaceStatusContentActivity;
import com.app.hero.ui.talentsquare.TalentPetRankActivity;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import app.api.NotificationCenter;
import app.util.UiThreadUtil;
import task.TaskHelper;
import android.webkit.JavascriptInterface;
import page.PageStateListener;
import task.TaskQueue;
import util.ActivityHelper;
import util.DeviceInfoHelper;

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
    /**
     * Fixed int codes kept as fields; of this group, updateTitle compares pageType against
     * modeFour (4), layoutMode (11) and keepAliveSeconds (12).
     */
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
    /**
     * AccountApi created on first use by buildFavoriteMessage, buildCancelAttentionMessage,
     * buildLoginMessage, buildSignMessage or buildRecMp3Message and reused afterwards; those
     * builders run on worker threads inside WeakAsyncTask.
     */
    private AccountApi pageCache = null;
    /**
     * Dialog from the latest showConfirmDialog call; its click listener dismisses whatever dialog
     * this field holds at the moment of the click.
     */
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
    /**
     * Names of page-side JS functions. notifyClientInfo and handleSearchCar read
     * notifyClientInfoKey and showSearchCarBtnKey, while most other calls spell the same names as
     * literals; baseUrl, accessToken and cookieDomain below also hold function names.
     */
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
    /**
     * Set to true by onReceivedError; while it is true, updateTitle leaves the subtitle unchanged.
     * initWebView clears it on every setup.
     */
    private boolean isSilent = false;

    /**
     * Holds the last page title written by updateTitle, not a URL; functionTrueCallback hands it
     * to buttonCallback.onError(3, ...) when the page offers the search button.
     */
    private String currentUrl = null;

    /**
     * URL the view showed when goBack last stepped back. When it passes ClipboardUtils.matches,
     * shouldOverrideUrlLoading clears it and consumes the next navigation, calling goBack again
     * only if that target matches too.
     */
    private String currentUrl2 = null;

    /**
     * Count of navigations seen by shouldOverrideUrlLoading whose decoded URL fails
     * ClipboardUtils.matches; goBack lowers it and refuses to step back at 1 or less. Example: two
     * such links raise it to 2, one goBack drops it to 1 and goes back, and the next goBack
     * returns false.
     */
    private int loadProgress = 0;

    /**
     * Audio player exposed to the page as "MediaPlayerDemo" by attachPlayerInterface, with this
     * controller as its listener; closePlayer stops, releases and clears it, and onStart only acts
     * while it exists.
     */
    private AudioPlayer cacheEntry = null;

    /**
     * This field and the three below take the URL-decoded values of fields 1 to 4 of the
     * share-page order; each is assigned only when its field splits as expected, so otherwise the
     * value from an earlier order stays.
     */
    private String userAgent = null;

    private String cookieValue = null;

    private String pendingUrl = null;

    private String messageTag = null;
    /**
     * Set by the page's back_close probe: true when the page defines that function, false when it
     * does not.
     */
    private boolean backCloseShown = true;
    /**
     * Action code parked by requestLogin or by the authorize step; onResumeView switches on it and
     * then resets it to 0, so a parked action runs at most once.
     */
    private int pendingAction = 0;

    /**
     * Argument that goes with pendingAction and is replayed with it by onResumeView.
     */
    private String lastJs = null;

    /**
     * Normalized start URL from the constructor. reloadUrl loads it, reloadHtmlData loads it as
     * markup, initWebView checks it for the buy-diamond path, and onPageStarted and onPageFinished
     * pass it to buttonCallback.
     */
    private String baseUrl2 = null;
    /**
     * Page kind set by setVersion and read each time a callback fires, so it applies even when set
     * after construction. 13 turns off order handling, the resource notice, local script
     * interception and the function probes; 5 blocks goBack and triggers the delayed play call
     * after a load.
     */
    private int pageType = 0;
    private Activity hostActivity = null;
    private WebView webView = null;
    private JavaScriptBridge jsBridge = null; ///< jsBridge 实例
    private WebSettings webSettings = null;
    private HttpClientUtil httpClient = null;
    private PayManager shareHelper = null;
    private TextView titleView = null;
    private TextView subtitleView = null;
    private LinearLayout topBar = null;
    private LinearLayout bottomBar = null;
    private FrameLayout containerLayout = null;
    /**
     * Fields of the most recent order split by splitArgs; every order that uses it overwrites it.
     */
    private String[] jsArgs = null;
    private ShareManager adHelper = null;
    private ChorusDownloadDialog appEventListener = null;
    /**
     * Receiver of page-state and button signals (onStarted, onFinished, onError, onResult). Its
     * type is the package-level WebViewCallback, not the nested interface of the same simple name
     * that pageCallback uses.
     */
    private com.app.hero.ui.webview.WebViewCallback buttonCallback;
    /**
     * Start time in milliseconds per URL, written by onPageStarted and removed by onPageFinished
     * or onReceivedError once the elapsed time is logged. Example: a start at 1000 and a finish at
     * 1350 log 350 with status 200.
     */
    private final HashMap<String, Double> numericValues = new HashMap<String, Double>();
    private String[] pathArgs = new String[0];
    /**
     * Flag set by setAllowBack. It is passed on to the song-list screens, it makes openSongList
     * and the downloaded-list code pick LocalsongActivity or DownloadSongActivity over
     * MyKuroSongActivity, and it turns the my-record order into a no-op.
     */
    private boolean autoRefreshEnabled = false;
    private WeChatShare dialogHelper = null;
    /**
     * Listener of the nested interface (onRefresh, onClose); the car-animation order hands it to
     * the animation view and calls onClose before playing.
     */
    private WebViewCallback pageCallback;
    /**
     * Told onBack by the challenge-back order right before the host activity finishes.
     */
    private ChallengeListener dlHelper = null;
    /**
     * Set by the two-argument constructor and handed to ChorusOfAllActivity by the chorus order.
     */
    private boolean isLoginMode = false;
    /**
     * Becomes true once a slide-scheme URL carries slide_state; from then on onPageFinished no
     * longer probes the page for close_slide.
     */
    private boolean autoPlay = false;
    /**
     * Path read by handleActivityResult when a picker returns OK with no intent, to offer a camera
     * file in its place.
     */
    private String cameraFilePath = null;
    private final int typeOne = 1;
    private final int typeTwo = 2;
    /**
     * True while onShowCustomView has replaced the WebView with a full-screen view; hideCustomView
     * checks it before asking the chrome client to undo the swap.
     */
    private boolean customViewShowing;
    /**
     * Single-URI upload callback, checked before fileChooserCallback in handleActivityResult.
     */
    private ValueCallback<Uri> uploadCallback;
    /**
     * Stored by onShowFileChooser and answered, then cleared, by handleActivityResult for request
     * code 1.
     */
    private ValueCallback<Uri[]> fileChooserCallback;
    /**
     * Chrome client that initWebView installs after configureWebSettings. It swaps the WebView for
     * full-screen views and back, logs the four JS dialog hooks, and starts an image picker for
     * file inputs.
     */
    private WebChromeClient chromeClient = new WebChromeClient() {
	private View customView = null;
	private CustomViewCallback customViewCallback = null;

	@Override
	public void onHideCustomView() {
	    // Reverses onShowCustomView: the callback is told first, then the custom view's parent
	    // gets the WebView back in the same place.
	    if (customView != null) {
		if (customViewCallback != null) {
		    customViewCallback.onCustomViewHidden();
		    customViewCallback = null;
		}
		ViewGroup parent = (ViewGroup) customView.getParent();
		parent.removeView(customView);
		parent.addView(webView);
		customView = null;
		customViewShowing = false;
	    }
	}

	@Override
	public boolean onJsAlert(WebView view, java.lang.String url,
		java.lang.String message, final JsResult result) {
	    // This hook and the three after it only log and then fall back to the default handling.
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
	    // A callback still held from an earlier show is told its view is hidden, and this request
	    // returns without showing the new view.
	    if (customViewCallback != null) {
		customViewCallback.onCustomViewHidden();
		customViewCallback = null;
		return;
	    }
	    // The WebView's parent turns black and holds the full-screen view instead of the WebView
	    // until onHideCustomView reverses it.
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

	    // With no callback there is nothing to answer, yet returning true still tells the WebView
	    // the chooser is taken care of.
	    if (filePathCallback == null) {
		return true;
	    }

	    // Kept so handleActivityResult can deliver the picked image; the chooser starts with
	    // request code 1, the code that method checks for uploads.
	    fileChooserCallback = filePathCallback;

	    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
	    i.addCategory(Intent.CATEGORY_OPENABLE);
	    i.setType("image/*");

	    hostActivity.startActivityForResult(Intent.createChooser(i,
		    "Image Chooser"), 1);
	    return true;
	}
    };
    /**
     * Car animation view, built on first use by the car-animation order inside containerLayout and
     * reused afterwards.
     */
    private CarAnimView customHandler = null;
    // 转交 handleMainMessage 处理
    private Handler mainHandler = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            WebViewController.this.handleMainMessage(msg);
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
            // Player callbacks arrive through onPrepared and onCompletion; routing them through
            // this Handler runs the page notifications notifyPrepared and playFinish on the
            // handler's thread.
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
    /**
     * Helper created lazily by getMediaHelper for the rank and channel orders.
     */
    private LiveShareHelper adPlayer = null;
    /**
     * Bottom sheet built by the latest share command or share-menu choice.
     */
    private BottomSheet currentSender = null;
    /**
     * Share menu rebuilt on every showShareMenu call.
     */
    private ActionMenu appInfoHolder = null;
    /**
     * Two-item share menu built once by showWeixinShareMenu and shown again on later calls.
     */
    private ActionMenu shareTask = null;
    /**
     * Values the share menu's listener reads at click time; showWeixinShareMenu overwrites them on
     * every call, so the reused menu shares the latest page's title, description and link.
     */
    private String shareTitle = null;
    private String shareDesc = null;
    private String shareLink = null;

    /**
     * Only records the activity: no WebView is set up, so such a controller serves order handling
     * alone, the way openInNewController uses it.
     */
    public WebViewController(Activity activity) {
	hostActivity = activity;
    }

    /**
     * Tells the page about this client through notify_client_info as twelve "|"-joined fields:
     * user id, signature, channel, version name, SDK version, encrypted user id, encrypted
     * signature, a fixed 0, bypass-pay flag, overseas flag, version name again and push flag.
     * Example: no user, bypass on, overseas off and API 30 give a string starting "0|" and ending
     * "|0|1|0|<version>|1".
     */
    private void notifyClientInfo() {
	String uid = UserSession.getInstance().getUserId();
	// A null or empty user id is sent as "0" so the page always gets a number in the first field.
	if (uid == null) {
	    uid = "0";
	} else if (uid.length() <= 0) {
	    uid = "0";
	}

	int isBypassPay = PaymentManager2.isBypassPay() ? 1 : 0;
	int isOverseas = Prefs.getBoolean(
		"KURO_OK_OVERSEAS_IP", false) ? 1 : 0;

	// The push field is 1 only on API 21 and above.
	int isPush = Build.VERSION.SDK_INT >= 21 ? 1 : 0;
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

    /**
     * Writes the current page title into the subtitle and into currentUrl, unless the last load
     * failed (isSilent), the subtitle or view is missing, or the title is null or blank.
     */
    private void updateTitle(WebView webView) {
	if (isSilent || subtitleView == null || webView == null
		|| webView.getTitle() == null
		|| webView.getTitle().trim().isEmpty())
	    return;

	// Page types 4, 11, 12 and 17 keep the subtitle they were given and ignore the page title.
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
     * Result step of dispatchBridgeRequest; it is static so the task's lambdas take the controller
     * from WeakAsyncTask instead of capturing this. It closes the progress dialog and hands the
     * message to handleMessage7.
     */
    private static void onDismissedMessage(WebViewController controller,
	    Message message) {
	MessageHelper.dismissProgress();
	controller.handleMessage7(message);
    }

    /**
     * Fetches the shared recording for a share-page order: the progress dialog opens first,
     * buildRecMp3Message runs off the UI thread, and handleMessage7 then shares it (what 14) or
     * shows a warning (what 15). A null request does nothing.
     */
    private void dispatchBridgeRequest(final BridgeRequest request) {
	if (request == null) {
	    return;
	}
	final WeakAsyncTask.Builder<WebViewController, Message> builder = WeakAsyncTask.Companion
		.<WebViewController, Message>create(this);
	builder.withPreExecute((TaskCallback<WebViewController>) controller -> {
	    showTaskProgress(builder, controller);
	}).withAsyncExec(controller -> {
	    return obtainRequestMessageFor(request, controller);
	}).withCallback((controller, message) -> {
	    onDismissedMessage(controller, message);
	}).start();
    }

    /**
     * 按歌曲的下载状态弹出操作菜单
     */
    private void handleSongClick(final String songId) {
	// Shows the operations menu for a song, picking items by its download state; each menu's item
	// positions match the case numbers of the listener built with it.
	Song song = DownloadManager.getInstance().findSong(songId);
	// A song the download manager does not know is fetched first; runSongOperation with source 5
	// ends in handleMessage2's case 5, which builds the same kind of menu from the fetched song.
	if (song == null) {
	    runSongOperation(songId, 0, 5);
	    return;
	}
	ItemSelectListener listener = null;
	ActionMenu adapter = new ActionMenu(
		hostActivity, null);
	// Item 0 runs handleDownloadState in state 0, startSongDownload in state 1, showSongAndPlay in
	// state 2 (with startSongDownload as item 1) and startSongByType(3) in state 3; the last item
	// of each menu opens the rank page with the captured song.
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
			openSongRankPage(songId, song);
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
			openSongRankPage(songId, song);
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
			openSongRankPage(songId, song);
			break;
		    default:
                break;
		    }
		}
	    };
	    adapter.setItems(buildWaitMenu());
	    break;
	case 3:
	    // Finished songs differ only in menu text: a zero original flag or a non-zero restrict
	    // flag picks the no-original-track menu, and both listeners act the same.
	    if (song.getOriginalFlag() == 0 || song.getRestrictFlag() != 0) {
		listener = new ItemSelectListener() {
		    @Override
		    public void onItemSelected(int which) {
			switch (which) {
			case 0:
			    startSongByType(3, songId);
			    break;
			case 1:
			    openSongRankPage(songId, song);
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
			    startSongByType(3, songId);
			    break;
			case 1:
			    openSongRankPage(songId, song);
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
     * Cancel-favorite action: buildSignMessage runs off the UI thread and calls deleteFavorite,
     * and handleMessage7 turns its code into notify_destory_favorites (12), a failure toast (13)
     * or the generic error (6).
     */
    private void runAsyncSongAction(final String songId) {
	final WeakAsyncTask.Builder<WebViewController, Message> builder = WeakAsyncTask.Companion
		.<WebViewController, Message>create(this);
	builder.withPreExecute((TaskCallback<WebViewController>) controller -> {
	    showTaskProgress(builder, controller);
	}).withAsyncExec(controller -> {
	    return obtainPrivateMessageFor(songId, controller);
	}).withCallback((controller, message) -> {
	    relayMessage7A(controller, message);
	}).start();
    }

    /**
     * Warning toast used whenever an order's fields do not have the expected count or key=value
     * shape.
     */
    private void showParserError() {
	MessageHelper.showWarningToast(AppUtils
		.getStringRes(com.app.hero.ui.R.string.sorry_parser_error));
    }

    private void showErrorMessage(String message) {
	MessageHelper.showFailToast(message);
    }

    // 未在下载队列中时加入队列并更新状态
    private void startSongDownload(String songId) {
	if (DownloadManager.getInstance().isDownloading(songId)) {
	    return;
	}
	DownloadManager.getInstance().addDownload(songId);
	// The page receives "songId:1" through notify_song_dl_info, e.g. "42:1" for song 42.
	notifySongDownload(songId, 1);
    }

    /**
     * Prompt used when a pay order carries user id "0"; its only action, on any button, is to
     * dismiss it.
     */
    private void showConfirmDialog(String message) {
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
	// Only a stored value of exactly 1 turns interception on; any other value, or a null URL,
	// returns null so the WebView fetches the resource itself.
	int enableLocalJs = Prefs.getInt("USE_LOCAL_JS", 0);
	if (enableLocalJs != 1) {
	    return null;
	}
	if (url == null) {
	    return null;
	}
	// Any URL containing that file name matches, whatever its host or path; the asset stream goes
	// into the response for the WebView to read.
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
     * Same as onDismissedMessage; it is the result step of postCallbackA.
     */
    private static void onDismissedMessageB(WebViewController controller,
	    Message message) {
	MessageHelper.dismissProgress();
	controller.handleMessage7(message);
    }

    // 显示标题，隐藏顶部栏
    private void showTitleOnly() {
	// Called by onReceivedError after a failed load; nothing changes unless both views exist.
	if (topBar != null && titleView != null) {
	    topBar.setVisibility(View.INVISIBLE);
	    titleView.setVisibility(View.VISIBLE);
	}
    }

    private void showInfoDialog(String info) {
	// Dialog with only the OK text: the first button text is null and no listener is attached.
	ConfirmDialog dialog = new ConfirmDialog(hostActivity, null);
	dialog.setButtons(null, AppUtils
		.getStringRes(com.app.hero.ui.R.string.dia_ok_str));
	dialog.setMessage(info);
	dialog.setTitle(AppUtils
		.getStringRes(com.app.hero.ui.R.string.dia_prompt_str));
	dialog.show();
    }

    /**
     * Nested callback type used by pageCallback and setPageListener; inside this class it hides
     * the package-level WebViewCallback, which is why buttonCallback names that one in full.
     */
    public static interface WebViewCallback {
	public void onClose();

	public void onRefresh();
    }

    /**
     * Class with no members, registered under the JS name "webView" by configureWebSettings.
     */
    class EmptyHolder {
    }

    private ValueCallback<Uri> uploadMessage;

    // Blank finals of the merged pieces take the values of the class's constant table (MSG_0...).
    private final int CAMERA_CODE = 0;

    private final int GALLERY_CODE = 1;

    private final int SONG_LOCAL_PATH = 2;

    private final int MAX_SONGS = 4;

    private final int FILE_CHOOSER_RESULT_CODE = 5;

    private final int TAG_GOBACK = 7;

    private final int TAG_CURSONG = 8;

    private final int TAG_CLOSE0 = 9;

    private final int TAG_CLOSE1 = 10;

    private final int TAG_REFRESH = 11;

    private final int TAG_ADDSONG = 12;

    private final int R_SUCCESS = 13;

    private final int R_SUCCESS_NONE = 14;

    private final int R_FAILED = 15;

    private PayManager payManager = null;

    private ChorusDownloadDialog chorusDownloadDialog;

    private ShareManager shareManager;

    private final HashMap<String, Double> progressMap = new HashMap<String, Double>();

    private WeChatShare weChatShare;

    private String pendingData;

    class Holder {}

    /**
     * Runs a server-to-client command delivered by the notification order: ByteUtil.unpack turns
     * data into JSON text whose "comm" field picks the action. A null unpack or a missing comm
     * does nothing, and any exception while parsing or acting is printed and the command dropped.
     */
    private void handleServerToClientInfo(String data) {
        String json = ByteUtil.unpack(data);
        Logger.getInstance().debugLog("checkServerToClientInfo : " + json);
        if (json == null) {
            return;
        }

        String comm;
        try {
            JSONObject object = new JSONObject(json);
            if (object.isNull("comm")) {
                return;
            }

            comm = object.getString("comm");
            Intent intent;
            // Sign-in reloads the page and broadcasts the same action name to the app's receivers.
            if(comm.equals("signInKRoom")) {

                WebView webView2 = this.webView;
                if (webView2 != null) {
                    webView2.reload();
                }
                if (hostActivity != null) {
                    intent = new Intent();
                    intent.setAction("signInKRoom");
                    hostActivity.sendBroadcast(intent);
                }
            }else if(comm.equals("notify_konline_reward_res")) {
                // The reward broadcast goes out only when field "a" holds a value, carried as
                // extra "rId".
                String rewardId = JsonUtil.optStringOrNull(object, "a");
                if(rewardId != null) {
                    if(hostActivity != null){
                        intent = new Intent();
                        intent.setAction("notify_konline_reward_res");
                        intent.putExtra("rId", rewardId);
                        hostActivity.sendBroadcast(intent);
                    }
                }
            } else if (comm.toLowerCase(Locale.getDefault()).equals("app_fashionshow_luckdraw")) {

                String url = AppUtilsKt.optString(object,  "ThemeResUrl");
                // Theme fields come from the same JSON object; without a non-empty resource URL
                // nothing happens.
                if (AppUtilsKt.isNotEmptyValue(url)) {

                    FigureTheme theme = new FigureTheme();
                    theme.setThemeId(AppUtilsKt.optInt(object,  "themeID"));
                    theme.setTitleIcon(AppUtilsKt.optString(object,  "titleIcon"));
                    theme.setBtnIcon(AppUtilsKt.optString(object,  "BtnIcon"));
                    theme.themeType = AppUtilsKt.optInt(object,  "themeType");

                    FigureManager.getInstance().setCurrentFigure(theme, url);
                    // The progress dialog stays up until openFigureDraw closes it after the
                    // download reports completion.
                    MessageHelper.showProgress(ActivityStack.getInstance().getTopActivity(), null);
                    FigureManager.getInstance().downloadAsync(url, new FigureManager.Callback() {
                        private static void openFigureDraw(Activity activity) {
                            MessageHelper.dismissProgress();
                            MyFigureDrawActivity.start(activity);
                        }

                        @Override
                        public void onStep(int stepNum) {
                            // A step of 100 or more counts as done; onProgress maps step 1 to the
                            // same call, so either kind of report opens the draw screen.
                            if (stepNum >= 100) {
                                Activity activity = ActivityStack.getInstance().getTopActivity();
                                // Runs on the top activity's UI thread whichever thread reports
                                // the step.
                                activity.runOnUiThread(() -> openFigureDraw(activity));


                            }
                        }

                        @Override
                        public void onProgress(int totalSize, int step, long callbackTag) {
                            if (step == 1) {
                                onStep(100);
                            }
                        }
                    });
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Share menu for a web link through the helper from getDialogHelper; when the helper reports
     * its app as not installed, a warning dialog appears instead of the menu.
     */
    private void showWeixinShareMenu(final String title, final String desc, final String link) {
        if (!getDialogHelper().isInstalled()) {
            MessageHelper.showWarningDialog(hostActivity,
                    HeroApplication.getInstance().getResources().getString(com.app.hero.ui.R.string.unstall_weixin));
            return;
        }

        // Stored in fields because the menu and its listener are built once and reused across
        // calls.
        shareTitle = title;
        shareDesc = desc;
        shareLink = link;
        if (shareTask == null) {
            shareTask = new ActionMenu(hostActivity, new ItemSelectListener() {

                @Override
                public void onItemSelected(int itemCode) {
                    // Item 1 shares to a single chat session and item 2 to the timeline, both with
                    // the app icon as thumbnail.
                    if (itemCode == 1) {
                        getDialogHelper().shareWebpageToSession(shareTitle, shareDesc, shareLink,
                                BitmapLoader.loadBitmapRes(com.app.hero.ui.R.drawable.icon));
                    } else if (itemCode == 2) {
                        getDialogHelper().shareWebpageToTimeline(shareTitle, shareDesc, shareLink,
                                BitmapLoader.loadBitmapRes(com.app.hero.ui.R.drawable.icon));
                    }
                }

            });

            ArrayList<MenuItem> items = new ArrayList<>();
            MenuItem item1 = new MenuItem(1, AppUtils.getStringRes(com.app.hero.ui.R.string.share_to_weixin_fried));
            items.add(item1);
            MenuItem item2 = new MenuItem(2, AppUtils.getStringRes(com.app.hero.ui.R.string.share_to_weixin_group));
            items.add(item2);

            shareTask.setItems(items);
        }
        shareTask.show();
    }

    /**
     * Used by onError and onDestroyView: stops the player only while it plays, then releases it
     * and clears the field so attachPlayerInterface builds a fresh one next time.
     */
    private void closePlayer() {
        if (cacheEntry != null) {
            Logger.getInstance().debugLog("*******************close player");
            if (cacheEntry.isPlaying()) {
                cacheEntry.stop();
            }
            cacheEntry.release();
            cacheEntry = null;
        }
    }

    /**
     * Same as onDismissedMessage; it is the result step of runAsyncSongAction.
     */
    private static void relayMessage7A(WebViewController controller, Message message) {
        MessageHelper.dismissProgress();
        controller.handleMessage7(message);
    }

    /**
     * Opens the live-room user card for userId. The live-room user order passes its room field as
     * userName, the plain user-card order passes null; gift, chat and profile choices start their
     * screens from the host activity.
     */
    private void showLiveGiftDialog(String userId, String userName) {
        RequestDialog requestDialog = new RequestDialog();
        requestDialog.setActivity(hostActivity);
        requestDialog.setRequestData(null, userId, null, userName, 0L);
        requestDialog.setListener(new RequestListener() {
            @Override
            public void onSendGift(String targetId, String targetName, long songId) {
                SongInfo songInfo = null;
                // A non-zero song id picks that song; zero looks a song up by the target user's
                // id.
                if(songId != 0) {
                    songInfo = LiveManager.getInstance().getSongById(songId);
                } else {
                    songInfo = LiveManager.getInstance().findSongById2(targetId);
                }

                // The current room info and flag 1 go to the gift screen together with the chosen
                // song.
                RoomInfo roomInfo = LiveManager.getInstance().getRoomInfo2();
                LiveGiftTypeActivity.start(hostActivity, targetId, targetName, roomInfo, songInfo, null, 1);
            }

            // the card's user page (not a RequestListener call)
            public void onUserSelected(UserInfo user, String tag) {
                UserSpaceInfoActivity.start(hostActivity, user.getUserId());
            }

            @Override
            public void onPrivateChat(UserInfo chatUser, String userName) {
                LiveActivity.Launcher.openPrivateChat(hostActivity, chatUser, userName);
            }

            @Override
            public void onTagUser(String value) {
                // a web page has no room chat to mention the user in
            }

            // not a RequestListener call
            public void onOptionTwo(String value) {
            }
        });

        requestDialog.show();
    }

    /**
     * Static entry used by dispatchWebMessage: builds a WebView-less controller on the top
     * activity and lets openUrl run the order or open the browse screen. Any exception is logged
     * rather than thrown.
     */
    private static void openInNewController(String webUrl, String tag) {
        try {
            new WebViewController(ActivityStack.getInstance().getTopActivity()).openUrl(webUrl, tag);
        } catch (Exception e) {
            Logger.kLog("WebViewManager  初始化失败   " + e.toString());
        }
    }

    /**
     * Exposes the audio player to page scripts as "MediaPlayerDemo"; an existing player is reused,
     * and without a WebView the player is only created.
     */
    @SuppressLint("JavascriptInterface")
    private void attachPlayerInterface() {
        if (cacheEntry == null) {
            cacheEntry = new AudioPlayer(this);
        }

        if (webView != null) {
            webView.addJavascriptInterface(cacheEntry, "MediaPlayerDemo");
        }
    }

    /**
     * Opens the follow list (type 1) for the user id in parameter, which must split into exactly
     * two parts on "=". Example: "uid=123" sends user_id "123"; "uid=1=2" splits into three and
     * shows the id error toast.
     */
    private void openAttentionList(final String parameter, final String tag) {
        String[] parts = parameter.split("=");
        if (parts != null && parts.length == 2) {
            Intent intent = new Intent(hostActivity, TalentAttentionAndFansActivity.class);
            intent.putExtra("type", 1);
            intent.putExtra("user_id", parts[1]);
            hostActivity.startActivity(intent);
        } else {
            MessageHelper.showWarningToast(AppUtils.getStringRes(com.app.hero.ui.R.string.parser_id_error));
        }

    }

    /**
     * Follow action: buildLoginMessage calls addAttention off the UI thread, and handleMessage7
     * maps codes 1 to 6 to a page refresh or toasts.
     */
    private void runAsyncChain(String tag) {
        WeakAsyncTask.Builder<WebViewController, Message> builder = WeakAsyncTask.Companion.<WebViewController, Message>newBuilder(this);
        builder.withPreExecute((TaskCallback<WebViewController>) controller -> showTaskProgress(builder, controller))

                .withAsyncExec(controller -> obtainMessageFor(tag, controller))

                .withCallback((controller, message) -> relayMessage7B(controller, message))
                .start();
    }

    /**
     * Queues the song and tells the page: "4" while the manager is busy, otherwise "3" and the
     * download starts now. These are the page codes mapStatus gives for the waiting (2) and
     * downloading (1) states.
     */
    private void handleSongDownloadResult(Song song) {
        DownloadManager.getInstance().addToQueue(song.getDownloadKey());
        if (DownloadManager.getInstance().busy) {
            notifySongDownload(song.getSongId(), 4);
        } else {
            notifySongDownload(song.getSongId(), 3);
            DownloadManager.getInstance().startDownload(song);

        }
    }

    /**
     * Cancels the download task and reports "1", the page code for a song not downloaded; a null
     * song does nothing.
     */
    private void cancelLocalSong(LocalSong2 localSong) {
        if (localSong == null) {
            return;
        }

        DownloadManager.getInstance().cancelTask(localSong.songId);
        notifySongDownload(localSong.songId, 1);
    }

    /**
     * Same parsing as openAttentionList, opening the fans list (type 2).
     */
    private void openFansList(final String parameter, final String tag) {
        String[] parts = parameter.split("=");
        if (parts != null && parts.length == 2) {
            Intent intent = new Intent(hostActivity, TalentAttentionAndFansActivity.class);
            intent.putExtra("type", 2);
            intent.putExtra("user_id", parts[1]);
            hostActivity.startActivity(intent);
        } else {
            MessageHelper.showWarningToast(AppUtils.getStringRes(com.app.hero.ui.R.string.parser_id_error));
        }
    }

    /**
     * Same as onDismissedMessage; it is the result step of runAsyncChain.
     */
    private static void relayMessage7B(WebViewController controller, Message obtain) {
        MessageHelper.dismissProgress();
        controller.handleMessage7(obtain);
    }

    /**
     * Same parsing as openAttentionList, opening TalentSongBangActivity with type 2;
     * routeNavigation sends the recorder-list order here.
     */
    private void openSongBangType2(final String parameter, final String tag) {
        String[] parts = parameter.split("=");
        if (parts != null && parts.length == 2) {
            Intent intent = new Intent(hostActivity, TalentSongBangActivity.class);
            intent.putExtra("type", 2);
            intent.putExtra("user_id", parts[1]);
            hostActivity.startActivity(intent);
        } else {
            MessageHelper.showWarningToast(AppUtils.getStringRes(com.app.hero.ui.R.string.parser_id_error));
        }
    }

    /**
     * Add-favorite request, run off the UI thread through postCallbackB. The code starts at -1000,
     * which handleMessage7 ignores, and stays there when the API returns null. Otherwise code 0
     * gives 9, -1 gives 6, 2 gives 11, -99 gives 23 (login prompt), and 1 or any other code gives
     * 10. Example: code 2 with message "x" yields what 11, a toast "x" and notify_favorites.
     */
    private Message buildFavoriteMessage(String parameter) {
        Message obtain = Message.obtain();
        obtain.what = -1000;

        if (pageCache == null) {
            pageCache = new AccountApi();
        }

        String token = UserSession.getInstance().getToken();
        ApiResult apiRes = pageCache.addFavorite(token, parameter);
        if (apiRes != null) {

            // A non-blank server message rides along as obj for the toast; a blank one leaves obj
            // null so handleMessage7 uses its stock text.
            if (apiRes.message != null && apiRes.message.trim().length() > 0) {
                obtain.obj = apiRes.message;
            }

            obtain.what = 10;
            if (apiRes.code == 0) {

                obtain.what = 9;
            } else if (apiRes.code == -1) {
                obtain.what = 6;
            } else if (apiRes.code == 1) {
                obtain.what = 10;
            } else if (apiRes.code == 2) {
                obtain.what = 11;
            } else if (apiRes.code == -99) {
                obtain.what = 23;
            }
        }

        return obtain;
    }

    /**
     * Opens the download screen in mode 3; a null song shows a toast instead.
     */
    private void launchPriviNixDownload(Song song) {
        if (song == null) {
            MessageHelper.showWarningToast(AppUtils.getStringRes(com.app.hero.ui.R.string.song_info_no_exit));
            return;
        }

        PriviNixDownloadActivity.Launcher.launchWithMode(3, song, hostActivity);
    }

    /**
     * Cancel-follow request, run off the UI thread through postCallbackA. The API answer must be
     * an integer string, as parseInt throws otherwise: -1 gives 6, 0 gives 8
     * (notify_destory_ships), 1 gives 7, and other values leave -1000, which handleMessage7
     * ignores.
     */
    private Message buildCancelAttentionMessage(String parameter) {
        Message obtain = Message.obtain();
        obtain.what = -1000;
        if (pageCache == null) {
            pageCache = new AccountApi();
        }

        String token = UserSession.getInstance().getToken();
        String value = pageCache.cancelAttention(token, parameter, null);
        int resultCode = Integer.parseInt(value);
        if (resultCode != -1) {

            if (resultCode != 0) {
                if (resultCode == 1) {
                    obtain.what = 7;
                }
            } else {
                obtain.what = 8;
            }
        } else {
            obtain.what = 6;
        }

        return obtain;
    }

    /**
     * Same parsing as openAttentionList, opening TalentSongBangActivity with type 1;
     * routeNavigation sends the favorites-list order here.
     */
    private void openSongBangType1(final String parameter, final String tag) {
        String[] parts = parameter.split("=");
        if (parts != null && parts.length == 2) {
            Intent intent = new Intent(hostActivity, TalentSongBangActivity.class);
            intent.putExtra("type", 1);
            intent.putExtra("user_id", parts[1]);
            hostActivity.startActivity(intent);
        } else {
            MessageHelper.showWarningToast(AppUtils.getStringRes(com.app.hero.ui.R.string.parser_id_error));
        }

    }

    /**
     * Plays or records a song: type 1 goes through playSong, every other type opens PlayActivity
     * with that type. External storage must be available, and types 3, 6 and 7 also need
     * DataCache's storage check to pass.
     */
    private void startSongByType(int type, String utf8Str) {
        if (!SecureFileUtils.isStorageAvailable()) {
            //没有sd卡
            MessageHelper.showWarningToast(AppUtils.getStringRes(com.app.hero.ui.R.string.sorry_no_sd));
            return;
        }

        if (type == 3 || type == 6 || type == 7) {
            if (!DataCache.instance.checkStorageAvailable()) {
                return;
            }
        }

        Song song = DownloadManager.getInstance().findSong(utf8Str);
        // Not known locally: runSongOperation fetches it with source 4, and handleMessage2's case
        // 4 continues with the type as its mode.
        if (song == null) {
            runSongOperation(utf8Str, type, 4);
            return;
        }

        int downloadState = song.getDownloadState();
        // The toast does not stop the method; an unfinished song still goes on to play or open.
        if (downloadState == 0 || downloadState == 1 || downloadState == 2) {
            MessageHelper.showWarningToast(AppUtils.getStringRes(com.app.hero.ui.R.string.song_no_down_complete));
        }

        if (type == 1) {
            playSong(song, type);
        } else {
            PlayActivity.startPlayActivity(hostActivity, song.getPlayInfo(), null, type);
        }

    }

    /**
     * Coin-exchange request, run off the UI thread from showExchangeDialog. Code 0 gives 19
     * carrying the result's arg1 and arg2, 1 gives 20, 2 gives 21, and -1 or other codes leave
     * -1000, which handleMessage7 ignores. A data or network exception also gives 20.
     */
    private Message buildBuyCoinMessage(final int coinsNum, final String key) {

        final Message obtain = Message.obtain();
        obtain.what = -1000;

        try {
            LiveApiClient api = new LiveApiClient();
            CheckResult result = api.buyCoinByDiamond(coinsNum, key);

            switch (result.getCode()) {
                case -1:
                    break;

                case 0:
                    obtain.what = 19;
                    obtain.arg1 = result.getArg1();
                    obtain.arg2 = result.getArg2();
                    break;

                case 1:
                    obtain.what = 20;
                    break;

                case 2:
                    obtain.what = 21;
                    break;
            }

        } catch (DataException e) {
            e.printStackTrace();
            obtain.what = 20;
        } catch (NetworkException e) {
            e.printStackTrace();
            obtain.what = 20;
        }
        return obtain;
    }

    /**
     * Result step of runSongOperation: closes the progress dialog and hands the song message to
     * handleMessage2.
     */
    private static void relayMessage2(WebViewController controller, Message message) {
        MessageHelper.dismissProgress();
        controller.handleMessage2(message);
    }

    /**
     * Routes a list code to its song screen: 5, 6, 7, 8 and 111 open SongListActivity with that
     * code; 9 opens the local list after the phone-audio feature dialog; 10 the singer list; 12
     * the downloads; 13 the record tab. Other codes do nothing. Example: the new-song order passes
     * 6 with its data as the query.
     */
    private void openSongListByType(final int parameter, final String utf8Str) {
        if (parameter != 5 && parameter != 6 && parameter != 7 && parameter != 8 && parameter != 111) {
            if (parameter == 9) {
                DialogManager.showFeatureDialog(DialogManager.Feature.PhoneAudio, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openSongList(utf8Str);
                    }
                });

            } else if (parameter == 10) {
                SingerSongListActivity.start(hostActivity, utf8Str, autoRefreshEnabled);

            } else if (parameter == 12) {
                // With autoRefreshEnabled the downloads open in DownloadSongActivity; otherwise
                // MyKuroSongActivity opens on tab 2.
                if (autoRefreshEnabled) {
                    DownloadSongActivity.launch(hostActivity, utf8Str, autoRefreshEnabled);
                } else {
                    MyKuroSongActivity.start(hostActivity, null, utf8Str, autoRefreshEnabled, false, 2);
                }
            } else if (parameter == 13) {
                MyKuroSongActivity.start(hostActivity, null, utf8Str, autoRefreshEnabled, false, 3);
            }
        } else {
            SongListActivity.startSongList(hostActivity, parameter, null, utf8Str, autoRefreshEnabled);
        }
    }

    private void saveImageFromUrl(String[] parts) {
        String url;
        if (parts[1].equals("0")) {
            url = "http://" + parts[2];
        } else {
            url = "https://" + parts[2];
        }

        Bitmap bitmap = new HttpClientUtil().downloadBitmap(url);
        ImageSaver.saveBitmap(hostActivity, bitmap);
        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MessageHelper.showSuccessToast("保存成功");
            }
        });
    }

    /**
     * Opens the rank page for a song id. A blank id shows a toast; a null song is fetched first
     * with source 8, after which handleMessage2's case 8 opens the page with the fetched song's
     * rank info.
     */
    private void openSongRankPage(String songKey, Song song) {
        if (songKey != null && songKey.trim().length() > 0) {
            if (song == null) {
                runSongOperation(songKey, 0, 8);
                return;
            }

            SongRankActivity.launch(hostActivity, songKey, song, song.getSongName());

        } else {
            MessageHelper.showWarningToast(AppUtils.getStringRes(com.app.hero.ui.R.string.song_info_no_exit));
        }
    }

    /**
     * Background step of dispatchBridgeRequest. Code 0 supplies data and any other code a message.
     * Non-blank data is stored in the request, which returns as obj with what 14; otherwise what
     * 15 carries the message, null when the call returned nothing, and handleMessage7 then shows
     * its stock text.
     */
    private Message buildRecMp3Message(BridgeRequest request) {
        Message obtain = Message.obtain();
        obtain.what = -1000;
        if (pageCache == null) {
            pageCache = new AccountApi();
        }

        String resultData = null;
        String resultMsg = null;
        ServerApi api = ServerApi.getInstance();
        ApiResult res = api.getRecMp3(request.getRequestKey());
        if (res != null) {
            if (res.code == 0) {
                resultData = res.data;
            } else {
                resultMsg = res.message;
            }
        }

        if (resultData != null && resultData.trim().length() > 0) {
            request.setResult(resultData);
            obtain.obj = request;
            obtain.what = 14;
        } else {
            obtain.what = 15;
            obtain.obj = resultMsg;
        }
        return obtain;
    }

    /**
     * Listener of the long-press menu: mode is the chosen item code, and only item 0 starts a save
     * thread.
     */
    private void saveImageInBackground(String[] parts, int mode) {
        if (mode == 0) {
            new Thread(() -> saveImageFromUrl(parts)).start();
        }
    }

    /**
     * Parks the action code and its argument, then opens the login screen; onResumeView runs the
     * parked action when the user returns signed in.
     */
    private void requestLogin(int statement, String data) {
        pendingAction = statement;
        lastJs = data;
        hostActivity.startActivity(new Intent(hostActivity, LoginShowDialogActivity.class));
    }

    /**
     * Copies text from the page: data may be KCryptor-encrypted bytes and is decrypted when so,
     * then ByteUtil.unpack yields JSON whose string field "a" goes to the clipboard. A null
     * decrypt becomes "", and any parse error is logged and ignored.
     */
    private void doSystemCopy(String data) {
        if (data == null) {
            return;
        }

        byte[] urlBytes = data.getBytes();
        if (KCryptor.isEncrypted(urlBytes)) {
            urlBytes = KCryptor.decrypt(urlBytes);
        }

        String urlString = null;
        if (urlBytes != null) {
            urlString = new String(urlBytes);
        }
        urlString = urlString == null ? "" : urlString;
        Logger.kLog("WEB_ORDER_DO_COPY     urlString    " + urlString);
        String jsonStr = ByteUtil.unpack(urlString);

        Logger.kLog("WEB_ORDER_DO_COPY     jsonStr    " + jsonStr);
        try {
            JSONObject object = new JSONObject(jsonStr);
            if (!object.isNull("a") && (object.get("a") instanceof String)) {
                String copyData = object.getString("a");
                ResourceTextHelper.copyToClipboard(copyData);
            }
        } catch (Exception e) {
            Logger.kLog("doSystemCopy  Error    " + e.toString());
        }
    }

    /**
     * Download listener target: hands the URL to whatever app handles ACTION_VIEW for it.
     */
    private void openUrlInBrowser(String url, String tag_webSite, String tag_gotoBoard, String tag_gotoNews, long songId) {
        Uri webIntent = Uri.parse(url);
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, webIntent);
        hostActivity.startActivity(intent);
    }

    private boolean handleSlideScheme(String url) {
        Uri uri = Uri.parse(url);
        String slideState;
        if (uri.getHost() != null && uri.getHost().equals("kgdrwebview")) {
            slideState = uri.getQueryParameter("slide_state");
            if (slideState != null) {
                autoPlay = true;
                if (slideState.equals("1")) {
                    if (buttonCallback != null) {
                        buttonCallback.onError(7, "1");
                    }
                } else if (slideState.equals("2")) {
                    if (buttonCallback != null) {
                        buttonCallback.onError(7, "2");
                    }
                }
            }
            return true;
        } else {
            return false;
        }


    }

    /**
     * Buy-song step: a blank id shows a toast; otherwise the song is fetched with source 2, and
     * handleMessage2's case 2 queues or reports its download.
     */
    private void startCurrentSong(String songKey) {

        if (songKey == null || songKey.trim().length() <= 0) {
            MessageHelper.showWarningToast(AppUtils.getStringRes(com.app.hero.ui.R.string.current_song_no_exit));
            return;
        }

        runSongOperation(songKey, 0, 2);
    }

    /**
     * 执行 JavaScript 代码
     */
    private void runJavaScript(String js) {
        // If evaluateJavascript throws an Exception, the same "javascript:" string is loaded as a
        // URL, which also runs it in the page; a second failure is only printed.
        try {
            webView.evaluateJavascript(js, null);
        } catch (Exception e) {
            try {
                webView.loadUrl(js);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    private final int webType = 13;

    private final int requestType = 14;

    private final int windowType = 15;

    private final String cookieKey = "go_proxy_req_notify";

    public interface HostListener {
        void onRefresh();

        void onClose();
    }

    /**
     * Share command "order|mode|p1|p2|p3" with at least five fields. Mode 0 shows the two-item
     * share menu with p1 and p2, -1 a full bottom sheet built as (p1, p3, p2), 1 a bottom sheet
     * with p1 and p2. Example: "X|-1|a|b|c" builds BottomSheet(activity, "a", "c",
     * "b").showFull(). A non-numeric mode or any other exception is swallowed.
     */
    private void dispatchShareCommand(String command) {
        String[] fields = command.split("\\|");
        if (fields == null || fields.length < 5) {
            showParserError();
            return;
        }

        Activity activity = ActivityStack.getInstance().getTopActivity();
        try {
            if (fields[1] != null && activity != null) {
                int mode = Integer.parseInt(fields[1]);
                String param1 = fields[2];
                String param2 = fields[3];
                String param3 = fields[4];

                if (mode == 0) {
                    showShareMenu(param1, param2);
                } else if (mode == -1) {
                    currentSender = new BottomSheet(activity, param1, param3, param2);
                    currentSender.showFull();
                } else if (mode == 1) {
                    currentSender = new BottomSheet(activity, param1, param2);
                    currentSender.show();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Download item for a known song: state 0 queues it through handleSongDownloadResult, while 1,
     * 2 and 3 only toast that it is downloading, waiting or done.
     */
    private void handleDownloadState(Song song) {
        if (song == null) {
            MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.current_song_no_exit));
            return;
        }

        int status = song.getState();
        switch(status) {
            case 1:
                MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.current_song_dowing));
                break;
            case 2:
                MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.current_song_waiting_dowing));
                break;
            case 3:
                MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.current_song_down_over));
                break;
            case 0:
                handleSongDownloadResult(song);
                break;
            default:
                break;
        }
    }

    /**
     * Asks for confirmation, then on choice 1 runs buildBuyCoinMessage off the UI thread with
     * these two values and hands the result to handleMessage7; cancelling the progress dialog
     * cancels the task.
     */
    private void showExchangeDialog(int requestId, String code) {
        MessageHelper.showDialog(
                hostActivity,
                AppUtils.getStringRes(R.string.dia_warm_prompt),
                AppUtils.getStringRes(R.string.exchange_coin_tip),
                AppUtils.getStringRes(R.string.dia_yes_str),
                AppUtils.getStringRes(R.string.dia_no_str),
                new DialogClickListener() {
                    @Override
                    public void onClick(int choice) {
                        if (choice == 1) {
                            WeakAsyncTask.Builder<WebViewController, Message> task = WeakAsyncTask.Companion.<WebViewController, Message>of(WebViewController.this);
                            task.withPreExecute((TaskCallback<WebViewController>) target -> MessageHelper.showProgress(
                                            target.hostActivity,
                                            () -> task.cancel()))
                                    .withAsyncExec(target -> target.buildBuyCoinMessage(
                                            requestId,
                                            code))
                                    .withCallback((target, message) -> {
                                        MessageHelper.dismissProgress();
                                        target.handleMessage7(message);
                                    })
                                    .start();
                        }
                    }
                });
    }

    /**
     * Fetches url on a new thread and sends the body to the page as "0|body", or "1|1" for an
     * empty body or an exception. callJsFunction reaches the view through webView.post, so the
     * script still runs on the view's thread.
     */
    private void loadAjaxNotify(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (httpClient == null) {
                    httpClient = new HttpClientUtil();
                }

                try {
                    String content = httpClient.sendGetForString(url);
                    if (content != null && content.trim().length() > 0) {
                        callJsFunction("notify_ajax_content", "0|" + content);
                    } else {
                        callJsFunction("notify_ajax_content", "1|1");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callJsFunction("notify_ajax_content", "1|1");
                }
            }
        }).start();
    }

    /**
     * Items are numbered 0 upward in string-array order, so each item's code is its index and
     * matches the listener's case numbers; the other build*Menu methods do the same with their
     * arrays.
     */
    private ArrayList<MenuItem> buildDownloadingMenu() {
        ArrayList<MenuItem> menuList = new ArrayList<>();
        String[] labels = AppUtils.getStringArray2(R.array.webview_options_menu_downloading);

        for (int i = 0; i < labels.length; i++) {
            menuList.add(new MenuItem(i, labels[i]));
        }

        return menuList;
    }

    /**
     * Same as onDismissedMessage; it is the result step of postCallbackB.
     */
    private static void dismissProgressAndHandle(WebViewController controller, Message message) {
        MessageHelper.dismissProgress();
        controller.handleMessage7(message);
    }

    private ArrayList<MenuItem> buildDownOverOrgMenu() {
        ArrayList<MenuItem> menuList = new ArrayList<>();
        String[] labels = AppUtils.getStringArray2(R.array
                .webview_options_menu_down_over_have_org_song);

        for (int i = 0; i < labels.length; i++) {
            menuList.add(new MenuItem(i, labels[i]));
        }

        return menuList;
    }

    /**
     * Reached after the feature dialog for list code 9: with autoRefreshEnabled it opens
     * LocalsongActivity, otherwise MyKuroSongActivity on tab 1.
     */
    private void openSongList(String query) {
        if (autoRefreshEnabled) {
            LocalsongActivity.launch(
                    hostActivity,
                    null,
                    query,
                    autoRefreshEnabled,
                    false);
        } else {
            MyKuroSongActivity.launch(
                    hostActivity,
                    null,
                    query,
                    autoRefreshEnabled,
                    false,
                    1);
        }
    }

    private ArrayList<MenuItem> buildDownOverNoOrgMenu() {
        ArrayList<MenuItem> menuList = new ArrayList<>();
        String[] labels = AppUtils.getStringArray2(R.array
                .webview_options_menu_down_over_no_org_song);

        for (int i = 0; i < labels.length; i++) {
            menuList.add(new MenuItem(i, labels[i]));
        }

        return menuList;
    }

    private LiveShareHelper getMediaHelper() {
        if (adPlayer == null) {
            adPlayer = new LiveShareHelper();
        }
        return adPlayer;
    }

    private ArrayList<MenuItem> buildNoDownloadMenu() {
        ArrayList<MenuItem> menuList = new ArrayList<>();
        String[] labels = AppUtils.getStringArray2(R.array.webview_options_menu_no_download);

        for (int i = 0; i < labels.length; i++) {
            menuList.add(new MenuItem(i, labels[i]));
        }

        return menuList;
    }

    /**
     * Value for notify_sim_type: three operator checks in a fixed order return "3", "2" or "1",
     * and no match gives "4"; the first check that passes wins.
     */
    private String getNetworkType() {
        if (AppUtils.isUnicomSim()) {
            return "3";
        } else if (AppUtils.isTelecomSim()) {
            return "2";
        } else if (AppUtils.isMobileSim()) {
            return "1";
        }

        return "4";
    }

    /**
     * Fetches song details off the UI thread and hands the result to handleMessage2: operationType
     * becomes the bundle's mode, and source becomes the message code when the song is available.
     * Example: runSongOperation(id, 0, 5) for a song in state 0 yields what 5, the operations
     * menu; state 1 yields 23 and state 3 yields 24.
     */
    private void runSongOperation(final String songId, final int operationType, final int source) {
        WeakAsyncTask.Builder<WebViewController, Message> task = WeakAsyncTask.Companion.<WebViewController, Message>of(this);
        task.withPreExecute((TaskCallback<WebViewController>) target -> showTaskProgress(task, target))
                .withAsyncExec(target -> obtainMessageWithArgsFor(
                        songId,
                        operationType,
                        source,
                        target))
                .withCallback((target, message) -> relayMessage2(target, message))
                .start();
    }

    /**
     * Creates the PayManager once; from then on it also receives activity results in
     * handleActivityResult.
     */
    private void initShareHelper() {
        if (shareHelper == null) {
            shareHelper = new PayManager(hostActivity);
        }
    }

    /**
     * Joins the ids with InfoCache.joinFields and sends the result to notify_get_buy_song; a null
     * or empty array, or an empty join, sends nothing.
     */
    private void notifyBuySongs(String[] songs) {
        if (songs == null || songs.length <= 0) {
            return;
        }

        String ids = InfoCache.getInstance().joinFields(songs);
        if (ids != null && ids.length() > 0) {
            callJsFunction("notify_get_buy_song", ids);
        }
    }

    // Sends "id:state" pairs, separated by commas, to the page.
    private void notifySongsDownloadInfo(String[] songs) {
        if (songs == null) {
            return;
        }

        String state = "";
        for (int i = 0; i < songs.length; i++) {
            Song entry = DownloadManager.getInstance().findSong(songs[i]);
            // Songs the manager does not know report mapStatus(0), i.e. 1. Example: ids ["a","b"]
            // where only b is known and downloading (state 1) give "a:1,b:3".
            if (entry == null) {
                if (i == 0) {
                    state += songs[i] + ":" + mapStatus(0);
                } else {
                    state += "," + songs[i] + ":" + mapStatus(0);
                }
                continue;
            }

            int downloadState = entry.getState();
            if (i == 0) {
                state += songs[i] + ":" + mapStatus(downloadState);
            } else {
                state += "," + songs[i] + ":" + mapStatus(downloadState);
            }
        }

        Logger.getInstance().debugLog("*********************songState:" + state);
        callJsFunction("notify_songs_dl_info", state);
    }

    /**
     * Runs an account action when a user is signed in, otherwise parks it for after login: 1
     * follow, 2 cancel follow, 4 add favorite, 5 cancel favorite. The codes match onResumeView's
     * switch, which replays them.
     */
    private void routeAction(int action, String argument) {
        String userId = UserSession.getInstance().getUserId();
        switch(action) {
            case 1:
                if (userId != null && userId.length() > 0) {
                    runAsyncChain(argument);
                } else {
                    requestLogin(action, argument);
                }
                break;
            case 2:
                if (userId != null && userId.length() > 0) {
                    postCallbackA(argument);
                } else {
                    requestLogin(action, argument);
                }
                break;
            case 4:
                if (userId != null && userId.length() > 0) {
                    postCallbackB(argument);
                } else {
                    requestLogin(action, argument);
                }
                break;
            case 5:
                if (userId != null && userId.length() > 0) {
                    runAsyncSongAction(argument);
                } else {
                    requestLogin(action, argument);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Navigation codes from handleOrders: 7 follows, 8 fans, 9 and 10 song lists of types 2 and 1,
     * each parsing param1 as "key=value"; 11 and 12 open the user space with param1 as given.
     */
    private void routeNavigation(int target, String param1, String param2) {
        switch(target) {
            case 7:
                openAttentionList(param1, param2);
                break;
            case 8:
                openFansList(param1, param2);
                break;
            case 9:
                openSongBangType2(param1, param2);
                break;
            case 10:
                openSongBangType1(param1, param2);
                break;
            case 11:
                UserSpaceInfoActivity.launch(hostActivity, param1);
                break;
            case 12:
                UserSpaceInfoActivity.launch(hostActivity, param1);
                break;
            default:
                break;
        }
    }

    private ArrayList<MenuItem> buildWaitMenu() {
        ArrayList<MenuItem> menuList = new ArrayList<>();
        String[] labels = AppUtils.getStringArray2(R.array.webview_options_menu_wait);

        for (int i = 0; i < labels.length; i++) {
            menuList.add(new MenuItem(i, labels[i]));
        }

        return menuList;
    }

    /**
     * Share helper created on first use with the host activity and reused afterwards.
     */
    private WeChatShare getDialogHelper() {
        if (dialogHelper == null) {
            dialogHelper = new WeChatShare(hostActivity);
        }

        return dialogHelper;
    }

    /**
     * A fresh two-item menu on each call; the bottom sheet is built at selection time and sends
     * "1" for item 1 or "2" for item 2.
     */
    private void showShareMenu(final String title, final String url) {
        appInfoHolder = new ActionMenu(
                hostActivity,
                new ItemSelectListener() {
                    @Override
                    public void onItemSelected(int index) {
                        currentSender = new BottomSheet(hostActivity, title, url);
                        if (index == 1) {
                            currentSender.send("1");
                        } else if (index == 2) {
                            currentSender.send("2");
                        }
                    }
                });

        ArrayList<MenuItem> menuList = new ArrayList<>();
        menuList.add(new MenuItem(1, "发送给朋友"));
        menuList.add(new MenuItem(2, "分享到朋友圈"));
        appInfoHolder.setItems(menuList);
        appInfoHolder.show();
    }

    /**
     * Play from the wait menu: a running download whose current song is in state 1 is first
     * reported to the page as waiting (4); then this song is reported as downloading (3) and
     * handed to the manager.
     */
    private void showSongAndPlay(Song song) {
        if (DownloadManager.getInstance().downloading) {
            String num = DownloadManager.getInstance().getCurrentSongId();
            if (num != null && num.trim().length() > 0) {
                int state = DownloadManager.getInstance().getSongState(num);
                if (state == 1) {
                    notifySongDownload(num, 4);
                }
            }
        }

        notifySongDownload(song.getId(), 3);
        DownloadManager.getInstance().play(song);
    }

    /**
     * Parses the save-sign reply: "o" code, "m" message, "w" template, "r" minutes, "u" URL and
     * "b" read as text. Absent or null keys keep the defaults; blank input or malformed JSON
     * returns null.
     */
    public static SignListResult parseBasicInfo(String jsonText) {
        if (jsonText != null && jsonText.trim().length() > 0) {
            try {
                JSONObject obj = new JSONObject(jsonText);

                SignListResult result = new SignListResult();
                if (!obj.isNull("o")) {
                    result.code = obj.optInt("o");
                }

                if (!obj.isNull("m")) {
                    result.message = obj.optString("m");
                }

                if (!obj.isNull("w")) {
                    result.template = obj.optString("w");
                }

                if (!obj.isNull("r")) {
                    result.advanceMinutes = obj.optInt("r");
                }

                if (!obj.isNull("u")) {
                    result.signUrl = obj.optString("u");
                }

                if (!obj.isNull("b")) {
                    result.timeList = obj.optString("b");
                }

                return result;
            } catch (JSONException e) {
            }
        }

        return null;
    }

    /**
     * Turns background results into UI: 1 to 5 come from follow, 6 is the generic error, 7 and 8
     * from cancel follow, 9 to 11 from add favorite, 12 and 13 from cancel favorite, 14 and 15
     * from the recording fetch, 18 from payment, 19 to 22 from the coin exchange, and 23 asks for
     * login. The -1000 start value and unlisted codes do nothing.
     */
    private void handleMessage7(Message message) {
        if (message == null) {
            return;
        }

        switch(message.what) {
            case 1:
                callJsNoArgs("notify_ships");
                break;
            case 2:
                // Cases 2 to 5 show the server text from obj, or a stock text when it is null or
                // blank.
                String attentFailMessage = (String) message.obj;
                if (attentFailMessage == null || attentFailMessage.trim().length() == 0) {
                    attentFailMessage = "关注失败";
                }
                showErrorMessage(attentFailMessage);
                break;
            case 3:
                String atten_other = (String) message.obj;
                if (atten_other == null || atten_other.trim().length() == 0) {
                    atten_other = "您已经关注了，不能重复哦!";
                }

                showErrorMessage(atten_other);
                // An already-followed answer still refreshes the page's follow state.
                callJsNoArgs("notify_ships");
                break;
            case 4:
                String max_atten = (String) message.obj;
                if (max_atten == null || max_atten.trim().length() == 0) {
                    max_atten = "关注人数已达上限!";
                }
                showErrorMessage(max_atten);
                break;
            case 5:
                String no_set = (String) message.obj;
                if (no_set == null || no_set.trim().length() == 0) {
                    no_set = "根据对方设置，您不能进行该操作!";
                }
                showErrorMessage(no_set);
                break;
            case 6:
                Object entry = message.obj;
                String rrResponseEx = null;
                if (entry != null
                        && entry instanceof String) {
                    rrResponseEx = (String) entry;
                }

                if (rrResponseEx == null || rrResponseEx.trim().length() == 0) {
                    rrResponseEx = "很遗憾,出了点小问题,请重试!";
                }
                showErrorMessage(rrResponseEx);
                break;
            case 7:
                showErrorMessage(AppUtils.getStringRes(R.string.cancel_attent_fail));
                break;
            case 8:
                callJsNoArgs("notify_destory_ships");
                break;
            case 9:
                Object favAddEntry = message.obj;
                String addFavHint = null;

                if (favAddEntry != null
                        && favAddEntry instanceof String) {
                    addFavHint = (String) favAddEntry;
                }

                // The success toast appears only for non-empty text; the page's favorite state is
                // refreshed either way.
                if (addFavHint != null) {
                    if (addFavHint.length() > 0) {
                        MessageHelper.showSuccessToast(addFavHint);
                    }
                }

                callJsNoArgs("notify_favorites");
                break;
            case 10:
                Object dtEntry = message.obj;
                String menuOperatFailMsg = null;

                if (dtEntry != null
                        && dtEntry instanceof String) {
                    menuOperatFailMsg = (String) dtEntry;
                }

                if (menuOperatFailMsg == null || menuOperatFailMsg.length() <= 0) {
                    menuOperatFailMsg = AppUtils.getStringRes(R.string.favorite_Fail);
                }

                showErrorMessage(menuOperatFailMsg);
                break;
            case 11:
                Object foEntry = message.obj;
                String errorString3 = foEntry instanceof String ? (String) foEntry : null;

                if (errorString3 == null || errorString3.length() <= 0) {
                    errorString3 = AppUtils.getStringRes(R.string.favorited);
                }

                showErrorMessage(errorString3);

                callJsNoArgs("notify_favorites");
                break;
            case 12:
                callJsNoArgs("notify_destory_favorites");
                break;
            case 13:
                showErrorMessage(AppUtils.getStringRes(R.string.sorry_del_favorite_fail));
                break;
            case 14:
                if (adHelper == null) {
                    adHelper = new ShareManager(hostActivity);
                }

                // obj is the BridgeRequest that buildRecMp3Message filled with the result data.
                adHelper.shareOnlineSong((BridgeRequest) message.obj);
                break;
            case 15:
                String rec_info = (String) message.obj;
                if (rec_info == null || rec_info.trim().length() == 0) {
                    rec_info = AppUtils.getStringRes(R.string.get_rec_info_fail);
                }

                MessageHelper.showWarningToast(rec_info);
                break;
            case 18:
                String net_data_alt = (String) message.obj;
                if (net_data_alt != null && net_data_alt.trim().length() > 0) {
                    showInfoDialog(net_data_alt);
                } else {
                    showInfoDialog(AppUtils.getStringRes(R.string.buy_diamond_fail));
                }
                break;
            case 19:
                // Stores arg2 then arg1 from the exchange result for the signed-in user before the
                // success dialog.
                MessageManager.getInstance().storeRangeAlt(UserSession.getInstance().getUserId(), message.arg2,
                        message.arg1);
                showInfoDialog(AppUtils.getStringRes(R.string.exch_gold_succ));
                break;
            case 20:
                showInfoDialog(AppUtils.getStringRes(R.string.exch_gold_fail));
                break;
            case 21:
                showInfoDialog(AppUtils.getStringRes(R.string.exch_gold_lack2));
                break;
            case 22:
                showInfoDialog(AppUtils.getStringRes(R.string.net_error));
                break;
            case 23:
                Activity top = ActivityStack.getInstance().getTopActivity();
                // Skipped when the login dialog is already on top; request code 10000 sends its
                // result to that top activity.
                if (top != null && top.getClass() != LoginShowDialogActivity.class) {
                    Intent intent = new Intent(top, LoginShowDialogActivity.class);
                    intent.putExtra("start_activity_state", true);
                    top.startActivityForResult(intent, 10000);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Parses the sign list for getSignList into the same result type as parseBasicInfo, but reads
     * "b" as an array of objects whose "i", "t" and "o" fill each SignItem. An empty array leaves
     * items unset; blank input returns null.
     */
    private SignListResult parseSongDetail(String jsonText) {
        if (jsonText != null && jsonText.trim().length() > 0) {
            SignListResult result = null;
            try {
                JSONObject obj = new JSONObject(jsonText);

                result = new SignListResult();
                if (!obj.isNull("o")) {
                    result.code = obj.optInt("o");
                }

                if (!obj.isNull("m")) {
                    result.message = obj.optString("m");
                }

                if (!obj.isNull("w")) {
                    result.reminderText = obj.optString("w");
                }

                if (!obj.isNull("r")) {
                    result.reminderOffset = obj.optInt("r");
                }

                if (!obj.isNull("u")) {
                    result.jumpUrl = obj.optString("u");
                }

                if (!obj.isNull("b")) {
                    JSONArray jsonList = obj.getJSONArray("b");
                    if (jsonList != null && jsonList.length() > 0) {
                        ArrayList<SignItem> list = new ArrayList<>();

                        for (int i = 0; i < jsonList.length(); i++) {
                            JSONObject item = jsonList.getJSONObject(i);
                            if (item != null) {
                                SignItem sgItem = new SignItem();

                                if (!item.isNull("i")) {
                                    sgItem.id = item.optString("i");
                                }

                                if (!item.isNull("t")) {
                                    sgItem.time = item.optString("t");
                                }

                                if (!item.isNull("o")) {
                                    sgItem.selected = item.optInt("o");
                                }

                                list.add(sgItem);
                            }
                        }

                        result.items = list;
                    }
                }
            } catch (JSONException e) {
            }
            // A parse error after the object was read still yields the fields read so far.
            return result;
        }

        return null;
    }

    /**
     * Static result of the competition-verify order, so shared by every controller; initWebView
     * resets it to false.
     */
    public static boolean sDebugFlag;

    /**
     * Bundle keys that buildSongMessage writes and handleMessage2 reads.
     */
    private static String SING_ID_KEY = "singId";

    private static String MODE_KEY = "mode";

    private static String SONG_KEY = "song";

    // what 0 and 1 hide or show the loading bar; other codes carry a song bundle.
    private void handleMessage2(Message msg) {
        if (msg == null) return;
        int what = msg.what;
        if (what == 0) {
            if (this.bottomBar != null) this.bottomBar.setVisibility(View.GONE);
            return;
        }
        if (what == 1) {
            if (this.bottomBar != null) this.bottomBar.setVisibility(View.VISIBLE);
            return;
        }

        // Without a bundle, mode is 0 and song null, so cases 2 to 5 stop at their "no song"
        // toast.
        Bundle bundle = (Bundle) msg.obj;
        ItemSelectListener listener = null;
        String singId;
        Song song;
        int mode;

        if (bundle != null) {
            mode = bundle.getInt(MODE_KEY);
            singId = bundle.getString(SING_ID_KEY);
            song = (Song) bundle.getSerializable(SONG_KEY);
        } else {
            mode = 0;
            singId = null;
            song = null;
        }

        switch (msg.what) {
            // Source 2 (buy song): status 0 queues the download; 1, 2 and 3 toast downloading,
            // waiting or done.
            case 2:
                if (song == null) {
                    MessageHelper.showWarningToast(ResourceTextHelper.getStringRes(R.string.current_song_no_exit));
                    return;
                }
                switch (song.getDownloadStatus()) {
                    case 0:
                        handleSongDownloadResult(song);
                        break;
                    case 2:
                        MessageHelper.showWarningToast(ResourceTextHelper.getStringRes(R.string.current_song_waiting_dowing));
                        break;
                    case 1:
                        MessageHelper.showWarningToast(ResourceTextHelper.getStringRes(R.string.current_song_dowing));
                        break;
                    case 3:
                        MessageHelper.showWarningToast(ResourceTextHelper.getStringRes(R.string.current_song_down_over));
                        break;
                }
                break;
            // Source 3 only checks that the song exists.
            case 3:
                if (song == null) {
                    MessageHelper.showWarningToast(ResourceTextHelper.getStringRes(R.string.song_info_no_exit));
                    return;
                }
                break;
            // Source 4 (startSongByType), with mode holding the original type. Example:
            // startSongByType(1, id) for a song not held locally fetches it in status 0, toasts
            // that it is not complete, then plays it through playSong. Mode 3 instead opens the
            // download screen for statuses 0 to 2.
            case 4:
                if (song == null) {
                    MessageHelper.showWarningToast(ResourceTextHelper.getStringRes(R.string.song_no_exit));
                    return;
                }
                switch (song.getDownloadStatus()) {
                    case 0:
                    case 1:
                    case 2:
                        if (mode == 3) {
                            launchPriviNixDownload(song);
                        } else {
                            MessageHelper.showWarningToast(ResourceTextHelper.getStringRes(R.string.song_no_down_complete));
                        }
                        break;
                }
                if (mode == 1) {
                    playSong(song, mode);
                }
                break;
            case 5:
                if (song == null) {
                    MessageHelper.showWarningToast(ResourceTextHelper.getStringRes(R.string.song_info_no_exit));
                    return;
                }

                // Source 5 rebuilds handleSongClick's menu from the fetched song and the id
                // carried in the bundle.
                ActionMenu menu = new ActionMenu(this.hostActivity, null);
                switch (song.getDownloadStatus()) {
                    case 0:
                        listener = new ItemSelectListener() {
                            @Override
                            public void onItemSelected(int itemIndex) {
                                if (itemIndex != 0) {
                                    if (itemIndex == 1) {
                                        WebViewController.this.openSongRankPage(singId, song);
                                    }
                                } else {
                                    handleDownloadState(song);
                                }
                            }
                        };
                        menu.setItems(buildNoDownloadMenu());
                        break;
                    case 1:
                        listener = new ItemSelectListener() {
                            @Override
                            public void onItemSelected(int itemIndex) {
                                if (itemIndex != 0) {
                                    if (itemIndex == 1) {
                                        WebViewController.this.openSongRankPage(singId, song);
                                    }
                                } else {
                                    WebViewController.this.startSongDownload(singId);
                                }
                            }
                        };
                        menu.setItems(buildDownloadingMenu());
                        break;
                    case 2:
                        listener = new ItemSelectListener() {
                            @Override
                            public void onItemSelected(int itemIndex) {
                                if (itemIndex != 0) {
                                    if (itemIndex == 1) {
                                        WebViewController.this.startSongDownload(singId);
                                    } else if (itemIndex == 2) {
                                        WebViewController.this.openSongRankPage(singId, song);
                                    }
                                } else {
                                    WebViewController.this.showSongAndPlay(song);
                                }
                            }
                        };
                        menu.setItems(buildWaitMenu());
                        break;
                    case 3:
                        // Here a non-zero source type with original state 0 picks the no-original
                        // menu; both listeners act the same.
                        if (song.getSourceType() != 0 && song.getOriginalState() == 0) {
                            listener = new ItemSelectListener() {
                                @Override
                                public void onItemSelected(int itemIndex) {
                                    if (itemIndex != 0) {
                                        if (itemIndex == 1) {
                                            WebViewController.this.openSongRankPage(singId, song);
                                        }
                                    } else {
                                        WebViewController.this.startSongByType(3, singId);
                                    }
                                }
                            };
                            menu.setItems(buildDownOverNoOrgMenu());
                        } else {
                            listener = new ItemSelectListener() {
                                @Override
                                public void onItemSelected(int itemIndex) {
                                    if (itemIndex != 0) {
                                        if (itemIndex == 1) {
                                            WebViewController.this.openSongRankPage(singId, song);
                                        }
                                    } else {
                                        WebViewController.this.startSongByType(3, singId);
                                    }
                                }
                            };
                            menu.setItems(buildDownOverOrgMenu());
                        }
                        break;
                }
                menu.setListener(listener);
                menu.show();
                break;
            case 6:
                MessageHelper.showWarningToast(ResourceTextHelper.getStringRes(R.string.net_error));
                break;
            case 7:
                MessageHelper.showFailToast(ResourceTextHelper.getStringRes(R.string.get_data_fail));
                break;
            case 8:
                // Source 8, from openSongRankPage, opens the rank page with the fetched song's
                // rank info.
                SongRankActivity.launch(this.hostActivity, singId, song, song.getRankInfo());
                break;
            case 23:
                MessageHelper.showWarningToast(ResourceTextHelper.getStringRes(R.string.song_del));
                break;
            case 24:
                MessageHelper.showWarningToast(ResourceTextHelper.getStringRes(R.string.down_copyright_fail));
                break;
        }
    }

    /**
     * Plays a song for the page: if the dialog's canDownload check fails, the local copy is
     * cancelled instead. A downloaded source-type-1 song opens PlayActivity, a cached
     * source-type-2 song opens the online player by its record id, and anything else starts a
     * download and shows the dialog.
     */
    private void playSong(Song song, int mode) {
        if (this.appEventListener == null) {
            this.appEventListener = new ChorusDownloadDialog(hostActivity);
        }

        if (song == null) return;

        if (!this.appEventListener.canDownload(song.getSongId(), song.getSongType())) {
            cancelLocalSong(song.toLocalSong());
            return;
        }

        if (song.getSourceType() == 1 && appEventListener.isSongDownloaded(song.getSongId())) {
            PlayActivity.startPlayActivity(hostActivity, song.getPlayInfo(), null, mode);
        } else if (song.getSourceType() == 2 && appEventListener.hasCachedFile(song.getSongId())) {
            String recordId = AnalyticsInit.getInstance().getUrl(song.getSongId());
            OnlinePlayerActivity.startWithRecId(hostActivity, recordId, false);
        } else {
            appEventListener.startDownload(song.toLocalSong());
            appEventListener.show();
        }
    }

    /**
     * Prepares the WebView and runs from the WebView-taking constructors. Per-page flags are reset
     * first, and a buy-diamond start URL prepares the PayManager even when no WebView was given.
     */
    private void initWebView() {
        sDebugFlag = false;
        isSilent = false;
        backCloseShown = true;
        pendingAction = 0;

        if (this.baseUrl2 != null && baseUrl2.contains("android_buy_diamond")) {
            initShareHelper();
        }

        if (webView == null) return;

        // Registers under the same name as the public KuroWebViewReloadEvent method; onDestroyView
        // unregisters it.
        EventBus.getInstance().register(this, "KuroWebViewReloadEvent", "KuroWebViewReloadEvent");
        webView.setBackgroundColor(Color.parseColor("#ffffff"));
        // Clears the WebView cache, disk files included, at every setup.
        webView.clearCache(true);

        // On a second setup the old "HTMLOUT" binding is removed before the same bridge is added
        // again.
        if (jsBridge != null) {
            webView.removeJavascriptInterface("HTMLOUT");
        } else {
            jsBridge = new JavaScriptBridge();
        }
        webView.addJavascriptInterface(jsBridge, "HTMLOUT");

        configureWebSettings();
        // Must come after configureWebSettings, which installs a plain WebChromeClient; this call
        // replaces it so the full-screen and file-chooser handling apply.
        webView.setWebChromeClient(chromeClient);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                Logger.getInstance().debugLog("onLoadResource url:" + url);
                super.onLoadResource(view, url);

                // Page type 13 gets no youngster-mode notice; other pages get
                // notify_client_mode("1") for every non-image resource while that preference is
                // on.
                if (pageType == 13) return;

                if (url != null && !url.contains(".png") && !url.contains(".jpg")) {
                    boolean youngstersMode = Prefs.getBoolean("YOUNGSTERS_MODE_STATUS", false);
                    if (youngstersMode) {
                        callJsFunction("notify_client_mode", "1");
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Logger.getInstance().debugLog("onPageFinished url:" + url);

                // Elapsed time since onPageStarted, logged with status 200 before the entry is
                // removed.
                if (numericValues.get(url) != null) {
                    double startTime = numericValues.get(url);
                    double endTime = System.currentTimeMillis();
                    HttpLowIntervalMonitor.Companion.getInstance().logDuration(url, endTime - startTime, 200);
                    numericValues.remove(url);
                }

                if (bottomBar != null) bottomBar.setVisibility(View.GONE);

                // Reports the start URL from the constructor, not the URL that finished loading.
                if (buttonCallback != null) buttonCallback.onFinished(baseUrl2);

                updateTitle(view);

                // Page type 5 runs gotoPlay on Wi-Fi or NonWifi_alert otherwise, three seconds
                // after load; the try/catch in the script keeps a missing function from raising an
                // error in the page. If the view is gone by then, the script only goes out on
                // EventBus.
                if (pageType == 5) {
                    HeroApplication.postToMainThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (webView != null) {
                                if (NetworkUtils.isWifiConnected()) {
                                    executeJs("javascript:try{gotoPlay();}catch(e){}");
                                } else {
                                    executeJs("javascript:try{NonWifi_alert();}catch(e){}");
                                }
                            } else {
                                if (NetworkUtils.isWifiConnected()) {
                                    EventBus.getInstance().post("KuroWebViewJSFuncationNotification",
                                            "javascript:try{gotoPlay();}catch(e){}");
                                } else {
                                    EventBus.getInstance().post("KuroWebViewJSFuncationNotification",
                                            "javascript:try{NonWifi_alert();}catch(e){}");
                                }
                            }
                        }
                    }, 3000L);
                }

                super.onPageFinished(view, url);

                // Type 13 pages skip the probes. Each probe below answers through
                // JavaScriptBridge, which raises the matching buttonCallback signal; the
                // buy-record probe runs only when DeviceInfo.isGoogleChannel() holds, and
                // close_slide is no longer probed once autoPlay is set.
                if (pageType == 13) return;

                checkJsFunctionExists("back_close");
                if (DeviceInfo.isGoogleChannel()) {
                    checkJsFunctionExists("show_buy_record_btn");
                }
                checkJsFunctionExists("show_car_shop");
                checkJsFunctionExists("show_search_car_btn");
                checkJsFunctionExists("show_car_info_btn");
                checkJsFunctionExists("show_help_btn");
                if (!autoPlay) checkJsFunctionExists("close_slide");
                checkJsFunctionExists("show_attention_btn");
                checkJsFunctionExists("show_rule_btn");
                checkJsFunctionExists("is_support_hardwareaccelerate");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger.getInstance().debugLog("onPageStarted url:" + url);
                // Start time read back by onPageFinished or onReceivedError.
                numericValues.put(url, (double) System.currentTimeMillis());

                if (bottomBar != null) bottomBar.setVisibility(View.VISIBLE);
                if (buttonCallback != null) buttonCallback.onStarted(baseUrl2);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
                Logger.getInstance().debugLog("onReceivedError url:" + failingUrl +
                        ",description:" + description + ",errorCode:" + errorCode);

                if (numericValues.get(failingUrl) != null) {
                    double startTime = numericValues.get(failingUrl);
                    double endTime = System.currentTimeMillis();
                    HttpLowIntervalMonitor.Companion.getInstance().logDuration(failingUrl, endTime - startTime, errorCode);
                    numericValues.remove(failingUrl);
                }

                if (bottomBar != null) bottomBar.setVisibility(View.GONE);

                // Page type 5 keeps its title and header after an error.
                if (pageType == 5) return;

                // Freezes the subtitle and shows only the title; a MainActivity host also gets
                // onError(6).
                isSilent = true;
                showTitleOnly();

                if (hostActivity != null && hostActivity instanceof MainActivity && buttonCallback != null) {
                    buttonCallback.onError(6, null);
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view,
                    WebResourceRequest request) {
                // On API 21 and above the local jQuery copy comes first unless the page type is
                // 13; UrlCacheManager then answers every URL, and a null from it lets the WebView
                // use the network.
                if (pageType != 13 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Logger.kLog("shouldInterceptRequest reqUrl:" +
                            request.getUrl().toString());
                    String url = request.getUrl().toString();
                    WebResourceResponse response = interceptJsRequest(url);
                    if (response != null) return response;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    String url = request.getUrl().toString();
                    return UrlCacheManager.Factory.getInstance().interceptRequest(url);
                }
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request,
                    WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Older string-only hook, with the same order of checks.
                Logger.kLog("shouldInterceptRequest url:" + url);
                if (pageType != 13) {
                    WebResourceResponse response = interceptJsRequest(url);
                    if (response != null) return response;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    return UrlCacheManager.Factory.getInstance().interceptRequest(url);
                }
                return super.shouldInterceptRequest(view, url);
            }

            // Proceeds only when the certificate passes the app's own check.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if ((error.getPrimaryError() == SslError.SSL_EXPIRED ||
                        error.getPrimaryError() == SslError.SSL_IDMISMATCH ||
                        error.getPrimaryError() == SslError.SSL_INVALID ||
                        error.getPrimaryError() == SslError.SSL_DATE_INVALID ||
                        error.getPrimaryError() == SslError.SSL_UNTRUSTED) &&
                        HttpClientUtil.isCertificateTrusted(error.getCertificate())) {
                    handler.proceed();
                } else {
                    handler.cancel();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.kLog("shouldOverrideUrlLoading url:" + url);
                if (url == null) return false;

                String decodedUrl;
                try {
                    // Decoded with the platform default charset; malformed escapes leave the URL
                    // as it came.
                    decodedUrl = URLDecoder.decode(url);
                } catch (IllegalArgumentException e) {
                    decodedUrl = url;
                }
                if (currentUrl2 == null) currentUrl2 = "";

                // Right after goBack stores a matching URL, the next navigation is consumed; it
                // triggers another goBack only if it matches as well.
                if (currentUrl2.length() > 0 && ClipboardUtils.matches(currentUrl2)) {
                    currentUrl2 = null;
                    if (ClipboardUtils.matches(decodedUrl)) {
                        goBack();
                    }
                    return true;
                }

                // Only navigations that fail the match count toward goBack's history limit.
                if (!ClipboardUtils.matches(decodedUrl)) {
                    loadProgress++;
                }

                // A URL starting with "tel" opens the dialer with the text after those three
                // letters.
                if (decodedUrl != null && "tel".equals(decodedUrl.substring(0, 3))) {
                    hostActivity.startActivity(new Intent("android.intent.action.DIAL",
                            Uri.parse("tel:" + decodedUrl.substring(3, decodedUrl.length()))));
                    return true;
                }

                // Orders get the raw URL and no data; handled ones are consumed here.
                if (handleOrders(url, null)) {
                    Logger.getInstance().debugLog("*********************handler cmd ");
                    return true;
                }

                // Non-http schemes return false so the WebView handles them; http and https load
                // in this same view.
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    return false;
                }

                Logger.getInstance().debugLog("shouldOverrideUrlLoading url2:" + url);
                view.loadUrl(url);
                return true;
            }
        });

        // Downloads leave the WebView for an external viewer.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimeType,
                contentLength) -> openUrlInBrowser(url, userAgent, contentDisposition, mimeType, contentLength));
    }

	private final String eventKey = "notice_ad_time_info";

	/**
	 * Cancel-follow action: buildCancelAttentionMessage runs through createMessage off the UI
	 * thread, then handleMessage7 shows the result.
	 */
	private void postCallbackA(String id) {
		WeakAsyncTask.Builder<WebViewController, Message> task = WeakAsyncTask.Companion.<WebViewController, Message>runAsync(this);
		task.withPreExecute((TaskCallback<WebViewController>) controller -> showTaskProgress(task, controller))
				.withAsyncExec(manager -> createMessage(id, manager))
				.withCallback((manager, message) -> onDismissedMessageB(manager, message))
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

			// Registers the memberless EmptyHolder under the JS name "webView".
			webView.addJavascriptInterface(new EmptyHolder(), "webView");
			// Placeholder client; initWebView replaces it with chromeClient right after this
			// method returns.
			webView.setWebChromeClient(new WebChromeClient());
			// 支持多窗口
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			webSettings.setUseWideViewPort(true);
			if (DeviceInfo.getSdkVersion() >= 7) {
				// 支持内容重新布局
				webSettings.setLoadWithOverviewMode(true);
			}
			webSettings.setSavePassword(false);
			// 混合内容按浏览器兼容模式处理（https 页面不加载 http 脚本）
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			}
		}
	}

	/**
	 * Add-favorite action: buildFavoriteMessage runs through createPrivateMessage off the UI
	 * thread, then handleMessage7 shows the result.
	 */
	private void postCallbackB(String id) {
		WeakAsyncTask.Builder<WebViewController, Message> task = WeakAsyncTask.Companion.<WebViewController, Message>runAsync(this);
		task.withPreExecute((TaskCallback<WebViewController>) controller -> showTaskProgress(task, controller))
				.withAsyncExec(manager -> createPrivateMessage(id, manager))
				.withCallback((manager, message) -> dismissProgressAndHandle(manager, message))
				.start();
	}

    // 0: the page's audio started playing, so the wait ends.
    private void handleMainMessage(Message msg) {
        if (msg.what == 0) {
            MessageHelper.dismissProgress();
        }
    }

    // 18: a message for the page, run in it as script.
    private void handleJsMessage(Message msg) {
        if (msg.what == 18 && msg.obj instanceof String) {
            NotificationCenter.getInstance().post("KuroWebViewJSFuncationNotification", (String) msg.obj);
            executeJs((String) msg.obj);
        }
    }

	/**
	 * Needs a view with a context and a non-null script; posting to the view runs the script on
	 * its thread even when called from a worker.
	 */
	private void executeJs(String s) {
		if (null != webView && s != null && webView.getContext() != null) {
			Logger.getInstance().debugLog("*******************js info:" + s);
			webView.post(() -> runJavaScript(s));
		}
	}

	// 金额按100倍换算后与参数拼接发起支付
	private void startPayment(int amount, String itemId, String extra) {
		// Example: amount 6 with item "u1" and extra "m" gives a total of 600 and "u1|600|m". The
		// product is an int, so an amount above 21,474,836 overflows.
		int total = amount * 100;
		String payInfo = itemId + "|" + total + "|" + extra;
		PaymentManager2.getInstance().payDiamond(hostActivity, payInfo, total, this);
	}

	/**
	 * Starts PlayActivity from a challenge order of at least six fields: [1] "k=songId" finds the
	 * local song, [2] "k=mode" gives the int mode, [3] and [4] pass as given, and [5] "k=value" is
	 * decoded by ByteUtil.decode. Any exception, including one from a song id with no local match,
	 * is printed and gives false, which handleOrders returns to its caller.
	 */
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

	/**
	 * Calls page function s with s2 as one string argument; JSONObject.quote escapes it into a JS
	 * literal, and a null s2 arrives as the text "null". Example: ("notify_user", "7") runs
	 * javascript:notify_user("7"). The script is posted to EventBus and, when a view exists, run
	 * through executeJs.
	 */
	public void callJsFunction(final String s, String s2) {
		String jsExecuteMethod = "javascript:" + s + "(" + JSONObject.quote(String.valueOf(s2)) + ")";

		if (!jsExecuteMethod.isEmpty() && jsExecuteMethod.length() > 0) {
			Logger.kLog("jsExecuteMethod:" + jsExecuteMethod);
			EventBus.getInstance().post("KuroWebViewJSFuncationNotification", jsExecuteMethod);
		}

		if (webView != null) {
			executeJs(jsExecuteMethod);
		}
	}

	/**
	 * Same quoting with two arguments, but nothing is posted to EventBus.
	 */
	public void callJsFunctionWithTwoArgs(String s, String s2, String s3) {
		String jsExecuteMethod = "javascript:" + s + "(" + JSONObject.quote(String.valueOf(s2)) + "," + JSONObject.quote(String.valueOf(s3)) + ")";
		if (webView != null) {
			executeJs(jsExecuteMethod);
		}
	}

	/**
	 * Runs s() with no arguments, posting the script to EventBus as callJsFunction does.
	 */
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

	/**
	 * True only when the view has history and goBack agrees to step back.
	 */
	public boolean canGoBackInWeb() {
		if (null != webView && webView.canGoBack()) {
			return goBack();
		} else {
			return false;
		}
	}

	/**
	 * A null or empty name counts as not installed; otherwise a NameNotFoundException means the
	 * package is absent.
	 */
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

	/**
	 * Asks whether page function s exists; the check runs on the main thread and its answer
	 * reaches JavaScriptBridge's true or false callback.
	 */
	public void checkJsFunctionExists(final String s) {
		if (webView != null && webView.getContext() != null) {
			Logger.getInstance().debugLog("*********************JsFunctionExist :" + s);
			HeroApplication.postToMainThread(() -> checkJsFunction(s));
		}
	}

	/**
	 * Follow request for the signed-in user, run off the UI thread by runAsyncChain. A null result
	 * gives 2 and code 0 gives 1. Other codes go to SessionManager first; if it handles them the
	 * message stays -1000, otherwise obj carries the reply data and -1, 1, 2, 3, 4 give 6, 2, 3,
	 * 4, 5.
	 */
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

	/**
	 * Cancel-favorite request, run off the UI thread by runAsyncSongAction. The reply must parse
	 * as an int: -1 gives 6, 0 gives 12, 1 gives 13, and others leave -1000.
	 */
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

	/**
	 * Fetches song details for runSongOperation. A song in state 0 or 2 returns errorCode as what,
	 * with a bundle of the id, the mode (position) and the song; state 1 gives 23, state 3 gives
	 * 24, any other state or no song gives 7. A network exception gives 6, a data exception 7.
	 */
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
		// Player started: mainHandler's what 0 closes the progress dialog; nothing happens before
		// a player exists.
		if (cacheEntry != null) {
			mainHandler.sendEmptyMessage(0);
			Logger.getInstance().debugLog("*********************start");
		}
	}

	/**
	 * Runs msg in the page as script: what 18 through jsHandler2 reaches handleJsMessage on the
	 * handler's thread.
	 */
	public void onMessage(String msg) {
		Message message = Message.obtain();
		message.what = 18;
		message.obj = msg;
		jsHandler2.sendMessage(message);
	}

	// A failed payment: 18 shows its message, or the generic purchase failure when it has none.
	@Override
	public void showError(String message) {
		Message msg = Message.obtain();
		msg.what = 18;
		msg.obj = message;
		handleMessage7(msg);
	}

	/**
	 * Loads the start URL again.
	 */
	public void reloadUrl() {
		if (webView != null && baseUrl2 != null) {
			webView.loadUrl(baseUrl2);
		}
	}

	/**
	 * Treats the start URL string as HTML markup with no base URL.
	 */
	public void reloadHtmlData() {
		if (webView != null && baseUrl2 != null) {
			webView.loadDataWithBaseURL(null, baseUrl2, "text/html", "utf-8", null);
		}
	}

	/**
	 * Activity results forwarded by the host. Request 1 answers a pending file request: the
	 * single-URI callback first, otherwise the file-chooser callback, each called once and
	 * cleared; a cancel or missing data delivers null.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			if (null != uploadCallback) {
				Uri result = null;
				if (data != null && resultCode == Activity.RESULT_OK) {
					result = data.getData();
				}
				// With OK but no intent, the camera file at cameraFilePath is used when it exists
				// and announced to the media scanner.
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
					// Multi-select items fill the array; a data string, when present, replaces it
					// with that single URI.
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
			ActivityResultDispatcher.getInstance().onActivityResult(requestCode, resultCode, data);
		} else if (requestCode == 1818) {
			// Share result: the page gets notice_share_result(state,
			// "userId|channel|platform|version|SDK|1818|shareType"). Example: user 7 with share
			// type 2 gives a second argument starting "7|" and ending "|1818|2".
			if (data != null) {
				String state = data.getStringExtra("state");
				String shareType = data.getStringExtra("shareType");
				String oSName = String.valueOf(DeviceInfo.getPlatformCode());
				String sdk = DeviceInfo.getVersionName();
				String sysVersion = String.valueOf(Build.VERSION.SDK_INT);
				callJsFunctionWithTwoArgs("notice_share_result", state,
						UserSession.getInstance().getUserId() + "|" + DeviceInfo.getChannelId() + "|" + oSName + "|" + sdk + "|" + sysVersion + "|1818|" + shareType);
			}
		} else {
			// Any other code goes to the share manager and to PayManager when they exist.
			if (null != adHelper) {
				adHelper.handleActivityResult(requestCode, resultCode, data);
			}
			if (null != shareHelper) {
				shareHelper.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * Throws NetworkException when there is no network. Any failure of the post leaves the reply
	 * null, and parseSongDetail then returns null.
	 */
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

	/**
	 * Proxy request from the page: req is JSON whose "a" is the address, "b" and "c" form the
	 * body, and "d" equal to 1 encrypts it. Missing or empty a, b or c does nothing. The reply,
	 * decrypted when encrypted, goes to go_proxy_req_notify; any failure is only printed and the
	 * page hears nothing.
	 */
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

						// v is the time since local midnight of January 1 of this year in
						// hundredths of a second. Example: 5,000 ms after that moment gives v = 50
						// and the body "subject&key=50".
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

	/**
	 * For the host's back handling: true when a full-screen view was showing and has now been
	 * closed.
	 */
	public boolean hideCustomView() {
		if (customViewShowing && chromeClient != null) {
			chromeClient.onHideCustomView();
			return true;
		}
		return false;
	}

	/**
	 * Tears down: the player is released, the reload event unregistered, and the WebView detached
	 * from its parent before it is stopped, stripped of JavaScript and history, and destroyed. The
	 * download listener is cleared last; onResumeView sets it again.
	 */
	public void onDestroyView() {
		Logger.kLog("WebViewManager onDestroy");

		closePlayer();

		if (null != webView) {
			ViewParent parent = webView.getParent();

			EventBus.getInstance().unregister("KuroWebViewReloadEvent", WebViewController.this);
			if (null != parent) {
				((ViewGroup) parent).removeView(webView);
			}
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

		DownloadManager.getInstance().setListener(null);
	}

	/**
	 * Pauses the WebView when there is one.
	 */
	public void onPauseView() {
		if (null != webView) {
			webView.onPause();
		}
	}

	/**
	 * Resumes the view, then replays pendingAction: 1, 2, 4, 5 and 14 run only with a signed-in
	 * user, 13 reports the OAuth account once the dispatcher is authorized, and 15 re-probes the
	 * search button. pendingAction is reset whatever happened.
	 */
	public void onResumeView() {
		Logger.kLog("WebViewManager onResume  offset:" + Clock.getOffset());
		if (null != webView) {
			webView.onResume();
		}

		String uid = UserSession.getInstance().getUserId();

		switch (pendingAction) {
			case 1:
				if (uid != null && uid.length() > 0)
					runAsyncChain(lastJs);
				break;
			case 2:
				if (uid != null && uid.length() > 0)
					postCallbackA(lastJs);
				break;
			case 4:
				if (uid != null && uid.length() > 0)
					postCallbackB(lastJs);
				break;
			case 5:
				if (uid != null && uid.length() > 0)
					runAsyncSongAction(lastJs);
				break;
			case 15:
				handleSearchCar();
				break;
			case 13:
				if (ActivityResultDispatcher.getInstance().isAuthorized()) {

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

		// Shows the payment verify dialog when an order is ready, and rejoins the download
		// listener that onDestroyView clears.
		if (PaymentManager2.getInstance().isOrderReady()) {
			PaymentManager2.getInstance().showVerifyDialog();
		}
		DownloadManager.getInstance().setListener(WebViewController.this);

		if (adHelper != null)
			adHelper.resumePendingShare();

		Logger.kLog("WebViewManager onResume  end:" + Clock.getOffset());
	}

	/**
	 * Page type 5 never goes back. Otherwise the URL before stepping back is kept in currentUrl2
	 * for shouldOverrideUrlLoading, and the step needs loadProgress above 1.
	 */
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

	/**
	 * Opens a fixed detail screen of an external shop app when its package is installed, otherwise
	 * the in-app browse screen; returns false in both cases.
	 */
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

    public interface PageCallback {
        void onRefresh();
        void onClose();
    }

    private final int opAddAttention = 1;

    private final int opCancelAttention = 2;

    private final int opPlayAllRec = 3;

    private final int opAddFavorite = 4;

    private final int opCancelFavorite = 5;

    private final int opCloseWeb = 6;

    private final int opAttentionList = 7;

    private final int opFansList = 8;

    private final int opRecorderList = 9;

    private final int opFavoritesList = 10;

    private final int opUserDynamicPage = 11;

    private final int opShareList = 12;

    private final int opRecordMenu = 13;

    private final int opLogin = 14;

    private EventSubscriber eventSubscriber;

    private WebDialog webDialog;

    private final int opPlayRecommend = 15;

    private final int opShowRank = 16;

    private final int opBuySong = 17;

    private final int opDownloadSong = 18;

    private final int opBuyDiamond = 19;

    private final int opExchangeCoin = 20;

    private final int opShareWeixin = 21;

    private final int opShowMenu = 22;

    private final int opLongTouch = 23;

    private final String jsNotifyOauth = "notify_oauth";

    private final String jsNotifyAjaxContent = "notify_ajax_content";

    private final String jsNotifySimType = "notify_sim_type";

    private final String jsNotifyDeviceInfo = "notify_device_info";

    private final String jsNotifyCreatePlayer = "notify_create_player";

    private final String jsNotifyClientInfo = "notify_client_info";

    private final String jsNotifySongDownload = "notify_song_dl_info";

    private String currentTitle;

    private ConfigLoader configLoader;

    private SongDownloader songDownloader;

    private String[] downloadSongIds;

    /**
     * Parses an order sent by a web page and runs the matching native action.
     * Orders may carry pipe-delimited parameters.
     *
     * @return true if the order was handled natively
     */
    /**
     * Runs url as a native order when it is one, and otherwise opens it in the browse screen.
     */
    public void openUrl(String url, String data) {
        // A null URL or host, or a URL handled as an order, ends here.
        if (url == null || hostActivity == null || handleOrders(url, data)) {
            return;
        }
        Intent intent = new Intent(hostActivity, WebViewOfBrowseActivity.class);
        intent.putExtra("key_url", url);
        intent.putExtra("key_ui_type", 0);
        hostActivity.startActivity(intent);
    }

    public boolean handleOrders(String url, String data) {
        // Returns true when the URL was an order and is consumed; false tells the caller to load
        // or open it as a page.
        Logger.kLog("handleOrders    order    " + data + "  url  " + url);
        if (url == null) {
            return false;
        }

        String userId = UserSession.getInstance().getUserId();
        // The export-history order is matched against data rather than the URL, and before the
        // page-type check.
        if (WebOrders.get("WEB_ORDER_EXPORT_HISTORY").equals(data)) {
            WebViewOfBrowseActivity.openWebView(hostActivity, url, 16);
            return true;
        }

        // Page type 13 handles no other order.
        if (pageType == 13) {
            return false;
        }

        if (handleSlideScheme(url)) {
            return true;
        }

        // Decoded as UTF-8; malformed escapes keep the raw URL.
        String urlStr = null;
        try {
            urlStr = URLDecoder.decode(url, "utf-8");
        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            urlStr = URLDecoder.decode(url);
        }catch (IllegalArgumentException e) {
            urlStr = url;
        }

        // One trailing slash is dropped as long as something remains.
        if(urlStr != null && urlStr.endsWith("/") && urlStr.length()>1) {
            urlStr = urlStr.substring(0, urlStr.length() -1);
        }
        String order = null;
        String[] pems = null;

        // order is the text before the first "|" minus a trailing slash, and pems the full split;
        // with no "|", order is the whole string and pems stays null. Example: "OPEN_X/|a=1|b"
        // gives order "OPEN_X" and pems ["OPEN_X/","a=1","b"]. Several orders below read pems from
        // this split only.
        if (urlStr.indexOf("|") != -1) {
            pems = urlStr.split("\\|");
            if(pems !=null && pems.length>0) {
                order = pems[0];
                if(order !=null && order.endsWith("/")) {
                    order= order.substring(0,order.length()-1);
                }
            }
        }else {
            order = urlStr;
        }

        // The app-download link opens in an external viewer.
        if(UrlConfig.getUrlForPath(ApiEndpoint.APP_DOWNLOAD_LINK).equals(order)) {
            Uri uri = Uri.parse(urlStr);
            Intent intent = new Intent(Intent.ACTION_VIEW ,uri);
            hostActivity.startActivity(intent);
            return true;
        }

        // Matched with contains, so any order containing the reload name fires the reload event.
        if (order.contains(WebOrders.get("WEB_ORDER_RELOAD_WEBINFO"))) {
            EventBus.getInstance().post("KuroWebViewReloadEvent", null);
            return true;
        }

        if (WebOrders.get("WEB_ORDER_KROOM_ANIM_SETTING").equals(order)) {
            Intent intent = new Intent(hostActivity, LiveRoomAnimationSettingActivity.class);
            hostActivity.startActivity(intent);
            return true;
        }
        if (WebOrders.get("ORDER_SHOW_ACCOUNTBIND").equals(order)) {
            // 账号绑定
            if (ActivityStack.getInstance().getTopActivity().getClass() == AccountSafeAndBindingActivity.class) {
                // Already on the account screen, so nothing more opens.
                return true;
            }
            if (hostActivity!=null) {
                Intent intent = new Intent(hostActivity, AccountSafeAndBindingActivity.class);
                hostActivity.startActivity(intent);

            }
            return true;
        }
        if (WebOrders.get("WEB_ORDER_LOGON").equals(order)) { //登录成功
            // Only when the session reports a login: the gift file is cleared and the user loaded
            // with the id read on entry.
            boolean is = UserSession.getInstance().isLogin();
            if(is){
                DataCache.instance.deleteGiftFile();
                UserSession.getInstance().setLoginState(true);
                UserSession.getInstance().loadUserInfo(userId);
            }
            return true;

        }
        else if (WebOrders.get("WEB_ORDER_OPEN").equals(order)) { // 一般打开网页
            // Field 1 is the page to open in the browse screen.
            jsArgs = splitArgs(urlStr);
            if(jsArgs ==null || jsArgs.length<2) return true;

            Intent intent = new Intent(hostActivity, WebViewOfBrowseActivity.class);
            intent.putExtra("key_url", jsArgs[1]);
            intent.putExtra("key_ui_type", 0);
            hostActivity.startActivity(intent);
            return true;
        }
        else if (WebOrders.get("WEB_ORDER_CLOSE").equals(order)){ // 关闭网页
            // In MainActivity the close becomes buttonCallback.onError(6); other hosts finish.
            if (hostActivity != null) {
                if (hostActivity instanceof MainActivity) {
                    if (buttonCallback != null) {
                        buttonCallback.onError(6, null);
                    }
                }else {
                    hostActivity.finish();
                }
            }
            return true;

        }
        else if (WebOrders.get("WEB_ORDER_ADD_ATTENTION").equals(order)) { // 添加关注
            jsArgs = splitArgs(urlStr);
            if(jsArgs !=null && jsArgs.length>=2) {
                // Field 1 loses its first four characters. Example: "uid=123" gives "123".
                String str = jsArgs[1].substring(Integer.valueOf(4),jsArgs[1].length());
                routeAction(1, str);
            }
            return true;

        }else if (WebOrders.get("WEB_ORDER_CANCEL_ATTENTION").equals(order)) { // 取消关注
            jsArgs = splitArgs(urlStr);
            if(jsArgs !=null && jsArgs.length>=2) {
                String str = jsArgs[1].substring(Integer.valueOf(4),jsArgs[1].length());
                routeAction(2, str);
            }
            return true;
        }
        else if (WebOrders.get("WEB_ORDER_ADD_FAVORITE").equals(order)) { // 添加到收藏夹
            jsArgs = splitArgs(urlStr);
            if(jsArgs !=null && jsArgs.length>=2) {
                // Favorite fields lose three characters. Example: "id=45" gives "45".
                String str = jsArgs[1].substring(Integer.valueOf(3),jsArgs[1].length());
                routeAction(4, str);
            }
            return true;
        }else if (WebOrders.get("WEB_ORDER_CANCEL_FAVORITE").equals(order)) { // 取消收藏
            jsArgs = splitArgs(urlStr);
            if(jsArgs !=null && jsArgs.length>=2) {
                String str = jsArgs[1].substring(Integer.valueOf(3),jsArgs[1].length());
                routeAction(5, str);
            }
            return true;
        }
        else if (WebOrders.get("WEB_ORDER_JUMP_TO_SHARE_PAGE").equals(order)) { // 跳转到分享页面
            // Share page: fields 1 to 5 are "key=value" and URL-decoded; field 4's value may hold
            // one "=" itself, so "t=a=b" gives "a=b". All five values are needed for the type-3
            // BridgeRequest; otherwise a toast appears.
            jsArgs = splitArgs(urlStr);

            if(jsArgs !=null && jsArgs.length >= 6) {
                String[] tmpStr;

                tmpStr = jsArgs[1].split("=");
                if (tmpStr != null && tmpStr.length == 2) {
                    userAgent = URLDecoder.decode(tmpStr[1]);
                }

                tmpStr = jsArgs[2].split("=");
                if (tmpStr != null && tmpStr.length == 2) {
                    cookieValue = URLDecoder.decode(tmpStr[1]);
                }

                tmpStr = jsArgs[3].split("=");
                if (tmpStr != null && tmpStr.length == 2) {
                    pendingUrl = URLDecoder.decode(tmpStr[1]);
                }

                tmpStr = jsArgs[4].split("=");

                if(tmpStr != null && tmpStr.length == 2){
                    messageTag = URLDecoder.decode(tmpStr[1]);
                }else if(tmpStr != null && tmpStr.length >=3){
                    messageTag = URLDecoder.decode(tmpStr[1]+"="+tmpStr[2]);
                }


                tmpStr = jsArgs[5].split("=");
                String requestData = null;
                if(tmpStr != null && tmpStr.length == 2){
                    requestData = URLDecoder.decode(tmpStr[1]);
                }

                if(userAgent!=null && cookieValue!=null && pendingUrl!=null && messageTag!=null && requestData!=null) {
                    BridgeRequest createScheduleCmd = new BridgeRequest(userAgent, 3,pendingUrl,
                            cookieValue, requestData, messageTag, null, userAgent);
                    dispatchBridgeRequest(createScheduleCmd);
                    return true;
                }else {
                    MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.ui_no_complete_waiting));
                    return true;
                }
            }else {
                showParserError();
                return true;
            }
        }
        else if (WebOrders.get("WEB_ORDER_JUMP_TO_ATTENTION_LIST").equals(order)) { // 跳转到关注列表
            jsArgs = splitArgs(urlStr);

            if (jsArgs != null && jsArgs.length >= 3) {
                routeNavigation(7, jsArgs[1], jsArgs[2]);
            }
            return true;
        }
        else if (WebOrders.get("WEB_ORDER_JUMP_TO_FANS_LIST").equals(order)) { // 跳转到粉丝列表
            jsArgs = splitArgs(urlStr);
            if (jsArgs != null && jsArgs.length >= 3) {
                routeNavigation(8, jsArgs[1], jsArgs[2]);
            }
            return true;
        }
        else if (WebOrders.get("WEB_ORDER_JUMP_TO_SHARE_LIST").equals(order)) { // 跳转到分享列表
            // Field 1 goes to the user space screen under navigation code 12.
            pems = urlStr.split("\\|");

            if(pems == null || pems.length < 3) {
                showParserError();
            }else {
                routeNavigation(12,pems[1],pems[2]);
            }
            return true;
        }
        else if (WebOrders.get("WEB_ORDER_JUMP_TO_FAVORITES_LIST").equals(order)) { // 跳转到收藏列表
            jsArgs = splitArgs(urlStr);
            if (jsArgs != null && jsArgs.length >= 3) {
                routeNavigation(10, jsArgs[1], jsArgs[2]);
            }
            return true;
        }
        else if (WebOrders.get("WEB_ORDER_JUMP_TO_RECORDER_LIST").equals(order)) { // 跳转到录音列表
            jsArgs = splitArgs(urlStr);
            if (jsArgs != null && jsArgs.length >= 3) {
                routeNavigation(9, jsArgs[1], jsArgs[2]);
            }
            return true;
        }
        else if (WebOrders.get("WEB_ORDER_OPEN_LOGIN_INTERFACE").equals(order)) { // 打开登录界面
            // Code 14 makes onResumeView send notify_user with the new user id.
            requestLogin(14, null);
            Logger.kLog("WebViewManager order -->> Login");
            return true;
        }
        else if (WebOrders.get("WEB_ORDER_GET_CLIENT_INFO").equals(order)) { // 获取客户端信息
            notifyClientInfo();
            return true;
        }
        else if (WebOrders.get("WEB_ORDER_GET_WEIBO_OAUTH_INFO").equals(order)) { // 获取微博授权信息
            // Already authorized: the first stored account value goes to notify_oauth now;
            // otherwise code 13 is parked and onResumeView reports once authorization is done.
            boolean isSinaAuth = ActivityResultDispatcher.getInstance().isAuthorized();
            if (isSinaAuth) {
                String[] info = UserSession.getInstance().queryAccount("DB_SINA_OAUTH_TWO_ACCOUNT_TABLE");
                if (info != null && info[0] != null) {
                    callJsFunction("notify_oauth", info[0]);
                }
            }
            else{
                pendingAction = 13;
                ActivityResultDispatcher.getInstance().authorize(hostActivity, this);
            }
            return true;
        }
        else if (WebOrders.get("WEB_ORDER_COMPETITION_VERIFY_CALLBACK").equals(order)) {
            /*
             * PARAM
             * isSucc web页面验证是否通过,true:success,false:fail
             */
            jsArgs = splitArgs(urlStr);
            if(jsArgs==null || jsArgs.length<2) {
                showParserError();
                return true;
            }
            // Boolean.parseBoolean counts only "true", in any letter case, as success, which
            // finishes the host.
            sDebugFlag = Boolean.parseBoolean(jsArgs[1]);
            if (sDebugFlag) {
                MessageHelper.showSuccessToast(AppUtils.getStringRes(R.string.verify_succ));
                hostActivity.finish();
            }
            else{
                MessageHelper.showFailToast(AppUtils.getStringRes(R.string.verify_fail));
            }
            return true;
        }
        else if (WebOrders.get("WEB_ORDER_OPEN_USER_HOME_PAGE").equals(order)) {
            String[] wegoPems = urlStr != null ? urlStr.split("\\|") : null;
            if(wegoPems !=null && wegoPems.length>=2) {
                Intent intent = new Intent(hostActivity, WebViewOfBrowseActivity.class);
                intent.putExtra("key_url", wegoPems[1]);
                intent.putExtra("key_ui_type", 0);
                hostActivity.startActivity(intent);
            }else {
                showParserError();
            }

            return true;
        }
        else if (WebOrders.get("WEB_ORDER_SHOW_COMPETITION_MENU").equals(order)) {
            String[] wegoPems = urlStr != null ? urlStr.split("\\|") : null;
            if(wegoPems !=null && wegoPems.length>=2) {
                // Field 1 is "key=songId" for handleSongClick.
                String[] value = wegoPems[1].split("=");
                if(value !=null && value.length==2) {
                    handleSongClick(value[1]);
                    return true;
                }else {
                    showParserError();
                    return true;
                }

            }else {
                showParserError();
                return true;
            }


        }
        else if (WebOrders.get("WEB_ORDER_GET_COMPETITION_SONG_DL_INFO").equals(order)) {
            //通知作品下载的信息
            String[] wegoPems = urlStr != null ? urlStr.split("\\|") : null;
            if(wegoPems !=null && wegoPems.length>=2) {
                String[] value = wegoPems[1].split("=");
                if(value !=null && value.length==2) {
                    String songId = value[1];
                    // Comma-separated ids, e.g. "ids=1,2", report each song's download state to
                    // the page.
                    String[] s_ids = songId.split(",");
                    if(s_ids != null && s_ids.length > 0) {
                        notifySongsDownloadInfo(s_ids);
                        return true;
                    }else {
                        showParserError();
                        return true;
                    }

                }else {
                    showParserError();
                    return true;
                }

            }else {
                showParserError();
                return true;
            }


        }
        else if (WebOrders.get("WEB_ORDER_SHOW_WEBVIEW_MODEL_ONE").equals(order)) {
            // 显示新的页面
            String[] wegoPems = urlStr != null ? urlStr.split("\\|") : null;
            String content = null;
            if (wegoPems != null && wegoPems.length >= 2) {
                content = wegoPems[1];
                if(content != null){
                    // Field 1 is decoded by ByteUtil.decodeUrl before opening.
                    content = ByteUtil.decodeUrl(content);
                }
                Intent intent = new Intent(hostActivity, WebViewOfBrowseActivity.class);
                intent.putExtra("key_url", content);
                intent.putExtra("key_ui_type", 0);
                hostActivity.startActivity(intent);
            }else {
                showParserError();
            }
            return true;
        }
        else if (WebOrders.get("WEB_ORDER_SHOW_BROWSER").equals(order) ||
            WebOrders.get("WEB_ORDER_SHOW_BROWSER2").equals(order)) {

            jsArgs = splitArgs(urlStr);

            if (jsArgs != null && jsArgs.length >= 2) {
                // Field 1 opens in an external viewer.
                Uri uri = Uri.parse(jsArgs[1]);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                hostActivity.startActivity(intent);
            }
            return true;
        }
        else if (WebOrders.get("WEB_ORDER_JUMP_TO_USER_DYNAMIC_PAGE").equals(order)) {
            pems = urlStr != null ? urlStr.split("\\|") : null;
            if(pems ==null || pems.length < 2) {
                showParserError();
            }else {
                routeNavigation(11,pems[1],null);
            }

            return true;
        }
        else if (WebOrders.get("WEB_ORDER_DOWNLOAD_SONG").equals(order)) { // 下载歌曲
            pems = urlStr != null ? urlStr.split("\\|") : null;
            if(pems==null || pems.length<2) {
                showParserError();
            }else {
                String[] pems2 = pems[1].split("=");
                if(pems2 ==null || pems2.length != 2) {
                    showParserError();
                }else {
                    // Field 1 "key=songId" must split into exactly two parts.
                    startSongDownload(pems2[1]);
                }
            }
            return true;
        }
        else if (WebOrders.get("WEB_ORDER_GO_LEAD_SONG").equals(order)) { // 推荐歌曲
            pems = urlStr != null ? urlStr.split("\\|") : null;
            if(pems==null || pems.length<2) {
                showParserError();
            }else {
                String[] pems2 = pems[1].split("=");
                if(pems2 ==null || pems2.length != 2) {
                    showParserError();
                }else {
                    // Type 1 plays the song; the recording order below uses type 3 and needs three
                    // fields.
                    startSongByType(1,pems2[1]);
                }
            }

            return true;
        }
        else if (WebOrders.get("WEB_ORDER_GO_REC_SONG").equals(order)) { // 推荐录音
            pems = urlStr != null ? urlStr.split("\\|") : null;
            if(pems==null || pems.length<3) {
                showParserError();
            }else {
                String[] pems2 = pems[1].split("=");
                if(pems2 ==null || pems2.length != 2) {
                    showParserError();
                }else {
                    startSongByType(3,pems2[1]);
                }
            }
            return true;
        }
        else if (WebOrders.get("WEB_ORDER_GO_BANG").equals(order)) { // 查看排行榜
            pems = urlStr != null ? urlStr.split("\\|") : null;
            if(pems==null || pems.length<2) {
                showParserError();
            }else {
                String[] pems2 = pems[1].split("=");
                if(pems2 ==null || pems2.length != 2) {
                    showParserError();
                }else {
                    // A null song makes openSongRankPage fetch it first.
                    openSongRankPage(pems2[1],null);
                }
            }
            return true;
        }
        else if (WebOrders.get("WEB_ORDER_GO_EDIT_USER").equals(order)) { // 编辑人才信息
            if (userId != null && userId.length() > 0) {
                Intent intent = new Intent(hostActivity, TalentPersonalInfoEditActivity.class);
                Bundle b = new Bundle();
                b.putString("loginUserId", userId);
                intent.putExtras(b);
                hostActivity.startActivity(intent);

            } else {
                MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.user_no_login));
            }
            return true;
        }
        else if (WebOrders.get("WEB_ORDER_GO_WEIBO").equals(order)) { // 查看微博页
            pems = urlStr != null ? urlStr.split("\\|") : null;
            if(pems==null || pems.length<2) {
                showParserError();
            }else {
                String[] pems2 = pems[1].split("=");
                if(pems2 ==null || pems2.length != 2) {
                    showParserError();
                }else {

                    // Profile address built from field 1's value and opened in the browse screen.
                    String wbUrl = "http://weibo.com/" + pems2[1];
                    Intent intent = new Intent(hostActivity, WebViewOfBrowseActivity.class);
                    intent.putExtra("key_url", wbUrl);
                    intent.putExtra("key_ui_type", 0);
                    hostActivity.startActivity(intent);

                }
            }
            return true;
        }
        else if (WebOrders.get("WEB_ORDER_BUY_SONG").equals(order)) { // 购买单曲
            pems = urlStr != null ? urlStr.split("\\|") : null;
            if(pems==null || pems.length<3) {
                showParserError();
            }else {
                String[] pems2 = pems[1].split("=");
                if( pems2 ==null || pems2.length != 2) {
                    showParserError();
                }else {

                    // Needs three fields; startCurrentSong fetches the song and queues its
                    // download.
                    startCurrentSong(pems2[1]);
                }
            }

            return true;
        }
        else if (WebOrders.get("WEB_ORDER_GET_BUY_SONG").equals(order)) {	// 购买成功歌曲的id

            pems = urlStr != null ? urlStr.split("\\|") : null;
            if(pems==null || pems.length<2) {
                showParserError();
            }else {
                String[] pems2 = pems[1].split("=");
                if( pems2 ==null || pems2.length != 2) {
                    showParserError();
                }else {

                    String songId = pems2[1];
                    String[] s_ids = songId.split(",");
                    if(s_ids != null && s_ids.length > 0) {
                        notifyBuySongs(s_ids);
                    }else {
                        showParserError();
                    }
                }
            }
            return true;
        }

        else if(WebOrders.get("WEB_ORDER_CREATE_PLAYER").equals(order)) { //创建播放器
            // Exposes the player to the page, then tells the page through notify_create_player.
            attachPlayerInterface();
            callJsNoArgs("notify_create_player");
            return true;
        }
        else if(WebOrders.get("WEB_ORDER_GET_AJAX_CONTENT").equals(order)) { //获取ajax数据内容
            pems = urlStr != null ? urlStr.split("\\|") : null;
            if(pems != null && pems.length >= 2) {
                // Value after the first "=", or the whole field when there is none; fewer than two
                // fields reports "1|1" to the page.
                String value = pems[1].substring(pems[1].indexOf("=")+1,pems[1].length());
                if(value != null && value.trim().length() >= 0) {
                    loadAjaxNotify(value);
                }else {
                    callJsFunction("notify_ajax_content","1|1");
                }
            }else {
                callJsFunction("notify_ajax_content","1|1");
            }
            return true;


        }
        else if (WebOrders.get("WEB_ORDER_SHOW_TALENT_SPACE").equals(order)) { // 显示人才空间
            pems = urlStr != null ? urlStr.split("\\|") : null;
            if(pems==null || pems.length<2) {
                showParserError();
            }else {
                String[] pems2 = pems[1].split("=");
                if( pems2 ==null || pems2.length != 2) {
                    showParserError();
                }else {

                    String pageSingerId = pems2[1];
                    UserSpaceInfoActivity.launch(hostActivity, pageSingerId);
                }
            }

            return true;
        }else if (WebOrders.get("WEB_ORDER_LOCAL_PLAYER").equals(order)) { // 播放本地歌曲
            pems = urlStr != null ? urlStr.split("\\|") : null;
            if(pems==null || pems.length<2) {
                showParserError();
            }else {
                String[] pems2 = pems[1].split("=");
                if( pems2 ==null || pems2.length != 2) {
                    showParserError();
                }else {
                    String recId = pems2[1];
                    OnlinePlayerActivity.startWithRecId(hostActivity, recId, false);

                }
            }
            return true;
        }
        else if (WebOrders.get("WEB_ORDER_GO_COMPETITION").equals(order)) { // 进入活动页
            pems = urlStr != null ? urlStr.split("\\|") : null;
            if(pems==null || pems.length<2) {
                showParserError();
            }else {
                // URL after the first "=", opened with UI type 10.
                String competitionUrl = extractQueryValue(pems[1]);
                if(competitionUrl != null && competitionUrl.trim().length()>0) {
                    Intent intent = new Intent(hostActivity, WebViewOfBrowseActivity.class);
                    intent.putExtra("key_url", competitionUrl);
                    intent.putExtra("key_ui_type", 10);
                    hostActivity.startActivity(intent);

                }else {
                    showParserError();
                }
            }
            return true;
        }
        else if (WebOrders.get("WEB_OPEN_WEB_URL").equals(order)) {

            if (AppUtilsKt.isEmptyValue(urlStr)) {
                showParserError();
                return true;
            }

            pems = urlStr.split("\\|");
            if (pems.length < 2) {
                showParserError();
                return true;
            }

            String webUrl = pems[1];
            Intent intent = new Intent(hostActivity, WebViewOfBrowseActivity.class);
            intent.putExtra("key_url", webUrl);
            intent.putExtra("key_ui_type", 10);
            hostActivity.startActivity(intent);
            return true;
        }
        else if (WebOrders.get("WEB_ORDER_GO_STARSCOUT").equals(order)) { // 星探职位
            TalentScoutVoteActivity.launch(hostActivity);
            return true;
        }
        else if (WebOrders.get("WEB_ORDER_GO_COLLECT").equals(order)) {  // 我的收藏
            Intent intent = new Intent(hostActivity,MyFavoriteActivity.class);
            hostActivity.startActivity(intent);
            return true;
        }

        else if (WebOrders.get("WEB_ORDER_GO_RANK").equals(order)) { // 进入排行榜
            pems = urlStr != null ? urlStr.split("\\|") : null;
            if(pems==null || pems.length<4) {
                showParserError();
            }else {
                // Field 2 comes first, field 3 is parsed as an int, and field 1 is passed last.
                getMediaHelper().openRank(hostActivity, pems[2], Integer.parseInt(pems[3]), pems[1]);
            }
            return true;
        }
        else if (WebOrders.get("WEB_ORDER_GO_CHROUS").equals(order)) { // 合唱台
           // Passes the data argument, not a URL field.
           ChorusOfAllActivity.start(hostActivity, data, autoRefreshEnabled, isLoginMode);
           return true;
        }
        else if(WebOrders.get("WEB_ORDER_GO_CHANNEL").equals(order)){ // 点歌台
            getMediaHelper().openChannel(hostActivity);

            return true;
        }

        else if (WebOrders.get("WEB_ORDER_GO_SONG_TICKET").equals(order)) {
            // Orders with nothing to do still return true so the WebView does not load them.
            return true;
        }

        else if (WebOrders.get("WEB_ORDER_GO_LIVEROOM_LIST").equals(order)) {
            Intent intent = new Intent(hostActivity, WebViewOfBrowseActivity.class);
            // Live room list URL with platform and version as query parameters.
            intent.putExtra("key_url", UrlConfig.getUrl(ApiEndpoint.LIVE_ROOM) + "?platform=" + DeviceInfo.getPlatformCode()+"&version="+ DeviceInfo.getVersionName());
            intent.putExtra("key_ui_type", 0);
            hostActivity.startActivity(intent);
            return true;
        }

        else if (WebOrders.get("WEB_ORDER_GO_LIVEROOM").equals(order)) {
            pems = urlStr != null ? urlStr.split("\\|") : null;
            if(pems==null || pems.length<2) {
                showParserError();
            }else {
                String roomId = pems[1];
                LiveMainActivity.enterLiveRoom(hostActivity, roomId);
            }
            return true;
        }
        else if (WebOrders.get("WEB_ORDER_GO_LIVEROOM_USERINFO").equals(order)) {
            pems = urlStr != null ? urlStr.split("\\|") : null;
            if(pems==null || pems.length<3) {
                showParserError();
            }else {
                String singerId = pems[2];
                String roomId = pems[1];

                // Field 2 is the user and field 1 fills userName.
                showLiveGiftDialog(singerId, roomId);
            }
			return true;
        }
        else if (WebOrders.get("WEB_ORDER_GO_DIAMOND_SHOP").equals(order)) {
            if (userId != null && userId.trim().length() > 0) {

                MessageManager.openBuyDiamond(hostActivity, userId);
            } else {
                MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.user_no_login));
            }
            return true;
        }
        else if (WebOrders.get("WEB_ORDER_GO_COIN_SHOP").equals(order)) {
            if (userId != null && userId.trim().length() > 0) {

                MessageManager.openBuyCoin(hostActivity, userId);
            } else {
                MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.user_no_login));
            }
            return true;
        }
        else if (WebOrders.get("WEB_ORDER_GO_DIAMOND_WALL").equals(order)) {
            return true;
        }
        else if (WebOrders.get("WEB_ORDER_GO_COIN_WALL").equals(order)) {
            return true;
        }
        else if (WebOrders.get("WEB_ORDER_BUY_DIAMOND").equals(order)) { //钻石充值
            pems = urlStr != null ? urlStr.split("\\|") : null;
            if(pems==null || pems.length<6) {
                showParserError();
            }else {
                // Field 5 is the user, and "0" means not signed in. Example: "O|x|6|m|y|u1" pays 6
                // units as "u1|600|m".
                String uid = pems[5];
                if (uid != null && !"0".equals(uid)) {

                    int diamondCount = Integer.parseInt(pems[2]);
                    String payMode = pems[3];
                    startPayment(diamondCount, uid, payMode);
                } else {
                    showConfirmDialog(AppUtils.getStringRes(R.string.no_login_kuro_ok));
                }
            }

            return true;
        }
        else if (WebOrders.get("WEB_ORDER_EXCHANGE_COIN").equals(order)) { //金币兑换
            pems = urlStr != null ? urlStr.split("\\|") : null;
            if( pems ==null || pems.length<4) {
                showParserError();
            }else {
                // Field 2 is the count and field 3 the key passed on to the exchange.
                int diamondCount = Integer.parseInt(pems[2]);
                String uid = pems[3];
                showExchangeDialog(diamondCount, uid);
            }

            return true;
        }
        else if (WebOrders.get("WEB_ORDER_GET_SIM_TYPE").equals(order)) { //获取手机网络类型
            callJsFunction("notify_sim_type", getNetworkType());
            return true;
        }
        else if (WebOrders.get("WEB_ORDER_NEW_SONG").equals(order)) { //新歌
            // Each list order passes its openSongListByType code with data as the query.
            openSongListByType(6, data);
            return true;
        }
        else if (WebOrders.get("WEB_ORDER_LOCAL_SONG").equals(order)
            || WebOrders.get("WEB_ORDER_FLUTTER_LOCAL_SONG").equals(order)) { //本地歌曲
            openSongListByType(9, data);
            return true;
        }
        else if (WebOrders.get("WEB_ORDER_POP_SONG").equals(order)) { //流行歌曲
            openSongListByType(5, data);
            return true;
        }
        else if (WebOrders.get("WEB_ORDER_POWR_SONG").equals(order)) {
            openSongListByType(8, data);
            return true;
        }
        else if (WebOrders.get("WEB_ORDER_BEEN_SING").equals(order)) { //已唱歌曲
            Intent intent = new Intent(hostActivity, AlreadyDownloadActivity.class);
            hostActivity.startActivity(intent);
            return true;
        }
        else if (WebOrders.get("WEB_ORDER_ADD_SONG").equals(order)) {
            openSongListByType(10, data);
            return true;
        }
        else if (WebOrders.get("WEB_ORDER_KTV_SONG").equals(order)) {
            openSongListByType(7, data);
            return true;
        }
        else if (WebOrders.get("WEB_ORDER_DOWNLOADED_SONG").equals(order)) { //下载歌曲
            openSongListByType(12, data);
            return true;
        }
        else if (WebOrders.get("WEB_ORDER_MY_RECORD").equals(order)) {//我的录唱

            // With autoRefreshEnabled the record order is consumed without opening anything.
            if(autoRefreshEnabled){
                return true;
            }
            openSongListByType(13, data);
            return true;
        }
        else if (WebOrders.get("SHARE_WEIXIN_WEBURL").equals(order)) {
            pems = urlStr != null ? urlStr.split("\\|") : null;
            if(pems==null || pems.length<4) {
                showParserError();
            }else {

                // Title is field 3, description field 1 and link field 2.
                showWeixinShareMenu(pems[3], pems[1], pems[2]);
            }

            return true;
        }
        else if (WebOrders.get("OPEN_SHARE_IMAGE").equals(order)) { // 分享图片
            // Gets the whole decoded order text.
            dispatchShareCommand(urlStr);

            return true;
        }else if (WebOrders.get("OPEN_STATUS_DETAIL").equals(order)) {
            pems = urlStr != null ? urlStr.split("\\|") : null;
            if(pems==null || pems.length<2) {
                showParserError();
            }else {
                TalentSpaceStatusContentActivity.start(hostActivity, pems[1], 0, null);
            }

            return true;
        }
        else if(WebOrders.get("LIVE_HOUSE_ZUOJIA").equals(order)){ //座驾
            pems = urlStr != null ? urlStr.split("\\|") : null;
            if(pems==null || pems.length<2) {
                showParserError();
            }else {
                Intent intent = new Intent(hostActivity, LiveRoomCarActivity.class);
                // Request code 4 for the car screen's result.
                hostActivity.startActivityForResult(intent, 4);
            }

            return true;
        }
        else if(WebOrders.get("LIVE_HOUSE_DAOJU").equals(order)){ //道具

            pems = urlStr != null ? urlStr.split("\\|") : null;
            if(pems==null || pems.length<2) {
                showParserError();
            }else {
                Intent inte = new Intent(hostActivity, WebViewOfBrowseActivity.class);
                inte.putExtra("key_url", pems[1]);
                inte.putExtra("key_ui_type", 0);
                hostActivity.startActivity(inte);
            }

            return true;
        }
        else if(WebOrders.get("WEB_ORDER_CHECK_APP_INSTALL").equals(order)){ // 检测app是否安装
            return true;
        }

        else if(WebOrders.get("WEB_ORDER_GO_XDG").equals(order)) {
            hostActivity.startActivity(new Intent(hostActivity, StarSongActivity.class));

            return true;
        }
        else if(WebOrders.get("WEB_ORDER_SHOW_BUY_REC").equals(order)) {
            return true;
        }
        // 点击进入家族
        else if(WebOrders.get("WEB_ORDER_GO_FAMILY").equals(order)) {
            pems = urlStr != null ? urlStr.split("\\|") : null;
            if(pems==null || pems.length<2) {
                showParserError();
            }else {
                FamilyInfoActivity.launch(hostActivity,pems[1]);
            }

            return true;
        }
        // 点击进入音乐专辑
        // 1专辑id|2用户id
        else if(WebOrders.get("WEB_ORDER_GO_MUSICAlbum").equals(order)) {
            pems = urlStr != null ? urlStr.split("\\|") : null;
            if(pems == null || pems.length<3) {
                showParserError();
            }else {
                Intent intent = new Intent(hostActivity, AlbumDetailActivity.class);
                intent.putExtra("userId", pems[2]);
                intent.putExtra("albumId", pems[1]);
                hostActivity.startActivity(intent);
            }
            return true;
        }
        else if(WebOrders.get("GOOGLE_PAY_DIAMOND").equals(order)){ //谷歌钻石充值
            pems = urlStr != null ? urlStr.split("\\|") : null;
            if(pems == null || pems.length<3) {
                showParserError();
            }else {
                initShareHelper();
                // The product id is "kuro_d" plus field 1, with field 2 beside it. Example: "60"
                // gives "kuro_d60".
                shareHelper.startPurchase("kuro_d"+pems[1], pems[2]);
            }

            return true;
        }

        else if(WebOrders.get("Talent_PET_RANGING").equals(order)){  // 排行
            TalentPetRankActivity.start(hostActivity);
            return true;
        }

        // CJ_USERINFO|歌手id
        else if(WebOrders.get("CJ_USERINFO").equals(order)) {
            pems = urlStr != null ? urlStr.split("\\|") : null;
            if(pems == null || pems.length<2) {
                showParserError();
            }else {
                String singerId = pems[1];
                showLiveGiftDialog(singerId, null);
            }

            return true;
        }

        else if(WebOrders.get("PLAY_CAR_ANI").equals(order)) { // 座驾特效
            pems = urlStr != null ? urlStr.split("\\|") : null;
            if(pems == null || pems.length<2) {
                showParserError();
            }else {
                // The animation view is created once; pageCallback hears onClose before the
                // animation plays at half the surface height with time 0.
                if(customHandler == null) {
                    customHandler = new CarAnimView(hostActivity,
                            containerLayout, 2, null);
                }
                customHandler.setListener(pageCallback);
                if (pageCallback != null) {
                    pageCallback.onClose();
                }
                String animaUrl = pems[1];
                int y = ScreenAdapter.surfaceHeight / 2;// 控制y轴的绝对位置
                int time = 0;

                customHandler.play(animaUrl, y, time);
            }


            return true;
        }else if(WebOrders.get("VIDEO_AD").equals(order)){
            return true;
        }
        else if(WebOrders.get("WX_PAY_DIAMOND").equals(order)){//微信钻石充值
            pems = urlStr != null ? urlStr.split("\\|") : null;
            if(pems ==null || pems.length<5) {
                showParserError();
            }else {
                String uid = pems[4];
                if(uid != null && !"0".equals(uid)){
                    // The id sent becomes "user|count|field1". Example: fields [x, a, 6, m, u1]
                    // give "u1|6|a" and a count of 6.
                    uid = uid + "|"+pems[2] + "|"+pems[1];
                    int diamondCount = Integer.parseInt(pems[2]);  // 钻石数量
                    String payMode = pems[3];  // 渠道

                    PaymentManager2.getInstance().paySong(hostActivity, uid ,diamondCount,payMode);
                }else {
                    showConfirmDialog(AppUtils.getStringRes(R.string.no_login_kuro_ok));
                }
            }

            return true;
        }else if(WebOrders.get("QING_CHANG").equals(order)){
            openSongListByType(111, data);
            return true;
        }
        else if (WebOrders.get("WEB_ORDER_SINGER_LIST").equals(order)) {
            try {
                // Reads pems from the first split; field 2 is the int list type, and a parse error
                // is ignored.
                if (pems != null && pems.length >= 3) {
                    String name = pems[1];
                    String itemIds = pems[2];
                    Intent intent = new Intent(hostActivity, SingerListActivity.class);
                    intent.putExtra("type", Integer.parseInt(itemIds));
                    intent.putExtra("IS_LIVE_ROOM", autoRefreshEnabled);
                    hostActivity.startActivity(intent);
                }
            }catch (Exception e){

            }
            return true;
        }
        else if (WebOrders.get("GO_ACTIVE_ACCOUNT").equals(order)) {
            Activity topActivity = ActivityStack.getInstance().getTopActivity();
            topActivity.startActivity(new Intent(topActivity, LoginShowDialogActivity.class));
            return true;
        }
        else if(WebOrders.get("LOAD_VIDEO_ADINFO").equals(order)) {
            return true;
        }
        else if(WebOrders.get("OPEN_VIDEO_ADINFO").equals(order)) {
            return true;
        }
        else if(WebOrders.get("OPEN_HOST_MIC").equals(order)) { // 主持功能
            // Adds a host song only while a singer is online, otherwise shows a warning dialog.
            if(LiveManager.getInstance().isSingerOnline()) {
                LiveManager.getInstance().addHostSong();

            }else {
                MessageHelper.showWarningDialog(hostActivity, "暂不支持主持功能");

            }
            return true;
        }
        else if(WebOrders.get("OPEN_INTIMACY").equals(order)) { // 亲密值
            Activity topActivity = ActivityStack.getInstance().getTopActivity();
            // Signed out: the login screen opens unless it is already on top.
            if (UserSession.getInstance().isLogin()) {
                topActivity.startActivity(new Intent(topActivity, RelationDetailInfoActivity.class));
            } else {
                // 避免重复开启登录界面
                if (ActivityStack.getInstance().getTopActivity().getClass() != LoginShowDialogActivity.class) {
                    topActivity.startActivity(new Intent(topActivity, LoginShowDialogActivity.class));
                }

            }
            return true;
        }
        else if(WebOrders.get("OPEN_FASHIONSHOW").equals(order)) {
            Activity topActivity = ActivityStack.getInstance().getTopActivity();
            if (UserSession.getInstance().isLogin()) {
                topActivity.startActivity(new Intent(topActivity, MyFigureShowActivity.class));
            } else {
                // 避免重复开启登录界面
                if (ActivityStack.getInstance().getTopActivity().getClass() != LoginShowDialogActivity.class) {
                    topActivity.startActivity(new Intent(topActivity, LoginShowDialogActivity.class));
                }
            }
        return true;
        }
        else if (WebOrders.get("ORDER_SET_WEBVIEW_BG").equals(order)) {
            // 设置背景
            // ORDER_SET_WEBVIEW_BG|r|g|b|alpha
            // alpha:0~1, 0:透明 1:不透明
            try {
                // Colour fields r, g and b as ints and alpha from 0 to 1 scaled to 0 to 255, so
                // 0.5 gives 127. Fewer than five fields or a parse error falls through to the end
                // of the method, which returns false.
                if(pems != null && pems.length>=5)
                {
                    int r = Integer.parseInt(pems[1]);
                    int g = Integer.parseInt(pems[2]);
                    int b = Integer.parseInt(pems[3]);
                    float alpha_f = Float.parseFloat(pems[4]);
                    int alpha = (int)(alpha_f*255);

                    webView.setBackgroundColor(Color.argb(alpha, r, g, b));
                    return true;
                }

            }catch (Exception e){

            }

        }
        else if(WebOrders.get("ORDER_GET_SONG_DOWNLOAD_STATE").equals(order)) {
            //查询选歌是否已经下载完成
            if(pems != null && pems.length>=2) {
                String singID = pems[1];
                // The manager's state for field 1 goes to the page as "id:state".
                int dlState = DownloadManager.getInstance().getDownloadState(singID);
                notifySongDownload(singID, dlState);
                return true;

            }
        }
        else if (WebOrders.get("ORDER_PRIVINIX_CHALLENGE").equals(order)) {
            // The challenge order returns whatever launchPlayFromArgs returns.
            return launchPlayFromArgs(pems);
        }
        else if (WebOrders.get("ORDER_CHALLENGE_BACK").equals(order)) {
            // Listener notified before the host finishes.
            if(dlHelper != null) {
                dlHelper.onBack();
            }

            hostActivity.finish();
            return true;
        }
        else if (WebOrders.get("ORDER_WEEK_TASK").equals(order)) {
            Intent intent = new Intent(hostActivity, WeekTaskActivity.class);
            hostActivity.startActivity(intent);
            return true;
        }
        else if (WebOrders.get("ORDER_LONGTOUCH_IMG").equals(order.toLowerCase())) {
            // 长按图片
            if(pems != null && pems.length >= 3){
                // The order is lower-cased before the comparison. One-item menu; choosing item 0
                // saves the image named by fields 1 and 2 on a new thread.
                final String[] menuArgs = pems;
                ActionMenu menu = new ActionMenu(hostActivity,
                        sucImg -> saveImageInBackground(menuArgs, sucImg));
                ArrayList<MenuItem> items = new ArrayList<MenuItem>();
                items.add(new MenuItem(0, "保存图片"));
                menu.setItems(items);
                menu.show();
                return true;
            }
        }
        else if (WebOrders.get("LIVE_HOUSE_MSG_SET").equals(order)) {
            // 设置系统消息
            Intent intent = new Intent(hostActivity, LiveSysMsgSetActivity.class);
            hostActivity.startActivity(intent);
            return true;
        }
        else if (WebOrders.get("ORDER_NOTIFICATION_CLIENT").equals(order)) {
            if(pems != null && pems.length>=2) {
                // Field 1 carries the packed server command.
                handleServerToClientInfo(pems[1]);
            }
            return true;
        }

        else if (WebOrders.get("ORDER_SHOW_QRCODE").equals(order)) {
            // 跳转到二维码展示页面
            if(pems != null && pems.length>=3){
                // Values after "="; the type must parse as an int.
                String familyId = pems[1].substring(pems[1].indexOf("=") + 1, pems[1].length());
                String type= pems[2].substring(pems[2].indexOf("=") + 1, pems[2].length());
                if(familyId!=null && type!=null){
                    if(hostActivity!=null){
                        Intent intent = new Intent(hostActivity,QRCodeActivity.class);
                        intent.putExtra("type",Integer.parseInt(type));
                        intent.putExtra("familyId",familyId);
                        hostActivity.startActivity(intent);
                    }

                }
            }
            return true;
        }else if(WebOrders.get("OPEN_SHOW_TAOBAO_SHOP").equals(order) || WebOrders.get("OPEN_SHOW_TAOBAO_GOODS").equals(order)) { // 打开淘宝
            // Field 1 is the shop or goods key. Without the app the page opens in the browse
            // screen, with it a fixed app screen starts; branches that start nothing fall through
            // to the end and return false.
            String appKey = null;
            if(pems !=null && pems.length>=2 && StringUtils.isNotBlank(pems[1])) {
                appKey = pems[1];
            }

            if (appKey != null && appKey.trim().length() > 0) {

                if (!isPackageInstalled("com.taobao.taobao")) {
                    String taobaoUrl = null;
                    if(WebOrders.get("OPEN_SHOW_TAOBAO_SHOP").equals(order)) {
                        taobaoUrl = String.format(AppUtils.getStringRes(R.string.taobao_web_shop), appKey);
                    } else if(WebOrders.get("OPEN_SHOW_TAOBAO_GOODS").equals(order)) {
                        taobaoUrl = String.format(AppUtils.getStringRes(R.string.taobao_web_goods), appKey);
                    }
                    else if(WebOrders.get("OPEN_SHOW_TAOBAO_QUAN").equals(order)) {
                        String quanId = pems.length >= 3 ? pems[2] : null;
                        if (quanId != null && quanId.trim().length() > 0){
                            taobaoUrl = String.format(AppUtils.getStringRes(R.string.taobao_app_taoquan), appKey, quanId);
                        }
                    }
                    if(taobaoUrl != null) {
                        WebViewOfBrowseActivity.openWebView(hostActivity, taobaoUrl, 0);
                        return true;
                    }
                }
                else{
                    if(WebOrders.get("OPEN_SHOW_TAOBAO_SHOP").equals(order)) {
                        String taobaoUrl = String.format(AppUtils.getStringRes(R.string.taobao_app_shop), appKey);
                        Intent intent = new Intent();
                        intent.setAction("Android.intent.action.VIEW");
                        Uri content_url = Uri.parse(taobaoUrl);
                        intent.setData(content_url);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setClassName("com.taobao.taobao", "com.taobao.android.shop.activity.ShopHomePageActivity");
                        hostActivity.startActivity(intent);
                        return true;
                    }
                    else if(WebOrders.get("OPEN_SHOW_TAOBAO_GOODS").equals(order)) {
                        String taobaoUrl = String.format(AppUtils.getStringRes(R.string.taobao_app_goods), appKey);
                        Intent intent = new Intent();
                        intent.setAction("Android.intent.action.VIEW");
                        Uri content_url = Uri.parse(taobaoUrl);
                        intent.setData(content_url);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setClassName("com.taobao.taobao", "com.taobao.tao.detail.activity.DetailActivity");
                        hostActivity.startActivity(intent);
                        return true;
                    }
                    else if (WebOrders.get("OPEN_SHOW_TAOBAO_QUAN").equals(order)) {
                        String quanId = pems.length >= 3 ? pems[2] : null;
                        if (quanId != null && quanId.trim().length() > 0) {
                            String taobaoUrl = String.format(AppUtils.getStringRes(R.string.taobao_app_taoquan), appKey, quanId);
                            Intent intent = new Intent();
                            intent.setAction("Android.intent.action.VIEW");
                            Uri content_url = Uri.parse(taobaoUrl);
                            intent.setData(content_url);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setClassName("com.taobao.taobao", "com.taobao.browser.BrowserActivity");
                            hostActivity.startActivity(intent);
                            return true;
                        }
                    }
                }
            }
        }
        else if (urlStr.startsWith(WebOrders.get("ALIPAYSAPP_PAY"))){
            try {
                // Parsed as an intent URI; category BROWSABLE is added and component and selector
                // are cleared, so action and data pick the target.
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                hostActivity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        else if (order.contains(WebOrders.get("WEB_ORDER_GO_ON_MICRO_REWARD"))) {
            if(hostActivity != null) {
                Intent intent = new Intent(hostActivity, KTVOnMicroRewardActivity.class);
                String[] ordersArr = order.split("\\|");
                if (ordersArr.length == 2) {
                    intent.putExtra("taskId", ordersArr[1]);
                }
                hostActivity.startActivity(intent);
                return true;
            }else {
                return false;
            }
        }

        else if (urlStr.contains(WebOrders.get("WEB_ORDER_GO_PROXY_REQ"))) {

            // Field 1 is URL-decoded once more and handed to requestProxy.
            if (pems != null && pems.length >= 2) {
                try{
                    String proxyParam = URLDecoder.decode(pems[1], "utf-8");
                    requestProxy(proxyParam);

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            return true;
        }

        else if (order.contains(WebOrders.get("WEB_ORDER_DO_COPY"))) {

            // Field 1 carries the copy payload for doSystemCopy.
            if (pems != null && pems.length >= 2) {

                Logger.kLog("WEB_ORDER_DO_COPY   in   " + Arrays.toString(pems));
                doSystemCopy(pems[1]);

            }
            return true;
        }

        else if (order.contains(WebOrders.get("WEB_ORDER_OPEN_WX"))) {
            // Opens the messaging app, with a toast when that fails.
            WeChatShare sh = new WeChatShare(hostActivity);
            if(!sh.openApp()) {
                MessageHelper.showWarningToast("请先安装微信客户端");
            }
            return true;
        }
        // 打开个人关系页面
       else if (urlStr.contains(WebOrders.get("WEB_ORDER_OPEN_MY_RELATION"))) {
            Activity topActivity = ActivityStack.getInstance().getTopActivity();

            if (topActivity != null && UserSession.getInstance().isLogin()) {
                topActivity.startActivity(new Intent(topActivity, RelationDetailInfoActivity.class));

            }
            return true;
        }

        // 通知h5 手机相关信息
        else if (urlStr.contains(WebOrders.get("WEB_ORDER_GET_DEVICE_INFO"))) {
            try {
                // Device info as JSON: "a" handset type, "b" "Android " plus the OS version, "c"
                // device id, "d" screen size.
                JSONObject json = new JSONObject();
                json.put("a", DeviceInfo.getHandsetType());
                json.put("b", "Android " + DeviceInfo.getOsVersion());
                json.put("c", DeviceInfo.getDeviceId());
                json.put("d", DeviceInfo.getScreenSize());
                callJsFunction("notify_device_info", json.toString());

            }catch (Exception e) {
                e.printStackTrace();
            }
            return true;

        }
        // 跳转到最近播放
        else if (urlStr.contains(WebOrders.get("WEB_ORDER_GO_PLAY_HISTORY"))) {

            Activity topActivity = ActivityStack.getInstance().getTopActivity();

            // Skipped when that screen is already on top; the two orders below do the same.
            if (topActivity != null && topActivity.getClass() != OnlinePlayingListActivity.class) {
                topActivity.startActivity(new Intent(topActivity, OnlinePlayingListActivity.class));
            }
            return true;
        }
        // 跳转 KTV 足迹
        else if (urlStr.contains(WebOrders.get("WEB_ORDER_GO_KTV_FOOTPRINT"))) {

            Activity topActivity = ActivityStack.getInstance().getTopActivity();

            if (topActivity != null && topActivity.getClass() != LiveFootprintActivity.class) {
                topActivity.startActivity(new Intent(topActivity, LiveFootprintActivity.class));
            }
            return true;
        }
        // 跳转 查找歌曲 搜索页面
        else if (urlStr.contains(WebOrders.get("WEB_ORDER_GO_SEARCH_SONG"))) {

            Activity topActivity = ActivityStack.getInstance().getTopActivity();

            if (topActivity != null && topActivity.getClass() != QuerySongActivity.class) {
                QuerySongActivity.launch(topActivity, "", false);
            }
            return true;
        }
        // 个性形象预览
        else if (urlStr.contains(WebOrders.get("WEB_ORDER_PREVIEW_FASHIONSHOW"))) {

            Activity topActivity = ActivityStack.getInstance().getTopActivity();

            if (topActivity != null) {

                // Fields 1 and 2 are the used and scheduled figures for the preview.
                if (pems != null && pems.length >= 3) {

                    String usedFas = pems[1];
                    String scheFas = pems[2];
                    FigurePreviewDialog dlg = new FigurePreviewDialog(topActivity);
                    dlg.loadFigure(usedFas, scheFas);
                }

            }
            return true;
        }
        else if(DecorateFragment.Companion.handleOrder(hostActivity, order, url)) {
            // Last chance for orders that DecorateFragment handles.
            return true;
        }
        // Not an order: the loading bar shows (0 is View.VISIBLE).
        LinearLayout bottomBar = this.bottomBar;
        if (bottomBar != null) {
            bottomBar.setVisibility(0);
        }
        // A payment-result URL also posts reshPaySucc before false lets the caller load it.
        if(urlStr.contains(WebOrders.get("PAYPLE_RESULT")) ||
                urlStr.contains(WebOrders.get("ALIPAYS_RESULT")) ){

            EventBus.getInstance().post("reshPaySucc", null);
        }
        return false;
    }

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

    private String currentUrlCollapsed = null;

    private AudioPlayer audioPlayer = null;

    private String customCookie = null;

    private String queryTemplate = null;

    private String payCacheFullPath = null;

    private boolean isSource = true;

    private int loadState = 0;

    private String activityState = null;

    private String pageUrl = null;

    private int viewState = 0;

    private String[] extraArgs = null;

    private UserSession hostUser = null;

    private final int FILECODE = 1;

    private final int FILECODE_ALT = 2;

    // 刷新页面
    public void refresh() {
        if (webView != null) {
            webView.reload();
        }
    }

    /**
     * Saves the sign-tip setting: posts "user_id=…&push_set=…" encrypted, caches a non-blank reply
     * under SAVE_SIGN_LIST_JSON, and parses it with parseBasicInfo. Throws with no network; other
     * failures return null.
     */
    public SignListResult loadSaveSignList(String userId, String pushSet) throws NetworkException {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if (this.httpClient == null) this.httpClient = new HttpClientUtil();

        String param = "user_id=" + userId + "&push_set=" + pushSet;
        String responseStr = null;
        try{
            responseStr = this.httpClient.sendPostForString(
                    UrlConfig.getUrlForPath(ApiEndpoint.SAVE_SIGN_TIP),
                    AppUtils.encryptBytes(param));
            if (responseStr != null && responseStr.trim().length() > 0) {
                Prefs.putString("SAVE_SIGN_LIST_JSON", responseStr);
            }
        }catch (Exception e) {
        }
        return parseBasicInfo(responseStr);
    }

    /**
     * Order-only controller like the one-argument constructor, plus the login-mode flag for the
     * chorus screen.
     */
    public WebViewController(Activity activity, boolean isLoginMode) {
        hostActivity = activity;
        this.isLoginMode = isLoginMode;
    }

    /**
     * Normalizes the URL and sets up the WebView; no title or loading-bar views are attached.
     */
    public WebViewController(Activity activity, WebView view, String url) {
        hostActivity = activity;
        webView = view;
        baseUrl2 = HttpClientUtil.normalizeUrl(url);
        initWebView();
    }

    /**
     * initWebView runs before initViews, which then hides the loading bar.
     */
    public WebViewController(Activity activity, WebView view, String url, LinearLayout bottomBar, TextView titleView,
            TextView subtitleView, LinearLayout topBar, FrameLayout containerLayout) {
        hostActivity = activity;
        webView = view;
        baseUrl2 = HttpClientUtil.normalizeUrl(url);
        this.bottomBar = bottomBar;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.topBar = topBar;
        this.containerLayout = containerLayout;
        initWebView();
        initViews();
    }

    /**
     * Same as the constructor above with initWebView optional; initViews always runs.
     */
    public WebViewController(Activity activity, WebView view, String url, LinearLayout bottomBar, TextView titleView,
            TextView subtitleView, LinearLayout topBar, FrameLayout containerLayout, boolean setupWebView) {
        hostActivity = activity;
        webView = view;
        baseUrl2 = HttpClientUtil.normalizeUrl(url);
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

    // 底部加载栏在页面开始加载时显示，加载结束或出错时隐藏
    private void initViews() {
        if (bottomBar != null) {
            bottomBar.setVisibility(View.GONE);
        }
    }

    // 登录返回后重新检查网页是否提供搜索座驾按钮
    private void handleSearchCar() {
        checkJsFunctionExists(showSearchCarBtnKey);
    }

    /**
     * The static helpers below run a TaskHelper callback or TaskQueue task, some on the host
     * activity's UI thread.
     */
    private static void runCallback(TaskHelper.Callback callback) {
        callback.call();
    }

    private static void runCallbackOnUiThread(TaskHelper.Callback callback, WebViewController controller) {
        UiThreadUtil.runOnUiThread(controller.hostActivity, () -> runCallback(callback));
    }

    /**
     * Background step of postCallbackA.
     */
    private static Message createMessage(String data, WebViewController controller) {
        return controller.buildCancelAttentionMessage(data);
    }

    private static void runPendingCallback(TaskHelper.Callback callback) {
        callback.call();
    }

    private static void runPendingCallbackOnUiThread(TaskHelper.Callback callback, WebViewController controller) {
        UiThreadUtil.runOnUiThread(controller.hostActivity, () -> runPendingCallback(callback));
    }

    /**
     * Background step of postCallbackB.
     */
    private static Message createPrivateMessage(String data, WebViewController controller) {
        return controller.buildFavoriteMessage(data);
    }

    private static void runDeferredCallback(TaskHelper.Callback callback) {
        callback.call();
    }

    private final String shopKey = "show_car_shop";

    private final String slideKey = "close_slide";

      private final int secondaryMode = 2;

    private PageStateListener pageStateListener;

    private Handler uiHandler;

    public void setAllowBack(boolean allowBack) {
        this.autoRefreshEnabled = allowBack;
    }

    private static void runPendingTask(TaskQueue.Task task) {
        task.execute();
    }

    /**
     * Pre-execute step of the background tasks: the progress dialog is up before the work starts,
     * and cancelling the dialog cancels the task.
     */
    private static void showTaskProgress(WeakAsyncTask.Builder builder, WebViewController controller) {
        MessageHelper.showProgress(controller.hostActivity, () -> builder.cancel());
    }

    private static void postPendingTask(TaskQueue.Task task, WebViewController controller) {
        ActivityHelper.runOnUiThread(controller.hostActivity, () -> runPendingTask(task));
    }

    /**
     * Background step of runAsyncSongAction.
     */
    private static Message obtainPrivateMessageFor(String text, WebViewController controller) {
        return controller.buildSignMessage(text);
    }

    private static void runQueuedTask(TaskQueue.Task task) {
        task.execute();
    }

    private static void postQueuedTask(TaskQueue.Task task, WebViewController controller) {
        ActivityHelper.runOnUiThread(controller.hostActivity, () -> runQueuedTask(task));
    }

    /**
     * Background step of runAsyncChain.
     */
    private static Message obtainMessageFor(String text, WebViewController controller) {
        return controller.buildLoginMessage(text);
    }

    private static void runDeferredTask(TaskQueue.Task task) {
        task.execute();
    }

    private static void postDeferredTask(TaskQueue.Task task, WebViewController controller) {
        ActivityHelper.runOnUiThread(controller.hostActivity, () -> runDeferredTask(task));
    }

    /**
     * Background step of runSongOperation: arg becomes the mode and what the code for an available
     * song.
     */
    private static Message obtainMessageWithArgsFor(String text, int arg, int what, WebViewController controller) {
        return controller.buildSongMessage(text, arg, what);
    }

    private static void runCallbackTask(TaskQueue.Task task) {
        task.execute();
    }

    private static void postCallbackTask(TaskQueue.Task task, WebViewController controller) {
        ActivityHelper.runOnUiThread(controller.hostActivity, () -> runCallbackTask(task));
    }

    /**
     * Background step of dispatchBridgeRequest.
     */
    private static Message obtainRequestMessageFor(BridgeRequest request, WebViewController controller) {
        return controller.buildRecMp3Message(request);
    }

    /**  @brief 按 "|" 拆分参数
     * @param args
     */
    private String[] splitArgs(String args) {
        // "|" is escaped because split takes a regex; trailing empty fields are dropped, so "A|b|"
        // gives ["A","b"].
        return args.split("\\|");
    }

    private void sendDefaultSongState(String songId) {
        // Source 3 fetches the song, and handleMessage2's case 3 only checks that it exists.
        runSongOperation(songId, 0, 3);
    }

    /**  @brief setVersion setter
     *
     */
    public void setVersion(int pageType) {
        // Read lazily by the callbacks, so setting it after construction still takes effect.
        this.pageType = pageType;
    }

    /** Runs url as a native order when it is one, and otherwise opens it in a dialog over the host activity, under title. */
    public void show(String url, String title) {
        // A finishing host or a handled order ends here; the dialog is created once and reused.
        if (hostActivity == null || hostActivity.isFinishing() || handleOrders(url, null)) {
            return;
        }
        if (webDialog == null) {
            webDialog = new WebDialog(hostActivity, this);
        }
        webDialog.show(url, title);
    }

    /**
     * Opens the detail (rank) page of the song with this id, fetching the song first; the song
     * page takes no extra data, so data is not read.
     */
    public void openSongDetail(String songId, String data) {
        openSongRankPage(songId, null);
    }

    /** Opens url in the dialog under the title screenParam, as a tag popup does. */
    public void showWithTitle(String url, String screenParam) {
        show(url, screenParam);
    }

    /**  @brief setWebviewListener setter
     *
     */
    public void setPageListener(WebViewCallback listener) {
        this.pageCallback = listener;
    }

    public void setPageStateListener(PageStateListener pageStateListener) {
        this.pageStateListener = pageStateListener;
    }

    /**  @brief dispatchWebMessage API 方法
     * @param analyticsEvent
     * @param type
     */
    public static void dispatchWebMessage(final String analyticsEvent, final String type) {
        // A null URL is ignored; the work is posted to the main thread, where a WebView-less
        // controller on the top activity handles it with type as the data.
        if (analyticsEvent == null) {
            return;
        }
        HeroApplication.postToMainThread(new Runnable() {
            @Override
            public void run() {
                    openInNewController(analyticsEvent, type);
            }
        });
    }

    /**  @brief KuroWebViewReloadEvent API 方法
     *
     */
    public void KuroWebViewReloadEvent() {
        // Calls the page's clentCallReloadWeb function.
        callJsNoArgs("clentCallReloadWeb");
    }

    public void setButtonCallback(com.app.hero.ui.webview.WebViewCallback buttonCallback) {
        // Signals: onStarted and onFinished with the start URL, onResult for the updateTime probe,
        // onError codes 1 to 5 and 7 to 9 for the page's buttons and slide state, and 6 for close
        // or a load error.
        this.buttonCallback = buttonCallback;
    }

    @Override
    public void onSongPaid(String song) {
        if (song == null) {
            return;
        }
        callJsFunction("notify_buy_song", song);
    }

    /**  @brief 歌曲就绪
     *
     * @param song 歌曲实体
     */
    @Override
    public void onSongReady(Song song) {
        // A ready song reaches the page as code 4; onSongFinished below sends 2.
        notifySongDownload(song.getId(), 4);
    }

    @Override
    public void onSongProgress(Song song, int progress) {

    }

    @Override
    public void onSongFinished(Song song) {
        notifySongDownload(song.getId(), 2);
    }

    @Override
    public void onTagChanged(String id, int newStatus) {
        // The manager status is translated by mapStatus before reaching the page.
        notifySongDownload(id, mapStatus(newStatus));
    }

    @Override
    public void onError() {
        // A player error closes the player.
        closePlayer();
    }

    /**  @brief 状态转换为通知状态
     * @param notifyStatus@return int 值
     */
    private int mapStatus(int notifyStatus) {
        // Manager to page codes: 0 to 1, 1 to 3, 2 to 4, 3 to 2, anything else 1. Example: a
        // downloading song (1) reaches the page as 3.
        if (notifyStatus == 0) { return 1; }
        if (notifyStatus == 1) { return 3; }
        if (notifyStatus == 2) { return 4; }
        if (notifyStatus == 3) { return 2; }
        return 1;
    }

    /**  @brief 通知指定特定JS 方法
     * @param str
     * @param str2
     */
    private void notifySongDownload(String str, int str2) {
        // Sends "id:code", e.g. "42:3".
        callJsFunction("notify_song_dl_info", str + ":" + str2);
    }

    @Override
    public void onPrepared() {
        //使用handler到ui
        jsHandler.sendEmptyMessage(16);
    }

    @Override
    public void onCompletion() {
        // Completion goes through jsHandler as 17, reaching playFinish() in the page.
        jsHandler.sendEmptyMessage(17);
    }

    /**  @brief 交互实例实例
     *
     */
    private class JavaScriptBridge {
        /**  @brief 由 JS 调用的导出方法
         * @param order
         */
        @JavascriptInterface
        public void exportRecordBy(final String order) {
            // send order from JS.
            if (hostActivity != null && !hostActivity.isFinishing() && hostActivity instanceof WebViewOfBrowseActivity) {
                ((WebViewOfBrowseActivity) hostActivity).startDownloadFlow(order);
            }
        }


        /**  @brief callback 设置布尔返回值
         * @param order
         */
        @JavascriptInterface
        public void functionFalseCallback(final String order) {
            // JavaScriptBridge, registered as "HTMLOUT", gets these calls from page scripts and
            // from checkJsFunction on the main thread. A missing back_close clears backCloseShown;
            // a missing updateTime gives onResult(false).
            Logger.getInstance().debugLog("*****************************order:" + order + " false exist");
            if ("back_close".equals(order)) {
                backCloseShown = false;
            } else if ("updateTime".equals(order)) {
                if (buttonCallback != null) {
                    buttonCallback.onResult(false);
                }
            }
        }

        /**  @brief callback 设置布尔返回值
         * @param order
         */
        @JavascriptInterface
        public void functionTrueCallback(final String order) {
            // Names are checked one after another, and most raise a buttonCallback.onError code:
            // buy record 1 (which also prepares PayManager), car shop 2, search car 3 with the
            // title, car info 4, help 5, slide 7, attention 8, rule 9.
            Logger.getInstance().debugLog("***********************order:" + order + " true exist");
            if ("back_close".equals(order)) {
                backCloseShown = true;
            } else if ("updateTime".equals(order)) {
                if (buttonCallback != null) {
                    buttonCallback.onResult(true);
                }
            } else if ("show_buy_record_btn".equals(order)) {
                if (buttonCallback != null) {
                    buttonCallback.onError(1, null);
                }
                initShareHelper();
            }
            if ("show_car_shop".equals(order)) {
                if (buttonCallback != null) {
                    buttonCallback.onError(2, null);
                }
            }
            if ("show_search_car_btn".equals(order)) {
                if (buttonCallback != null) {
                    buttonCallback.onError(3, currentUrl);
                }
            }
            if ("show_car_info_btn".equals(order)) {
                if (buttonCallback != null) {
                    buttonCallback.onError(4, null);
                }
            }
            if ("show_help_btn".equals(order)) {
                if (buttonCallback != null) {
                    buttonCallback.onError(5, null);
                }
            }
            if ("close_slide".equals(order)) {
                if (buttonCallback != null) {
                    buttonCallback.onError(7, null);
                }
            }
            if ("show_attention_btn".equals(order)) {
                if (buttonCallback != null) {
                    buttonCallback.onError(8, null);
                }
            }
            if ("show_rule_btn".equals(order)) {
                if (buttonCallback != null) {
                    buttonCallback.onError(9, null);
                }
            }
            if ("is_support_hardwareaccelerate".equals(order)) {
                int currentSdk = DeviceInfoHelper.getSdkVersion();
                if (currentSdk >= 11 && webView != null) {
                    // With the probe true on SDK 11 and above, the view gets layer type 1.
                    webView.setLayerType(1, null);
                }
            }
        }
    }

    /**  @brief 解析分享URL Query 参数
     * @param url@return String 值
     */
    private String extractQueryValue(String url) {
        return url != null ? url.substring(url.indexOf("=") + 1, url.length()) : null;
    }

    /**  @brief 检查 JS 方法是否存在，并回调结果
     * @param functionName
     */
    private void checkJsFunction(final String functionName) {
        // The typeof result arrives JSON-encoded, so only the text "true" counts as existing;
        // false, null or an error goes to the false callback. Nothing runs when jsBridge is null.
        webView.evaluateJavascript("typeof(" + functionName + ")=='function'", new ValueCallback<String>() {

            @Override
            public void onReceiveValue(String retVal) {
                if (jsBridge != null) {
                    if (retVal != null && retVal.equals("true")) {
                        jsBridge.functionTrueCallback(functionName);
                    } else {
                        jsBridge.functionFalseCallback(functionName);

                    }
                }
            }
        });
    }
}
