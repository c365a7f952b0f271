package com.app.hero.ui.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.AccountApi;
import app.async.WeakAsyncTask;
import bridge.BridgeRequest;
import callback.TargetAction;

import com.app.hero.ui.LocalsongActivity;
import com.app.hero.ui.MyKuroSongActivity;
import com.app.hero.ui.R;
import com.app.hero.ui.account.LoginShowDialogActivity;
import com.app.hero.ui.context.ActivityStack;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;

import app.dialog.ActionMenu;
import app.dialog.BottomSheet;
import app.dialog.DialogClickListener;
import app.dialog.ItemSelectListener;

import app.chorus.download.ChorusDownloadDialog;
import app.chorus.download.DownloadManager;
import app.chorus.download.InfoCache;
import app.chorus.download.ShareManager;
import app.chorus.download.SongActionListener;
import app.chorus.download.UserSession;

import java.util.ArrayList;
import java.util.HashMap;

import live.LiveShareHelper;

import media.ActivityStateListener;
import media.AudioPlayer;

import menu.MenuItem;
import model.SignItem;
import model.SignListResult;
import model.Song;

import app.network.HttpClientUtil;

import app.notify.MessageManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.pay.PayManager;

import app.payment.PayErrorListener;
import app.payment.SongPayListener;

import result.ActivityResultHandler;

import app.share.WeChatShare;

import app.util.AppUtils;
import util.Logger;
import app.util.MessageHelper;

/**
 * Drives a song web page. It turns page commands into share sheets, downloads, payments and
 * navigation, and reports results back through named page functions.
 */
public class WebViewController implements SongActionListener, SongPayListener, ActivityResultHandler, ActivityStateListener, PayErrorListener {

    private final int fromType;
    private final int pageNo;
    private final int maxSongs;
    private final int columnCount;
    private final int sourceType;
    private final int actionType;
    private final int maxRetries;
    private final int rankType;
    private final int layoutMode;
    private final int keepAliveSeconds;
    private AccountApi pageCache;
    private final int webType;
    private final int requestType;
    private final int windowType;
    private final String accessToken;
    private final String baseUrl;
    private final String notifyCheckAppInstallKey;
    private final String closeSlideKey;
    private final String cookieKey;
    private AudioPlayer cacheEntry;
    private String cookieValue;
    private String baseUrl2;
    private Activity hostActivity;
    private WebSettings webSettings;
    private HttpClientUtil httpClient;
    private PayManager shareHelper;
    private TextView titleView;
    private TextView subtitleView;
    private LinearLayout bottomBar;
    private LinearLayout topBar;
    private FrameLayout containerLayout;
    private String[] jsArgs;
    private ShareManager adHelper;
    private ChorusDownloadDialog appEventListener;
    private WebViewCallback buttonCallback;
    private final HashMap<String, Double> numericValues;
    private boolean autoRefreshEnabled;
    private WeChatShare dialogHelper;
    private boolean isLoginMode;
    private boolean autoPlay;
    private LiveShareHelper adPlayer;
    private BottomSheet currentSender;
    private ActionMenu appInfoHolder;

    public interface HostListener {
        void onRefresh();

        void onClose();
    }

    class Holder {}

    private void dispatchShareCommand(String command) {
        // String.split drops trailing empty fields, so "x|0|title|url|" yields only four fields
        // and is rejected as invalid. Field 0 is never read; fields 1 to 4 are mode and three
        // parameters.
        String[] fields = command.split("\\|");
        if (fields == null || fields.length < 5) {
            handleInvalidCommand();
            return;
        }

        Activity activity = ActivityStack.getInstance().getTopActivity();
        try {
            // Nothing is shown when no activity is on top. A non-numeric mode or any failure while
            // building the sheet is dropped silently, and unknown modes do nothing.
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

    private void handleDownloadState(Song song) {
        if (song == null) {
            MessageHelper.showWarningToast(AppUtils.getString(R.string.current_song_no_exit));
            return;
        }

        int status = song.getState();
        // Only state 0 starts a download. States 1 to 3 show a toast, and any other state does
        // nothing.
        switch(status) {
            case 1:
                MessageHelper.showWarningToast(AppUtils.getString(R.string.current_song_dowing));
                break;
            case 2:
                MessageHelper.showWarningToast(AppUtils.getString(R.string.current_song_waiting_dowing));
                break;
            case 3:
                MessageHelper.showWarningToast(AppUtils.getString(R.string.current_song_down_over));
                break;
            case 0:
                downloadSong(song);
                break;
            default:
                break;
        }
    }

    private void showExchangeDialog(int requestId, String code) {
        MessageHelper.showDialog(
                hostActivity,
                AppUtils.getString(R.string.dia_warm_prompt),
                AppUtils.getString(R.string.exchange_coin_tip),
                AppUtils.getString(R.string.dia_yes_str),
                AppUtils.getString(R.string.dia_no_str),
                new DialogClickListener() {
                    @Override
                    public void onClick(int choice) {
                        // Choice 1 means the user confirmed. The task only runs from the progress
                        // callback, so the progress dialog is up before work starts, and it is
                        // dismissed before the result is handled.
                        if (choice == 1) {
                            WeakAsyncTask.Builder task = WeakAsyncTask.Companion.of(WebViewController.this);
                            task.withPreExecute((TargetAction<WebViewController>) target -> MessageHelper.showProgress(
                                            target.hostActivity,
                                            () -> task.execute()))
                                    .withAsyncExec(target -> target.buildMessage(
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

    private void loadAjaxNotify(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The client is created lazily on the worker thread, and each call starts its own
                // thread.
                if (httpClient == null) {
                    httpClient = new HttpClientUtil();
                }

                try {
                    String content = httpClient.sendGetForString(url);
                    if (content != null && content.trim().length() > 0) {
                        // The page receives "0|" plus the body on success. It receives "1|1" when
                        // the body is empty, blank, or the request throws.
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

    private ArrayList<MenuItem> buildDownloadingMenu() {
        ArrayList<MenuItem> menuList = new ArrayList<>();
        String[] labels = AppUtils.getStringArray(R.array.webview_options_menu_downloading);

        // The menu item id equals the index in the string array, so a selected id maps back to its
        // label's position. The other build menu methods follow the same rule.
        for (int i = 0; i < labels.length; i++) {
            menuList.add(new MenuItem(i, labels[i]));
        }

        return menuList;
    }

    /**
     * Progress is dismissed before the message is handled, so any dialog the handler opens is not
     * hidden behind it.
     */
    private static void dismissProgressAndHandle(WebViewController controller, Message message) {
        MessageHelper.dismissProgress();
        controller.handleMessage7(message);
    }

    private ArrayList<MenuItem> buildDownOverOrgMenu() {
        ArrayList<MenuItem> menuList = new ArrayList<>();
        String[] labels = AppUtils.getStringArray(R.array
                .webview_options_menu_down_over_have_org_song);

        for (int i = 0; i < labels.length; i++) {
            menuList.add(new MenuItem(i, labels[i]));
        }

        return menuList;
    }

    private void openSongList(String query) {
        // The flag picks the screen. Only the second launch takes the extra argument 1.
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
        String[] labels = AppUtils.getStringArray(R.array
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
        String[] labels = AppUtils.getStringArray(R.array.webview_options_menu_no_download);

        for (int i = 0; i < labels.length; i++) {
            menuList.add(new MenuItem(i, labels[i]));
        }

        return menuList;
    }

    private String getNetworkType() {
        // The checks run in this order and the first match wins. "4" means none of the three
        // carrier checks matched.
        if (AppUtils.isUnicomSim()) {
            return "3";
        } else if (AppUtils.isTelecomSim()) {
            return "2";
        } else if (AppUtils.isMobileSim()) {
            return "1";
        }

        return "4";
    }

    private void runSongOperation(final String songId, final int operationType, final int source) {
        WeakAsyncTask.Builder task = WeakAsyncTask.Companion.of(this);
        // The progress step starts the task, and the result is passed to handleSongResult on
        // completion.
        task.withPreExecute((TargetAction<WebViewController>) target -> showSongTaskProgress(task, target))
                .withAsyncExec(target -> requestSongMessage(
                        songId,
                        operationType,
                        source,
                        target))
                .withCallback((target, message) -> handleSongResult(target, message))
                .start();
    }

    private void initShareHelper() {
        if (shareHelper == null) {
            shareHelper = new PayManager(hostActivity);
        }
    }

    /**
     * A null or empty array sends nothing, and an empty joined result sends nothing either.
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

        // Songs the download manager does not know are reported with status 0. An empty array
        // sends an empty string, and the comma is left out only before the first pair. For
        // example, ids a and b give "a:S,b:S" with each S from mapStatus.
        String state = "";
        for (int i = 0; i < songs.length; i++) {
            Song entry = DownloadManager.getInstance().findSong(songs[i]);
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

    private void routeAction(int action, String argument) {
        // Actions 1, 2, 4 and 5 need a non-empty user id. Without one, the same action and
        // argument go to the login prompt. Any other action is ignored.
        String userId = UserSession.getInstance().getUserId();
        switch(action) {
            case 1:
                if (userId != null && userId.length() > 0) {
                    performActionOne(argument);
                } else {
                    showLoginRequired(action, argument);
                }
                break;
            case 2:
                if (userId != null && userId.length() > 0) {
                    performActionTwo(argument);
                } else {
                    showLoginRequired(action, argument);
                }
                break;
            case 4:
                if (userId != null && userId.length() > 0) {
                    performActionFour(argument);
                } else {
                    showLoginRequired(action, argument);
                }
                break;
            case 5:
                if (userId != null && userId.length() > 0) {
                    performActionFive(argument);
                } else {
                    showLoginRequired(action, argument);
                }
                break;
            default:
                break;
        }
    }

    private void routeNavigation(int target, String param1, String param2) {
        switch(target) {
            case 7:
                navigateSeven(param1, param2);
                break;
            case 8:
                navigateEight(param1, param2);
                break;
            case 9:
                navigateNine(param1, param2);
                break;
            case 10:
                navigateTen(param1, param2);
                break;
            case 11:
                UserSpaceInfoActivity.launch(hostActivity, param1);
                break;
            // Targets 11 and 12 both open the user space with param1 only. param2 is not used for
            // them.
            case 12:
                UserSpaceInfoActivity.launch(hostActivity, param1);
                break;
            default:
                break;
        }
    }

    private ArrayList<MenuItem> buildWaitMenu() {
        ArrayList<MenuItem> menuList = new ArrayList<>();
        String[] labels = AppUtils.getStringArray(R.array.webview_options_menu_wait);

        for (int i = 0; i < labels.length; i++) {
            menuList.add(new MenuItem(i, labels[i]));
        }

        return menuList;
    }

    private WeChatShare getDialogHelper() {
        if (dialogHelper == null) {
            dialogHelper = new WeChatShare(hostActivity);
        }

        return dialogHelper;
    }

    private void showShareMenu(final String title, final String url) {
        appInfoHolder = new ActionMenu(
                hostActivity,
                new ItemSelectListener() {
                    @Override
                    public void onItemSelected(int index) {
                        // A new sheet replaces currentSender on every selection, even for an index
                        // other than 1 or 2. Only 1 and 2 send, with channel "1" or "2".
                        currentSender = new BottomSheet(hostActivity, title, url);
                        if (index == 1) {
                            currentSender.send("1");
                        } else if (index == 2) {
                            currentSender.send("2");
                        }
                    }
                });

        ArrayList<MenuItem> menuList = new ArrayList<>();
        // The item ids 1 and 2 here are the indexes checked in onItemSelected above.
        menuList.add(new MenuItem(1, "发送给朋友"));
        menuList.add(new MenuItem(2, "分享到朋友圈"));
        appInfoHolder.setItems(menuList);
        appInfoHolder.show();
    }

    private void showSongAndPlay(Song song) {
        if (DownloadManager.getInstance().downloading) {
            String num = DownloadManager.getInstance().getCurrentSongId();
            if (num != null && num.trim().length() > 0) {
                // If another song is still actively downloading (state 1), the page gets state 4
                // for it before this song is reported as 3 and played. song must not be null.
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
     * Returns null for null or blank text, or text that is not a JSON object. Keys that are
     * missing or JSON null leave the field at its default, and "b" is kept as a string.
     */
    public static SignListResult parseBasicInfo(String jsonText) {
        if (jsonText != null && jsonText.trim().length() > 0) {
            try {
                JSONObject obj = new JSONObject(jsonText);

                SignListResult result = new SignListResult();
                if (!obj.isNull("o")) {
                    result.status = obj.optInt("o");
                }

                if (!obj.isNull("m")) {
                    result.message = obj.optString("m");
                }

                if (!obj.isNull("w")) {
                    result.warning = obj.optString("w");
                }

                if (!obj.isNull("r")) {
                    result.resultCode = obj.optInt("r");
                }

                if (!obj.isNull("u")) {
                    result.link = obj.optString("u");
                }

                if (!obj.isNull("b")) {
                    result.body = obj.optString("b");
                }

                return result;
            } catch (JSONException e) {
            }
        }

        return null;
    }

    /**
     * Maps result codes from background tasks to toasts, dialogs and page callbacks. A null
     * message and any unlisted code do nothing.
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
                // On this path and in cases 3, 4, 5, 15 and 18, obj is cast without a check, so it
                // must be a String or null. A null, empty or blank value falls back to the
                // built-in text.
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
                showErrorMessage(AppUtils.getString(R.string.cancel_attent_fail));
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

                // Only a non-empty hint is toasted. The page is told to refresh favorites either
                // way.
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
                    menuOperatFailMsg = AppUtils.getString(R.string.favorite_Fail);
                }

                showErrorMessage(menuOperatFailMsg);
                break;
            case 11:
                Object foEntry = message.obj;
                String errorString3 = foEntry instanceof String ? (String) foEntry : null;

                if (errorString3 == null || errorString3.length() <= 0) {
                    errorString3 = AppUtils.getString(R.string.favorited);
                }

                // An already-favorited reply is shown as a message and then refreshes favorites
                // like a success.
                showErrorMessage(errorString3);

                callJsNoArgs("notify_favorites");
                break;
            case 12:
                callJsNoArgs("notify_destory_favorites");
                break;
            case 13:
                showErrorMessage(AppUtils.getString(R.string.sorry_del_favorite_fail));
                break;
            case 14:
                if (adHelper == null) {
                    adHelper = new ShareManager(hostActivity);
                }

                // obj must be a BridgeRequest. The share manager is created on first use and then
                // reused.
                adHelper.shareOnlineSong((BridgeRequest) message.obj);
                break;
            case 15:
                String rec_info = (String) message.obj;
                if (rec_info == null || rec_info.trim().length() == 0) {
                    rec_info = AppUtils.getString(R.string.get_rec_info_fail);
                }

                MessageHelper.showWarningToast(rec_info);
                break;
            case 18:
                String net_data_alt = (String) message.obj;
                if (net_data_alt != null && net_data_alt.trim().length() > 0) {
                    showNotice(net_data_alt);
                } else {
                    showNotice(AppUtils.getString(R.string.buy_diamond_fail));
                }
                break;
            case 19:
                // arg2 is passed before arg1. The order must match what the sender put into the
                // message.
                MessageManager.getInstance().storeRangeAlt(UserSession.getInstance().getUserId(), message.arg2,
                        message.arg1);
                showNotice(AppUtils.getString(R.string.exch_gold_succ));
                break;
            case 20:
                showNotice(AppUtils.getString(R.string.exch_gold_fail));
                break;
            case 21:
                showNotice(AppUtils.getString(R.string.exch_gold_lack2));
                break;
            case 22:
                showNotice(AppUtils.getString(R.string.net_error));
                break;
            case 23:
                Activity top = ActivityStack.getInstance().getTopActivity();
                // No second login screen is opened when the login screen is already on top. Its
                // result arrives with request code 10000.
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
     * Same envelope keys as parseBasicInfo, except that "b" is a list of items with keys i, t and
     * o. Returns null for null or blank text.
     */
    private SignListResult parseSongDetail(String jsonText) {
        if (jsonText != null && jsonText.trim().length() > 0) {
            SignListResult result = null;
            try {
                JSONObject obj = new JSONObject(jsonText);

                result = new SignListResult();
                if (!obj.isNull("o")) {
                    result.status = obj.optInt("o");
                }

                if (!obj.isNull("m")) {
                    result.message = obj.optString("m");
                }

                if (!obj.isNull("w")) {
                    result.warning = obj.optString("w");
                }

                if (!obj.isNull("r")) {
                    result.resultCode = obj.optInt("r");
                }

                if (!obj.isNull("u")) {
                    result.link = obj.optString("u");
                }

                if (!obj.isNull("b")) {
                    // getJSONArray throws when "b" is not an array, and getJSONObject throws when
                    // an element is not an object. In both cases the fields read so far are kept
                    // and items stays unset.
                    JSONArray jsonList = obj.getJSONArray("b");
                    // An empty array leaves items unset rather than setting an empty list.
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
                                    sgItem.title = item.optString("t");
                                }

                                if (!item.isNull("o")) {
                                    sgItem.order = item.optInt("o");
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
}
