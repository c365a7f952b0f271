package com.app.hero.ui.webview;

import app.util.AppUtils;
import app.util.AppUtilsKt;
import app.util.BitmapLoader;
import app.util.ByteUtil;
import app.util.DataCache;
import app.util.DialogManager;
import util.ImageSaver;
import app.util.JsonUtil;
import util.Logger;
import app.util.MessageHelper;
import app.util.SecureFileUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.LinearLayout;

import app.payment.PayErrorListener;
import app.payment.SongPayListener;
import com.app.hero.ui.DownloadSongActivity;
import com.app.hero.ui.MyKuroSongActivity;
import com.app.hero.ui.PlayActivity;
import com.app.hero.ui.SingerSongListActivity;
import com.app.hero.ui.SongListActivity;
import com.app.hero.ui.SongRankActivity;
import com.app.hero.ui.account.LoginShowDialogActivity;
import com.app.hero.ui.context.ActivityStack;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.live.LiveGiftTypeActivity;
import com.app.hero.ui.me.MyFigureDrawActivity;
import com.app.hero.ui.page.live.LiveActivity;
import com.app.hero.ui.player.kt.PriviNixDownloadActivity;
import com.app.hero.ui.talentsquare.TalentAttentionAndFansActivity;
import com.app.hero.ui.talentsquare.TalentSongBangActivity;
import com.welrafen.kcrypt.KCryptor;

import media.ActivityStateListener;
import media.AudioPlayer;

import app.fashion.FigureManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import app.dialog.ActionMenu;
import app.dialog.ItemSelectListener;
import model.MenuItem;

import app.carshop.dialog.RequestDialog;
import app.carshop.dialog.RequestListener;
import org.json.JSONObject;

import app.share.WeChatShare;

import lifecycle.ActivityResultHandler;

import app.gift2.RoomInfo;
import app.gift2.SongInfo;
import app.gift2.UserInfo;

import app.chorus.download.ShareManager;
import app.chorus.download.UserSession;
import app.chorus.download.SongActionListener;
import app.chorus.download.ChorusDownloadDialog;
import app.chorus.download.DownloadManager;

import app.live.LiveManager;

import app.api.AccountApi;
import app.api.LiveApiClient;
import app.api.ServerApi;
import app.network.HttpClientUtil;
import app.async.WeakAsyncTask;
import app.callback.TaskCallback;
import bridge.BridgeRequest;
import response.CheckResult;
import exception.DataException;
import exception.NetworkException;
import app.clipboard.ClipboardHelper;
import app.pay.PayManager;
import theme.FigureTheme;
import model.Song;
import model.LocalSong2;
import model.ApiResult;

public class WebViewController implements
        SongActionListener,
        SongPayListener,
        ActivityResultHandler,
        ActivityStateListener,
        PayErrorListener {

    private boolean customViewShowing;
    private ValueCallback<Uri> uploadMessage;
    private final int CAMERA_CODE;
    private final int GALLERY_CODE;
    private final int SONG_LOCAL_PATH;
    private final int MAX_SONGS;
    private final int FILE_CHOOSER_RESULT_CODE;
    private final int TAG_GOBACK;
    private final int TAG_CURSONG;
    private final int TAG_CLOSE0;
    private final int TAG_CLOSE1;
    private final int TAG_REFRESH;
    private final int TAG_ADDSONG;
    private AccountApi pageCache;
    private final int R_SUCCESS;
    private final int R_SUCCESS_NONE;
    private final int R_FAILED;
    private final String notifySongDlInfoKey;
    private String userAgent;
    private AudioPlayer cacheEntry;
    private String baseUrl2;
    private String currentUrl2;
    private String cameraFilePath;
    private boolean backCloseShown;
    private int pendingAction;
    private String lastJs;
    private String pendingUrl;
    private Activity hostActivity;
    private WebView webView;
    private JavaScriptBridge jsBridge;
    private PayManager payManager;
    private LinearLayout topBar;
    private ChorusDownloadDialog chorusDownloadDialog;
    private ShareManager shareManager;
    private WebViewListener buttonCallback;
    private final HashMap<String, Double> progressMap;
    private boolean autoRefreshEnabled;
    private WeChatShare weChatShare;
    private boolean autoPlay;
    private String pendingData;
    private ActionMenu shareTask;

    public interface WebViewCallback {
        void onRefresh();

        void onClose();
    }

    class Holder {}


    /**
     * The payload is unpacked before it is parsed. A null unpack result or a missing "comm"
     * returns quietly. Parse errors are only printed.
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
            if(comm.equals("signInKRoom")) {

                // The page reloads before the broadcast goes out. Both steps are skipped
                // separately when their target is null.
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
                String rewardId = JsonUtil.optStringOrNull(object, "a");
                // No broadcast is sent unless the reward id "a" is present.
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
                if (AppUtilsKt.isNotEmptyValue(url)) {

                    FigureTheme theme = new FigureTheme();
                    theme.setThemeId(AppUtilsKt.optInt(object,  "themeID"));
                    theme.setTitleIcon(AppUtilsKt.optString(object,  "titleIcon"));
                    theme.setBtnIcon(AppUtilsKt.optString(object,  "BtnIcon"));
                    theme.themeType = AppUtilsKt.optInt(object,  "themeType");

                    FigureManager.getInstance().setCurrentFigure(theme, url);
                    // The progress shown here is dismissed only in openFigureDraw. So it stays up
                    // until a step of 100 or more arrives.
                    MessageHelper.showProgress(ActivityStack.getInstance().getTopActivity(), null);
                    FigureManager.getInstance().downloadAsync(url, new FigureManager.Callback() {
                        private static void openFigureDraw(Activity activity) {
                            MessageHelper.dismissProgress();
                            MyFigureDrawActivity.start(activity);
                        }

                        @Override
                        public void onStep(int stepNum) {
                            if (stepNum >= 100) {
                                Activity activity = ActivityStack.getInstance().getTopActivity();
                                // The draw screen opens on whatever activity is on top when the
                                // step arrives, on its UI thread.
                                activity.runOnUiThread(() -> openFigureDraw(activity));


                            }
                        }

                        @Override
                        public void onProgress(int totalSize, int step, long callbackTag) {
                            // A progress step of 1 is treated as completion and routed through
                            // onStep(100).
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


    private void showWeixinShareMenu(final String title, final String desc, final String link) {
        if (!getDialogHelper().isInstalled()) {
            MessageHelper.showWarningDialog(hostActivity,
                    HeroApplication.getInstance().getResources().getString(com.app.hero.ui.R.string.unstall_weixin));
            return;
        }

        // The menu is built once and reused by later calls.
        if (shareTask == null) {
            shareTask = new ActionMenu(hostActivity, new ItemSelectListener() {

                @Override
                public void onItemSelected(int itemCode) {
                    // Item codes 1 and 2 must match the MenuItem ids added below.
                    if (itemCode == 1) {
                        getDialogHelper().shareWebpageToSession(title, desc, link,
                                BitmapLoader.loadBitmapRes(com.app.hero.ui.R.drawable.icon));
                    } else if (itemCode == 2) {
                        getDialogHelper().shareWebpageToTimeline(title, desc, link,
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
     * Stop is called only while playing, then the player is released. Nulling the field makes
     * attachPlayerInterface create a fresh player.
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
     * Progress is dismissed before the message is handled, so a handler that shows a dialog is not
     * covered by the spinner.
     */
    private static void relayMessage7A(WebViewController controller, Message message) {
        MessageHelper.dismissProgress();
        controller.handleMessage7(message);
    }

    private void showLiveGiftDialog(String userId, String userName) {
        RequestDialog requestDialog = new RequestDialog();
        requestDialog.setActivity(hostActivity);
        requestDialog.setRequestData(null, userId, null, userName, 0L);
        requestDialog.setListener(new RequestListener() {
            @Override
            public void onGiftSelected(String targetId, String targetName, long songId) {
                SongInfo songInfo = null;
                // A song id of 0 means "look the song up by the target id instead".
                if(songId != 0) {
                    songInfo = LiveManager.getInstance().getSongById(songId);
                } else {
                    songInfo = LiveManager.getInstance().findSongById2(targetId);
                }

                RoomInfo roomInfo = LiveManager.getInstance().getRoomInfo2();
                LiveGiftTypeActivity.start(hostActivity, targetId, targetName, roomInfo, songInfo, null, 1);
            }

            @Override
            public void onUserSelected(UserInfo user, String tag) {
                LiveActivity.Launcher.openUserInfo(hostActivity, user, tag);
            }

            @Override
            public void onChatSelected(String chatUserId) {
                LiveActivity.Launcher.openChat(hostActivity, chatUserId);
            }

            @Override
            public void onOptionOne(String value) {
            }

            @Override
            public void onOptionTwo(String value) {
            }
        });

        requestDialog.show();
    }

    /**
     * Builds a controller on the current top activity. Failures are only logged.
     */
    private static void openInNewController(String webUrl, String tag) {
        try {
            new WebViewController(ActivityStack.getInstance().getTopActivity()).loadPage(webUrl, tag);
        } catch (Exception e) {
            Logger.kLog("WebViewManager  初始化失败   " + e.toString());
        }
    }


    /**
     * The existing player is reused. It is exposed to page script under the name
     * "MediaPlayerDemo". Nothing is attached while webView is null.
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
     * The parameter must hold exactly one '=' with a value after it. For example, "uid=123" opens
     * the list for "123". Both "uid=" (split drops the trailing empty part) and "a=b=c" end in the
     * warning toast.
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
     * The three stages run in order: pre-execute, background message build, then the callback,
     * which dismisses progress and handles the message.
     */
    private void runAsyncChain(String tag) {
        WeakAsyncTask.Builder builder = WeakAsyncTask.Companion.newBuilder(this);
        builder.withPreExecute((TaskCallback<WebViewController>) controller -> postCallbackA(builder, controller))

                .withAsyncExec(controller -> obtainMessageByT(tag, controller))

                .withCallback((controller, message) -> relayMessage7B(controller, message))
                .start();
    }

    /**
     * The key is queued before the busy check. A busy manager reports state 4 and starts nothing.
     * Otherwise the song reports state 3 and the download starts at once.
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
     * A null song is ignored. The task is cancelled before state 1 is reported to the page.
     */
    private void cancelLocalSong(LocalSong2 localSong) {
        if (localSong == null) {
            return;
        }

        DownloadManager.getInstance().cancelTask(localSong.songId);
        notifySongDownload(localSong.songId, 1);
    }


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

    private static void relayMessage7B(WebViewController controller, Message obtain) {
        MessageHelper.dismissProgress();
        controller.handleMessage7(obtain);
    }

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
     * Runs a blocking server call, so it is built off the UI thread. If the result is null, what
     * stays -1000. Any code not listed below keeps what 10, the same as code 1. The server message
     * is attached only when it is not blank.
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


    private void launchPriviNixDownload(Song song) {
        if (song == null) {
            MessageHelper.showWarningToast(AppUtils.getStringRes(com.app.hero.ui.R.string.song_info_no_exit));
            return;
        }

        PriviNixDownloadActivity.LAUNCHER.launch(3, song, hostActivity);
    }

    /**
     * Integer.parseInt throws NumberFormatException when the reply is null or not numeric, and
     * nothing here catches it. A reply of -1 maps to 6, 0 maps to 8 and 1 maps to 7. Any other
     * number leaves what at -1000.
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
     * The general storage check comes first. Types 3, 6 and 7 also need DataCache's storage check.
     * A song that is not found locally is handed to runSongOperation with operation 4.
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
        if (song == null) {
            runSongOperation(utf8Str, type, 4);
            return;
        }

        int downloadState = song.getDownloadState();
        // States 0, 1 and 2 only raise a warning. Playback below still goes ahead with the
        // incomplete song.
        if (downloadState == 0 || downloadState == 1 || downloadState == 2) {
            MessageHelper.showWarningToast(AppUtils.getStringRes(com.app.hero.ui.R.string.song_no_down_complete));
        }

        // Type 1 plays inside this controller. Every other type opens PlayActivity with the song's
        // play data.
        if (type == 1) {
            playSong(song, type);
        } else {
            PlayActivity.startPlayActivity(hostActivity, song.getPlayData(), null, type);
        }

    }

    /**
     * Returns -1000 for result code -1 and for any unlisted code. Code 0 maps to 19 and carries
     * the two result args. Code 1 and both caught exceptions map to 20, so callers cannot tell a
     * refusal from a failure. Code 2 maps to 21.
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


    private static void relayMessage2(WebViewController controller, Message message) {
        MessageHelper.dismissProgress();
        controller.handleMessage2(message);
    }

    /**
     * Types 5, 6, 7, 8 and 111 share the generic song list. Type 9 opens the list only after the
     * feature dialog is confirmed. Type 12 depends on autoRefreshEnabled. Unlisted types do
     * nothing.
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
                if (autoRefreshEnabled) {
                    DownloadSongActivity.start(hostActivity, utf8Str, autoRefreshEnabled);
                } else {
                    MyKuroSongActivity.start(hostActivity, null, utf8Str, autoRefreshEnabled, false, 2);
                }
            } else if (parameter == 13) {
                MyKuroSongActivity.start(hostActivity, null, utf8Str, autoRefreshEnabled, false, 3);
            }
        } else {
            SongListActivity.start(hostActivity, parameter, null, utf8Str, autoRefreshEnabled);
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
     * A blank key only warns. A missing song is fetched through runSongOperation with operation 8
     * instead of opening the rank page.
     */
    private void openSongRankPage(String songKey, Song song) {
        if (songKey != null && songKey.trim().length() > 0) {
            if (song == null) {
                runSongOperation(songKey, 0, 8);
                return;
            }

            SongRankActivity.start(hostActivity, songKey, song, song.getSongName());

        } else {
            MessageHelper.showWarningToast(AppUtils.getStringRes(com.app.hero.ui.R.string.song_info_no_exit));
        }
    }

    /**
     * The request is sent back as obj with what 14 only when the code is 0 and the data is not
     * blank. Every other case gives what 15, with the server message as obj; that message may be
     * null.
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
        ApiResult res = api.fetchRecMp3(request.getRequestKey());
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
     * Only mode 0 starts the save. Any other mode does nothing.
     */
    private void saveImageInBackground(String[] parts, int mode) {
        if (mode == 0) {
            new Thread(() -> saveImageFromUrl(parts)).start();
        }
    }


    /**
     * Each call overwrites the stored action and script before the login screen opens, so only the
     * latest request is kept.
     */
    private void requestLogin(int statement, String data) {
        pendingAction = statement;
        lastJs = data;
        hostActivity.startActivity(new Intent(hostActivity, LoginShowDialogActivity.class));
    }

    /**
     * getBytes uses the platform default charset. The bytes are decrypted only when KCryptor
     * detects them as encrypted. A null decrypt result becomes "" before unpacking.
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
            // Only a non-null string under "a" is copied. Other types and parse errors leave the
            // clipboard unchanged.
            if (!object.isNull("a") && (object.get("a") instanceof String)) {
                String copyData = object.getString("a");
                ClipboardHelper.copyText(copyData);
            }
        } catch (Exception e) {
            Logger.kLog("doSystemCopy  Error    " + e.toString());
        }
    }


    private void openUrlInBrowser(String url, String tag_webSite, String tag_gotoBoard, String tag_gotoNews, long songId) {
        Uri webIntent = Uri.parse(url);
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, webIntent);
        hostActivity.startActivity(intent);
    }


    /**
     * Any URL whose host is "kgdrwebview" is reported as handled, even without slide_state. Any
     * slide_state sets autoPlay, but only the values "1" and "2" are forwarded to the listener, as
     * code 7.
     */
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
     * A blank key warns. Otherwise the song goes to runSongOperation with operation 2.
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
        // If evaluateJavascript throws, the same string is passed to loadUrl. That fallback only
        // runs script when the string uses the javascript: scheme.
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


}
