package com.app.hero.ui.webview;
import app.util.Prefs;
import app.util.DeviceInfo;
import util.ResourceTextHelper;
import util.Logger;
import app.util.MessageHelper;
import app.util.NetworkUtils;
import model.Song;
import app.dialog.ActionMenu;
import app.dialog.ChallengeListener;
import app.dialog.ItemSelectListener;
import clipboard.ClipboardUtils;
import app.note.image.UrlCacheManager;
import app.network.HttpClientUtil;
import app.network.HttpLowIntervalMonitor;
import app.api.AccountApi;
import app.api.EventBus;
import car.CarAnimView;
import lifecycle.ActivityStateListener;
import result.ActivityResultHandler;
import app.chorus.download.AnalyticsInit;
import app.chorus.download.ChorusDownloadDialog;
import app.chorus.download.ShareManager;
import app.chorus.download.SongActionListener;
import app.payment.PayErrorListener;
import app.payment.SongPayListener;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.app.hero.ui.MainActivity;
import com.app.hero.ui.PlayActivity;
import com.app.hero.ui.R;
import com.app.hero.ui.SongRankActivity;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.onlineplayer.OnlinePlayerActivity;

import java.net.URLDecoder;
import java.util.HashMap;

public class WebViewController implements
        SongActionListener,
        SongPayListener,
        ActivityResultHandler,
        ActivityStateListener,
        PayErrorListener {

    private final int columnCount;
    private final int pageNo;
    private final int keepAliveSeconds;
    private final int loadTimeout;
    private final int buttonColor;
    public static boolean sDebugFlag;

    private boolean isSilent;

    private Activity               hostActivity;
    private WebView                webView;
    private WebChromeClient        chromeClient;
    private LinearLayout           topBar;
    private LinearLayout           bottomBar;
    private FrameLayout            containerLayout;
    private TextView               titleView;
    private TextView               subtitleView;
    private JavaScriptBridge       jsBridge;
    private WebPageListener        buttonCallback;
    private final String           baseUrl;
    private String                 baseUrl2;
    private String                 currentUrl2;
    private int                    loadProgress;
    private WebSettings            webSettings;
    private int                    pageType;
    private ValueCallback<Uri[]> fileChooserCallback;
    private ValueCallback<Uri> uploadCallback;
    private final String cookieDomain;
    private String pendingUrl;
    private final HashMap<String, Double> numericValues;
    private final int actionType;
    private String cameraFilePath;
    private final int fromType;
    private boolean autoRefreshEnabled;
    private final int maxRetries;
    private final int initialIndex;
    private boolean isLoginMode;
    private AccountApi pageCache;
    private int pendingAction;

    private ChallengeListener dlHelper;
    private boolean autoPlay;
    private CarAnimView customHandler;
    private ChorusDownloadDialog appEventListener;
    private ShareManager adHelper;
    private boolean backCloseShown;
    private final int maxSongs;
    private final int codeOne;
    private final int codeThree;
    private final int codeTwelve;
    private final int codeFifteen;
    private final int codeFourteen;
    private final int codeTwentyOne;
    private final int codeEleven;

    private static String SING_ID_KEY = "singId";
    private static String MODE_KEY = "mode";
    private static String SONG_KEY = "song";

    public interface WebViewCallback {
        void onClose();
        void onRefresh();
    }

    class EmptyHolder {}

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
            case 2:
                if (song == null) {
                    MessageHelper.showWarningToast(ResourceTextHelper.getStringRes(R.string.current_song_no_exit));
                    return;
                }
                switch (song.getDownloadStatus()) {
                    case 0:
                        showDownloadMenu(song);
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
            case 3:
                if (song == null) {
                    MessageHelper.showWarningToast(ResourceTextHelper.getStringRes(R.string.song_info_no_exit));
                    return;
                }
                break;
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
                            playLocalSong(song);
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

                ActionMenu menu = new ActionMenu(this.hostActivity, null);
                switch (song.getDownloadStatus()) {
                    case 0:
                        listener = new ItemSelectListener() {
                            @Override
                            public void onItemSelected(int itemIndex) {
                                if (itemIndex != 0) {
                                    if (itemIndex == 1) {
                                        WebViewController.this.showSongDetail(singId, song);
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
                                        WebViewController.this.showSongDetail(singId, song);
                                    }
                                } else {
                                    WebViewController.this.handleSongDownload(singId);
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
                                        WebViewController.this.handleSongDownload(singId);
                                    } else if (itemIndex == 2) {
                                        WebViewController.this.showSongDetail(singId, song);
                                    }
                                } else {
                                    WebViewController.this.showSongAndPlay(song);
                                }
                            }
                        };
                        menu.setItems(buildWaitMenu());
                        break;
                    case 3:
                        if (song.getSourceType() != 0 && song.getOriginalState() == 0) {
                            listener = new ItemSelectListener() {
                                @Override
                                public void onItemSelected(int itemIndex) {
                                    if (itemIndex != 0) {
                                        if (itemIndex == 1) {
                                            WebViewController.this.showSongDetail(singId, song);
                                        }
                                    } else {
                                        WebViewController.this.onSongAction(3, singId);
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
                                            WebViewController.this.showSongDetail(singId, song);
                                        }
                                    } else {
                                        WebViewController.this.onSongAction(3, singId);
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

    private void playSong(Song song, int mode) {
        if (this.appEventListener == null) {
            this.appEventListener = new ChorusDownloadDialog(hostActivity);
        }

        if (song == null) return;

        if (!this.appEventListener.canDownload(song.getSongId(), song.getDownloadKey())) {
            showDownloadDialog(song.toLocalSong());
            return;
        }

        if (song.getSourceType() == 1 && appEventListener.isSongDownloaded(song.getSongId())) {
            PlayActivity.startPlayActivity(hostActivity, song.getPlayData(), null, mode);
        } else if (song.getSourceType() == 2 && appEventListener.hasCachedFile(song.getSongId())) {
            String recordId = AnalyticsInit.getInstance().getRecordId(song.getSongId());
            OnlinePlayerActivity.startWithRecId(hostActivity, recordId, false);
        } else {
            appEventListener.startDownload(song.toLocalSong());
            appEventListener.show();
        }
    }

    private void initWebView() {
        sDebugFlag = false;
        isSilent = false;
        backCloseShown = true;
        pendingAction = 0;

        if (this.baseUrl2 != null && baseUrl2.contains("android_buy_diamond")) {
            initShareHelper();
        }

        if (webView == null) return;

        EventBus.getInstance().register(this, "KuroWebViewReloadEvent", "KuroWebViewReloadEvent");
        webView.setBackgroundColor(Color.parseColor("#ffffff"));
        webView.clearCache(true);

        if (jsBridge != null) {
            webView.removeJavascriptInterface("HTMLOUT");
        } else {
            jsBridge = new JavaScriptBridge();
        }
        webView.addJavascriptInterface(jsBridge, "HTMLOUT");

        configureWebSettings();
        webView.setWebChromeClient(chromeClient);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                Logger.getInstance().debugLog("onLoadResource url:" + url);
                super.onLoadResource(view, url);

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

                if (numericValues.get(url) != null) {
                    double startTime = numericValues.get(url);
                    double endTime = System.currentTimeMillis();
                    HttpLowIntervalMonitor.Companion.getInstance().logDuration(url, endTime - startTime, 200);
                    numericValues.remove(url);
                }

                if (bottomBar != null) bottomBar.setVisibility(View.GONE);

                if (buttonCallback != null) buttonCallback.onFinished(baseUrl2);

                handlePageFinished(view);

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

                if (pageType == 5) return;

                isSilent = true;
                showErrorPage();

                if (hostActivity != null && hostActivity instanceof MainActivity && buttonCallback != null) {
                    buttonCallback.onError(6, null);
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view,
                    WebResourceRequest request) {
                if (pageType != 13 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Logger.kLog("shouldInterceptRequest reqUrl:" +
                            request.getUrl().toString());
                    String url = request.getUrl().toString();
                    WebResourceResponse response = findLocalResponse(url);
                    if (response != null) return response;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    String url = request.getUrl().toString();
                    return UrlCacheManager.Companion.getInstance().getCachedResponse(url);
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
                Logger.kLog("shouldInterceptRequest url:" + url);
                if (pageType != 13) {
                    WebResourceResponse response = findLocalResponse(url);
                    if (response != null) return response;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    return UrlCacheManager.Companion.getInstance().getCachedResponse(url);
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
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.kLog("shouldOverrideUrlLoading url:" + url);
                if (url == null) return false;

                String decodedUrl = URLDecoder.decode(url);
                if (currentUrl2 == null) currentUrl2 = "";

                if (currentUrl2.length() > 0 && ClipboardUtils.matches(currentUrl2)) {
                    currentUrl2 = null;
                    if (ClipboardUtils.matches(decodedUrl)) {
                        goBack();
                    }
                    return true;
                }

                if (!ClipboardUtils.matches(decodedUrl)) {
                    loadProgress++;
                }

                if (decodedUrl != null && "tel".equals(decodedUrl.substring(0, 3))) {
                    if (ContextCompat.checkSelfPermission(HeroApplication.getInstance(), "android.permission.CALL_PHONE") != 0) {
                        return true;
                    }
                    hostActivity.startActivity(new Intent("android.intent.action.DIAL",
                            Uri.parse("tel:" + decodedUrl.substring(3, decodedUrl.length()))));
                    return true;
                }

                if (handleUrlCommand(url, null)) {
                    Logger.getInstance().debugLog("*********************handler cmd ");
                    return true;
                }

                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    return false;
                }

                Logger.getInstance().debugLog("shouldOverrideUrlLoading url2:" + url);
                view.loadUrl(url);
                return true;
            }
        });

        webView.setDownloadListener((url, userAgent, contentDisposition, mimeType,
                contentLength) -> onDownloadStart(url, userAgent, contentDisposition, mimeType, contentLength));
    }
}
