package com.app.hero.ui.webview;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import bridge.BridgeRequest;

import callback.ActivityResultHandler;

import com.app.hero.ui.context.HeroApplication;

import app.chorus.download.SongActionListener;
import download.SongDownloader;

import model.Song;

import page.PageStateListener;

import app.payment.PayErrorListener;
import app.payment.SongPayListener;

import player.ActivityStateListener;
import player.AudioPlayer;

import task.TaskQueue;

import util.ActivityHelper;
import util.DeviceInfoHelper;
import util.Logger;

/**
 * @brief WebView 页面的 controller，负责 JS 交互与歌曲下载、购买状态通知
 */
public class WebViewController implements SongActionListener, SongPayListener,
                                          ActivityResultHandler, ActivityStateListener, PayErrorListener {

    private static String singIdKey = "singId";
    private static String modeKey = "mode";
    private static String songKey = "song";
    private JavaScriptBridge jsBridge = null; ///< jsBridge 实例
    private WebView webView; ///< webView 实例
    private boolean backCloseShown;
    private String currentUrl;
    private WebViewCallback pageCallback;
    private AudioPlayer cacheEntry;
     private boolean autoRefreshEnabled;
    private int loadProgress;
    private Activity hostActivity;
    private final String shopKey;
    private final String baseUrl;
    private final String slideKey;
    private final int columnCount;
    private final int maxSongs;
    private final int layoutMode;
      private final int secondaryMode;
    private final int pageNo;
    private int pageType;
    private final int maxRetries;
    private boolean customViewShowing;
    private final int buttonColor;
    private WebViewButtonCallback buttonCallback;
    private boolean autoPlay;
    private String lastJs;
    private int pendingAction;
    private String[] pathArgs;
    private SongDownloader songDownloader;
    private PageStateListener pageStateListener;
    private Handler uiHandler;
    private Handler jsHandler;

    public void setAllowBack(boolean allowBack) {
        // This only sets autoRefreshEnabled. backCloseShown is set only by the back_close JS
        // check.
        this.autoRefreshEnabled = allowBack;
    }

    /**
     * These static helpers all run their task on hostActivity's UI thread via ActivityHelper.
     */
    private static void postPendingTask(TaskQueue.Task task, WebViewController controller) {
        ActivityHelper.runOnUiThread(controller.hostActivity, () -> runPendingTask(task));
    }

    private static Message obtainPrivateMessageFor(String text, WebViewController controller) {
        return controller.obtainPrivateMessage(text);
    }

    private static void runQueuedTask(TaskQueue.Task task) {
        task.execute();
    }

    private static void postQueuedTask(TaskQueue.Task task, WebViewController controller) {
        ActivityHelper.runOnUiThread(controller.hostActivity, () -> runQueuedTask(task));
    }

    private static Message obtainMessageFor(String text, WebViewController controller) {
        return controller.obtainMessage(text);
    }

    private static void runDeferredTask(TaskQueue.Task task) {
        task.execute();
    }

    private static void postDeferredTask(TaskQueue.Task task, WebViewController controller) {
        ActivityHelper.runOnUiThread(controller.hostActivity, () -> runDeferredTask(task));
    }

    private static Message obtainMessageWithArgsFor(String text, int arg, int what, WebViewController controller) {
        return controller.obtainMessageWithArgs(text, arg, what);
    }

    private static void runCallbackTask(TaskQueue.Task task) {
        task.execute();
    }

    private static void postCallbackTask(TaskQueue.Task task, WebViewController controller) {
        ActivityHelper.runOnUiThread(controller.hostActivity, () -> runCallbackTask(task));
    }

    private static Message obtainRequestMessageFor(BridgeRequest request, WebViewController controller) {
        return controller.obtainRequestMessage(request);
    }

    /**  @brief 按 "|" 拆分参数
     * @param args
     */
    private String[] splitArgs(String args) {
        // split takes a regex, so the pipe must be escaped. Trailing empty fields are dropped:
        // "a|b||" gives ["a", "b"].
        return args.split("\\|");
    }

    private void sendDefaultSongState(String songId) {
        sendSongState(songId, 0, 3);
    }

    /**  @brief setVersion setter
     *
     */
    public void setVersion(int pageType) {
        this.pageType = pageType;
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
        // A null event is dropped before anything is posted. The send itself always happens on the
        // main thread.
        if (analyticsEvent == null) {
            return;
        }
        HeroApplication.postToMainThread(new Runnable() {
            @Override
            public void run() {
                    sendWebMessage(analyticsEvent, type);
            }
        });
    }

    /**  @brief KuroWebViewReloadEvent API 方法
     *
     */
    public void KuroWebViewReloadEvent() {
        callJsNoArgs("clentCallReloadWeb");
    }

    public void setButtonCallback(WebViewButtonCallback buttonCallback) {
        this.buttonCallback = buttonCallback;
    }

    public interface WebViewCallback {
        public void onRefresh();

        public void onClose();
    }

    @Override
    public void onSongPaid(String song) {
        // A null song is ignored. Otherwise the string is passed unchanged to notify_buy_song.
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
        // Sends 4, the same code mapStatus gives for downloader status 2.
        notifySongDownload(song.getId(), 4);
    }

    @Override
    public void onSongProgress(Song song, int progress) {

    }

    @Override
    public void onSongFinished(Song song) {
        // Sends 2, the same code mapStatus gives for downloader status 3.
        notifySongDownload(song.getId(), 2);
    }

    @Override
    public void onTagChanged(String id, int newStatus) {
        notifySongDownload(id, mapStatus(newStatus));
    }

    @Override
    public void onReleaseRequested() {
        release();
    }

    /**  @brief 状态转换为通知状态
     * @param notifyStatus@return int 值
     */
    private int mapStatus(int notifyStatus) {
        // Maps a downloader status to the code the page expects: 0→1, 1→3, 2→4, 3→2. Any other
        // value, including negatives, falls back to 1.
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
        // The payload is "id:status", so song "42" with status 4 is sent as "42:4".
        callJsFunction("notify_song_dl_info", str + ":" + str2);
    }

    @Override
    public void onShowLoading() {
        //使用handler到ui
        jsHandler.sendEmptyMessage(16);
    }


    @Override
    public void onHideLoading() {
        // Pairs with message 16 from onShowLoading. Both go through jsHandler rather than touching
        // views here.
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
            Logger.getInstance().debugLog("*****************************order:" + order + " false exist");
            // "back_close" is the only order that updates backCloseShown. "updateTime" reports
            // false to buttonCallback when one is set.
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
            // This is reached from JS as a @JavascriptInterface method, which runs off the UI
            // thread. It is also called directly from checkJsFunction's callback on the UI thread.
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
            // These checks are separate ifs rather than else-ifs, but the order strings are
            // distinct, so at most one matches. Each order sends its own fixed code through
            // onError.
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
                // setLayerType exists only from API 11. Layer type 1 is View.LAYER_TYPE_SOFTWARE.
                if (currentSdk >= 11 && webView != null) {
                    webView.setLayerType(1, null);
                }
            }
        }
    }

    class Holder {}

    /**  @brief 解析分享URL Query 参数
     * @param url@return String 值
     */
    private String extractQueryValue(String url) {
        // Keeps everything after the first "=". For "a?id=5&x=1" this gives "5&x=1". With no "=",
        // indexOf returns -1 and the whole url comes back.
        return url != null ? url.substring(url.indexOf("=") + 1, url.length()) : null;
    }

    /**  @brief 检查 JS 方法是否存在，并回调结果
     * @param functionName
     */
    private void checkJsFunction(final String functionName) {
        // evaluateJavascript hands back the script result as a JSON string, so an existing
        // function gives the text "true". Anything else, including null, counts as missing. The
        // function name becomes the order, so only names these callbacks check have any effect.
        // Nothing is reported if jsBridge is null.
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
