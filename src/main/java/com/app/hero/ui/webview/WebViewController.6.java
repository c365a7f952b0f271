package com.app.hero.ui.webview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import anim.CarAnimView;
import app.pay.PayManager;
import app.network.ApiEndpoint;
import config.ConfigLoader;
import app.network.UrlConfig;
import app.chorus.download.DownloadManager;
import app.chorus.download.SongActionListener;
import core.SongDownloader;
import app.chorus.download.UserSession;
import decorate.DecorateFragment;
import app.dialog.ActionMenu;
import app.dialog.ChallengeListener;
import dialog.WebDialog;
import event.EventCenter;
import event.EventSubscriber;
import app.fashion.FigurePreviewDialog;
import lifecycle.ActivityStateListener;
import app.live.LiveManager;
import menu.MenuItem;
import order.WebOrders;
import app.payment.PayErrorListener;
import app.payment.PaymentManager2;
import app.payment.SongPayListener;
import share.BridgeRequest;
import app.notify.MessageManager;
import app.util.AppUtils;
import app.util.AppUtilsKt;
import app.util.ByteUtil;
import app.util.DataCache;
import app.util.DeviceInfo;
import util.Logger;
import app.util.MessageHelper;
import app.share.WeChatShare;
import weibo.ActivityResultDispatcher;
import weibo.ActivityResultHandler;

import com.app.hero.ui.AlreadyDownloadActivity;
import com.app.hero.ui.MainActivity;
import com.app.hero.ui.QuerySongActivity;
import com.app.hero.ui.R;
import com.app.hero.ui.SingerListActivity;
import com.app.hero.ui.WeekTaskActivity;
import com.app.hero.ui.account.LoginShowDialogActivity;
import com.app.hero.ui.account.TalentPersonalInfoEditActivity;
import com.app.hero.ui.account.kt.AccountSafeAndBindingActivity;
import com.app.hero.ui.album.song.AlbumDetailActivity;
import com.app.hero.ui.chorus.ChorusOfAllActivity;
import com.app.hero.ui.context.ActivityStack;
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
import com.app.hero.ui.onlineplayer.OnlineLastPlayActivity;
import com.app.hero.ui.onlineplayer.OnlinePlayerActivity;
import com.app.hero.ui.talentspace.TalentSpaceStatusContentActivity;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;
import com.app.hero.ui.talentsquare.TalentPetRankActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import org.json.JSONObject;

/**
 * Handles the native orders that web pages shown in a WebView send to the app.
 */
public class WebViewController implements SongActionListener,
        SongPayListener, ActivityResultHandler, ActivityStateListener,
        PayErrorListener {

    public static boolean sDebugFlag;

    private String[] jsArgs;

    public interface PageCallback {
        void onRefresh();
        void onClose();
    }

    private Activity hostActivity;
    private WebView webView;
    private LinearLayout topBar, bottomBar;
    private FrameLayout containerLayout;

    private Handler mainHandler;

    private PayManager shareHelper;
    private JsBridgeHandler jsBridge;
    private PageCallback pageCallback;
    private ValueCallback<Uri> uploadCallback;

    private final int opAddAttention;
    private final int opCancelAttention;
    private final int opPlayAllRec;
    private final int opAddFavorite;
    private final int opCancelFavorite;
    private final int opCloseWeb;
    private final int opAttentionList;
    private final int opFansList;
    private final int opRecorderList;
    private final int opFavoritesList;
    private final int opUserDynamicPage;
    private final int opShareList;
    private final int opRecordMenu;
    private final int opLogin;
    private EventSubscriber eventSubscriber;
    private WebDialog webDialog;
    private final int opPlayRecommend;
    private final int opShowRank;
    private final int opBuySong;
    private final int opDownloadSong;
    private final int opBuyDiamond;
    private final int opExchangeCoin;
    private final int opShareWeixin;
    private final int opShowMenu;
    private final int opLongTouch;

    private final String jsNotifyOauth;
    private final String jsNotifyAjaxContent;
    private final String jsNotifySimType;
    private final String jsNotifyDeviceInfo;
    private final String jsNotifyCreatePlayer;
    private final String jsNotifyClientInfo;
    private final String jsNotifySongDownload;

    private String currentUrl;
    private String currentTitle;

    private int pendingAction;
    private String pendingUrl;

    private String userAgent;
    private String cookieValue;
    private String messageTag;

    private boolean isLoginMode;
    private boolean autoRefreshEnabled;
    private ConfigLoader configLoader;
    private int pageType;
    private ChallengeListener dlHelper;
    private CarAnimView customHandler;
    private SongDownloader songDownloader;
    private String[] downloadSongIds;

    private final HashMap<String,Double> numericValues;

    private WebViewCallback buttonCallback;

    /**
     * Parses an order sent by a web page and runs the matching native action.
     * Orders may carry pipe-delimited parameters.
     *
     * @return true if the order was handled natively
     */
    public boolean handleOrders(String url, String data) {
        Logger.kLog("handleOrders    order    " + data + "  url  " + url);
        if (url == null) {
            return false;
        }

        String userId = UserSession.getInstance().getUserId();
        if (WebOrders.get("WEB_ORDER_EXPORT_HISTORY").equals(data)) {
            WebViewOfBrowseActivity.launch(hostActivity, url, 16);
            return true;
        }

        if (pageType == 13) {
            return false;
        }

        if (interceptUrl(url)) {
            return true;
        }

        String urlStr = null;
        try {
            urlStr = URLDecoder.decode(url, "utf-8");
        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            urlStr = URLDecoder.decode(url);
        }

        if(urlStr != null && urlStr.endsWith("/") && urlStr.length()>1) {
            urlStr = urlStr.substring(0, urlStr.length() -1);
        }
        String order = null;
        String[] pems = null;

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

        if(UrlConfig.getUrlForPath(ApiEndpoint.APP_DOWNLOAD_LINK).equals(order)) {
            Uri uri = Uri.parse(urlStr);
            Intent intent = new Intent(Intent.ACTION_VIEW ,uri);
            hostActivity.startActivity(intent);
            return true;
        }

        if (order.contains(WebOrders.get("WEB_ORDER_RELOAD_WEBINFO"))) {
            EventCenter.getInstance().post("KuroWebViewReloadEvent", null);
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
                return true;
            }
            if (hostActivity!=null) {
                Intent intent = new Intent(hostActivity, AccountSafeAndBindingActivity.class);
                hostActivity.startActivity(intent);

            }
            return true;
        }
        if (WebOrders.get("WEB_ORDER_LOGON").equals(order)) { //登录成功
            boolean is = UserSession.getInstance().isLogin();
            if(is){
                DataCache.instance.deleteGiftFile();
                UserSession.getInstance().setLoginState(true);
                UserSession.getInstance().loadUserInfo(userId);
            }
            return true;

        }
        else if (WebOrders.get("WEB_ORDER_OPEN").equals(order)) { // 一般打开网页
            jsArgs = splitFields(urlStr);
            if(jsArgs ==null || jsArgs.length<2) return true;

            Intent intent = new Intent(hostActivity, WebViewOfBrowseActivity.class);
            intent.putExtra("key_url", jsArgs[1]);
            intent.putExtra("key_ui_type", 0);
            hostActivity.startActivity(intent);
            return true;
        }
        else if (WebOrders.get("WEB_ORDER_CLOSE").equals(order)){ // 关闭网页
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
            jsArgs = splitFields(urlStr);
            if(jsArgs !=null && jsArgs.length>=2) {
                String str = jsArgs[1].substring(Integer.valueOf(4),jsArgs[1].length());
                updateRelation(1, str);
            }
            return true;

        }else if (WebOrders.get("WEB_ORDER_CANCEL_ATTENTION").equals(order)) { // 取消关注
            jsArgs = splitFields(urlStr);
            if(jsArgs !=null && jsArgs.length>=2) {
                String str = jsArgs[1].substring(Integer.valueOf(4),jsArgs[1].length());
                updateRelation(2, str);
            }
            return true;
        }
        else if (WebOrders.get("WEB_ORDER_ADD_FAVORITE").equals(order)) { // 添加到收藏夹
            jsArgs = splitFields(urlStr);
            if(jsArgs !=null && jsArgs.length>=2) {
                String str = jsArgs[1].substring(Integer.valueOf(3),jsArgs[1].length());
                updateRelation(4, str);
            }
            return true;
        }else if (WebOrders.get("WEB_ORDER_CANCEL_FAVORITE").equals(order)) { // 取消收藏
            jsArgs = splitFields(urlStr);
            if(jsArgs !=null && jsArgs.length>=2) {
                String str = jsArgs[1].substring(Integer.valueOf(3),jsArgs[1].length());
                updateRelation(5, str);
            }
            return true;
        }
        else if (WebOrders.get("WEB_ORDER_JUMP_TO_SHARE_PAGE").equals(order)) { // 跳转到分享页面
            jsArgs = splitFields(urlStr);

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
                    showSharePage(createScheduleCmd);
                    return true;
                }else {
                    MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.ui_no_complete_waiting));
                    return true;
                }
            }else {
                onOrderParamError();
                return true;
            }
        }
        else if (WebOrders.get("WEB_ORDER_JUMP_TO_ATTENTION_LIST").equals(order)) { // 跳转到关注列表
            jsArgs = splitFields(urlStr);

            if (jsArgs != null && jsArgs.length >= 3) {
                routeNavigation(7, jsArgs[1], jsArgs[2]);
            }
            return true;
        }
        else if (WebOrders.get("WEB_ORDER_JUMP_TO_FANS_LIST").equals(order)) { // 跳转到粉丝列表
            jsArgs = splitFields(urlStr);
            if (jsArgs != null && jsArgs.length >= 3) {
                routeNavigation(8, jsArgs[1], jsArgs[2]);
            }
            return true;
        }
        else if (WebOrders.get("WEB_ORDER_JUMP_TO_SHARE_LIST").equals(order)) { // 跳转到分享列表
            pems = urlStr.split("\\|");

            if(pems == null || pems.length < 3) {
                onOrderParamError();
            }else {
                routeNavigation(12,pems[1],pems[2]);
            }
            return true;
        }
        else if (WebOrders.get("WEB_ORDER_JUMP_TO_FAVORITES_LIST").equals(order)) { // 跳转到收藏列表
            jsArgs = splitFields(urlStr);
            if (jsArgs != null && jsArgs.length >= 3) {
                routeNavigation(10, jsArgs[1], jsArgs[2]);
            }
            return true;
        }
        else if (WebOrders.get("WEB_ORDER_JUMP_TO_RECORDER_LIST").equals(order)) { // 跳转到录音列表
            jsArgs = splitFields(urlStr);
            if (jsArgs != null && jsArgs.length >= 3) {
                routeNavigation(9, jsArgs[1], jsArgs[2]);
            }
            return true;
        }
        else if (WebOrders.get("WEB_ORDER_OPEN_LOGIN_INTERFACE").equals(order)) { // 打开登录界面
            startOperation(14, null);
            Logger.kLog("WebViewManager order -->> Login");
            return true;
        }
        else if (WebOrders.get("WEB_ORDER_GET_CLIENT_INFO").equals(order)) { // 获取客户端信息
            notifyClientInfo();
            return true;
        }
        else if (WebOrders.get("WEB_ORDER_GET_WEIBO_OAUTH_INFO").equals(order)) { // 获取微博授权信息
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
            jsArgs = splitFields(urlStr);
            if(jsArgs==null || jsArgs.length<2) {
                onOrderParamError();
                return true;
            }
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
                onOrderParamError();
            }

            return true;
        }
        else if (WebOrders.get("WEB_ORDER_SHOW_COMPETITION_MENU").equals(order)) {
            String[] wegoPems = urlStr != null ? urlStr.split("\\|") : null;
            if(wegoPems !=null && wegoPems.length>=2) {
                String[] value = wegoPems[1].split("=");
                if(value !=null && value.length==2) {
                    showCompetitionMenu(value[1]);
                    return true;
                }else {
                    onOrderParamError();
                    return true;
                }

            }else {
                onOrderParamError();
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
                    String[] s_ids = songId.split(",");
                    if(s_ids != null && s_ids.length > 0) {
                        notifySongsDownloadInfo(s_ids);
                        return true;
                    }else {
                        onOrderParamError();
                        return true;
                    }

                }else {
                    onOrderParamError();
                    return true;
                }

            }else {
                onOrderParamError();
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
                    content = ByteUtil.decodeUrl(content);
                }
                Intent intent = new Intent(hostActivity, WebViewOfBrowseActivity.class);
                intent.putExtra("key_url", content);
                intent.putExtra("key_ui_type", 0);
                hostActivity.startActivity(intent);
            }else {
                onOrderParamError();
            }
            return true;
        }
        else if (WebOrders.get("WEB_ORDER_SHOW_BROWSER").equals(order) ||
            WebOrders.get("WEB_ORDER_SHOW_BROWSER2").equals(order)) {

            jsArgs = splitFields(urlStr);

            if (jsArgs != null && jsArgs.length >= 2) {
                Uri uri = Uri.parse(jsArgs[1]);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                hostActivity.startActivity(intent);
            }
            return true;
        }
        else if (WebOrders.get("WEB_ORDER_JUMP_TO_USER_DYNAMIC_PAGE").equals(order)) {
            pems = urlStr != null ? urlStr.split("\\|") : null;
            if(pems ==null || pems.length < 2) {
                onOrderParamError();
            }else {
                routeNavigation(11,pems[1],null);
            }

            return true;
        }
        else if (WebOrders.get("WEB_ORDER_DOWNLOAD_SONG").equals(order)) { // 下载歌曲
            pems = urlStr != null ? urlStr.split("\\|") : null;
            if(pems==null || pems.length<2) {
                onOrderParamError();
            }else {
                String[] pems2 = pems[1].split("=");
                if(pems2 ==null || pems2.length != 2) {
                    onOrderParamError();
                }else {
                    downloadSong(pems2[1]);
                }
            }
            return true;
        }
        else if (WebOrders.get("WEB_ORDER_GO_LEAD_SONG").equals(order)) { // 推荐歌曲
            pems = urlStr != null ? urlStr.split("\\|") : null;
            if(pems==null || pems.length<2) {
                onOrderParamError();
            }else {
                String[] pems2 = pems[1].split("=");
                if(pems2 ==null || pems2.length != 2) {
                    onOrderParamError();
                }else {
                    playSong(1,pems2[1]);
                }
            }

            return true;
        }
        else if (WebOrders.get("WEB_ORDER_GO_REC_SONG").equals(order)) { // 推荐录音
            pems = urlStr != null ? urlStr.split("\\|") : null;
            if(pems==null || pems.length<3) {
                onOrderParamError();
            }else {
                String[] pems2 = pems[1].split("=");
                if(pems2 ==null || pems2.length != 2) {
                    onOrderParamError();
                }else {
                    playSong(3,pems2[1]);
                }
            }
            return true;
        }
        else if (WebOrders.get("WEB_ORDER_GO_BANG").equals(order)) { // 查看排行榜
            pems = urlStr != null ? urlStr.split("\\|") : null;
            if(pems==null || pems.length<2) {
                onOrderParamError();
            }else {
                String[] pems2 = pems[1].split("=");
                if(pems2 ==null || pems2.length != 2) {
                    onOrderParamError();
                }else {
                    openRankPage(pems2[1],null);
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
                onOrderParamError();
            }else {
                String[] pems2 = pems[1].split("=");
                if(pems2 ==null || pems2.length != 2) {
                    onOrderParamError();
                }else {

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
                onOrderParamError();
            }else {
                String[] pems2 = pems[1].split("=");
                if( pems2 ==null || pems2.length != 2) {
                    onOrderParamError();
                }else {

                    sendDefault(pems2[1]);
                }
            }

            return true;
        }
        else if (WebOrders.get("WEB_ORDER_GET_BUY_SONG").equals(order)) {	// 购买成功歌曲的id

            pems = urlStr != null ? urlStr.split("\\|") : null;
            if(pems==null || pems.length<2) {
                onOrderParamError();
            }else {
                String[] pems2 = pems[1].split("=");
                if( pems2 ==null || pems2.length != 2) {
                    onOrderParamError();
                }else {

                    String songId = pems2[1];
                    String[] s_ids = songId.split(",");
                    if(s_ids != null && s_ids.length > 0) {
                        notifyBuySongs(s_ids);
                    }else {
                        onOrderParamError();
                    }
                }
            }
            return true;
        }

        else if(WebOrders.get("WEB_ORDER_CREATE_PLAYER").equals(order)) { //创建播放器
            createPlayer();
            callJsNoArgs("notify_create_player");
            return true;
        }
        else if(WebOrders.get("WEB_ORDER_GET_AJAX_CONTENT").equals(order)) { //获取ajax数据内容
            pems = urlStr != null ? urlStr.split("\\|") : null;
            if(pems != null && pems.length >= 2) {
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
                onOrderParamError();
            }else {
                String[] pems2 = pems[1].split("=");
                if( pems2 ==null || pems2.length != 2) {
                    onOrderParamError();
                }else {

                    String pageSingerId = pems2[1];
                    UserSpaceInfoActivity.launch(hostActivity, pageSingerId);
                }
            }

            return true;
        }else if (WebOrders.get("WEB_ORDER_LOCAL_PLAYER").equals(order)) { // 播放本地歌曲
            pems = urlStr != null ? urlStr.split("\\|") : null;
            if(pems==null || pems.length<2) {
                onOrderParamError();
            }else {
                String[] pems2 = pems[1].split("=");
                if( pems2 ==null || pems2.length != 2) {
                    onOrderParamError();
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
                onOrderParamError();
            }else {
                String competitionUrl = extractQueryValue(pems[1]);
                if(competitionUrl != null && competitionUrl.trim().length()>0) {
                    Intent intent = new Intent(hostActivity, WebViewOfBrowseActivity.class);
                    intent.putExtra("key_url", competitionUrl);
                    intent.putExtra("key_ui_type", 10);
                    hostActivity.startActivity(intent);

                }else {
                    onOrderParamError();
                }
            }
            return true;
        }
        else if (WebOrders.get("WEB_OPEN_WEB_URL").equals(order)) {

            if (AppUtilsKt.isEmptyValue(urlStr)) {
                onOrderParamError();
                return true;
            }

            pems = urlStr.split("\\|");
            if (pems.length < 2) {
                onOrderParamError();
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
                onOrderParamError();
            }else {
                getMediaHelper().openRank(hostActivity, pems[2], Integer.parseInt(pems[3]), pems[1]);
            }
            return true;
        }
        else if (WebOrders.get("WEB_ORDER_GO_CHROUS").equals(order)) { // 合唱台
           ChorusOfAllActivity.start(hostActivity, data, autoRefreshEnabled, isLoginMode);
           return true;
        }
        else if(WebOrders.get("WEB_ORDER_GO_CHANNEL").equals(order)){ // 点歌台
            getMediaHelper().openChannel(hostActivity);

            return true;
        }

        else if (WebOrders.get("WEB_ORDER_GO_SONG_TICKET").equals(order)) {
            return true;
        }

        else if (WebOrders.get("WEB_ORDER_GO_LIVEROOM_LIST").equals(order)) {
            Intent intent = new Intent(hostActivity, WebViewOfBrowseActivity.class);
            intent.putExtra("key_url", UrlConfig.getUrl(ApiEndpoint.LIVE_ROOM) + DeviceInfo.getPlatformCode()+"&version="+ DeviceInfo.getVersionName());
            intent.putExtra("key_ui_type", 4);
            hostActivity.startActivity(intent);
            return true;
        }

        else if (WebOrders.get("WEB_ORDER_GO_LIVEROOM").equals(order)) {
            pems = urlStr != null ? urlStr.split("\\|") : null;
            if(pems==null || pems.length<2) {
                onOrderParamError();
            }else {
                String roomId = pems[1];
                LiveMainActivity.enterLiveRoom(hostActivity, roomId);
            }
            return true;
        }
        else if (WebOrders.get("WEB_ORDER_GO_LIVEROOM_USERINFO").equals(order)) {
            pems = urlStr != null ? urlStr.split("\\|") : null;
            if(pems==null || pems.length<3) {
                onOrderParamError();
            }else {
                String singerId = pems[2];
                String roomId = pems[1];

                showUserInfo(singerId, roomId);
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
                onOrderParamError();
            }else {
                String uid = pems[5];
                if (uid != null && !"0".equals(uid)) {

                    int diamondCount = Integer.parseInt(pems[2]);
                    String payMode = pems[3];
                    requestPayDialog(diamondCount, uid, payMode);
                } else {
                    showLoginDialog(AppUtils.getStringRes(R.string.no_login_kuro_ok));
                }
            }

            return true;
        }
        else if (WebOrders.get("WEB_ORDER_EXCHANGE_COIN").equals(order)) { //金币兑换
            pems = urlStr != null ? urlStr.split("\\|") : null;
            if( pems ==null || pems.length<4) {
                onOrderParamError();
            }else {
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
            openSongMenu(6, data);
            return true;
        }
        else if (WebOrders.get("WEB_ORDER_LOCAL_SONG").equals(order)
            || WebOrders.get("WEB_ORDER_FLUTTER_LOCAL_SONG").equals(order)) { //本地歌曲
            openSongMenu(9, data);
            return true;
        }
        else if (WebOrders.get("WEB_ORDER_POP_SONG").equals(order)) { //流行歌曲
            openSongMenu(5, data);
            return true;
        }
        else if (WebOrders.get("WEB_ORDER_POWR_SONG").equals(order)) {
            openSongMenu(8, data);
            return true;
        }
        else if (WebOrders.get("WEB_ORDER_BEEN_SING").equals(order)) { //已唱歌曲
            Intent intent = new Intent(hostActivity, AlreadyDownloadActivity.class);
            hostActivity.startActivity(intent);
            return true;
        }
        else if (WebOrders.get("WEB_ORDER_ADD_SONG").equals(order)) {
            openSongMenu(10, data);
            return true;
        }
        else if (WebOrders.get("WEB_ORDER_KTV_SONG").equals(order)) {
            openSongMenu(7, data);
            return true;
        }
        else if (WebOrders.get("WEB_ORDER_DOWNLOADED_SONG").equals(order)) { //下载歌曲
            openSongMenu(12, data);
            return true;
        }
        else if (WebOrders.get("WEB_ORDER_MY_RECORD").equals(order)) {//我的录唱

            if(autoRefreshEnabled){
                return true;
            }
            openSongMenu(13, data);
            return true;
        }
        else if (WebOrders.get("SHARE_WEIXIN_WEBURL").equals(order)) {
            pems = urlStr != null ? urlStr.split("\\|") : null;
            if(pems==null || pems.length<4) {
                onOrderParamError();
            }else {

                shareWeixinUrl(pems[3], pems[1], pems[2]);
            }

            return true;
        }
        else if (WebOrders.get("OPEN_SHARE_IMAGE").equals(order)) { // 分享图片
            shareImage(urlStr);

            return true;
        }else if (WebOrders.get("OPEN_STATUS_DETAIL").equals(order)) {
            pems = urlStr != null ? urlStr.split("\\|") : null;
            if(pems==null || pems.length<2) {
                onOrderParamError();
            }else {
                TalentSpaceStatusContentActivity.start(hostActivity, pems[1], 0, null);
            }

            return true;
        }
        else if(WebOrders.get("LIVE_HOUSE_ZUOJIA").equals(order)){ //座驾
            pems = urlStr != null ? urlStr.split("\\|") : null;
            if(pems==null || pems.length<2) {
                onOrderParamError();
            }else {
                Intent intent = new Intent(hostActivity, LiveRoomCarActivity.class);
                hostActivity.startActivityForResult(intent, 4);
            }

            return true;
        }
        else if(WebOrders.get("LIVE_HOUSE_DAOJU").equals(order)){ //道具

            pems = urlStr != null ? urlStr.split("\\|") : null;
            if(pems==null || pems.length<2) {
                onOrderParamError();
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
                onOrderParamError();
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
                onOrderParamError();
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
                onOrderParamError();
            }else {
                initShareHelper();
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
                onOrderParamError();
            }else {
                String singerId = pems[1];
                showUserInfo(singerId, null);
            }

            return true;
        }

        else if(WebOrders.get("PLAY_CAR_ANI").equals(order)) { // 座驾特效
            pems = urlStr != null ? urlStr.split("\\|") : null;
            if(pems == null || pems.length<2) {
                onOrderParamError();
            }else {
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
                onOrderParamError();
            }else {
                String uid = pems[4];
                if(uid != null && !"0".equals(uid)){
                    uid = uid + "|"+pems[2] + "|"+pems[1];
                    int diamondCount = Integer.parseInt(pems[2]);  // 钻石数量
                    String payMode = pems[3];  // 渠道

                    PaymentManager2.getInstance().paySong(hostActivity, uid ,diamondCount,payMode);
                }else {
                    showLoginDialog(AppUtils.getStringRes(R.string.no_login_kuro_ok));
                }
            }

            return true;
        }else if(WebOrders.get("QING_CHANG").equals(order)){
            openSongMenu(111, data);
            return true;
        }
        else if (WebOrders.get("WEB_ORDER_SINGER_LIST").equals(order)) {
            try {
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
            if(LiveManager.getInstance().isSingerOnline()) {
                LiveManager.getInstance().addHostSong();

            }else {
                MessageHelper.showWarningDialog(hostActivity, "暂不支持主持功能");

            }
            return true;
        }
        else if(WebOrders.get("OPEN_INTIMACY").equals(order)) { // 亲密值
            Activity topActivity = ActivityStack.getInstance().getTopActivity();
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
                int dlState = DownloadManager.getInstance().getDownloadState(singID);
                notifySongDownload(singID, dlState);
                return true;

            }
        }
        else if (WebOrders.get("ORDER_PRIVINIX_CHALLENGE").equals(order)) {
            return launchPlayFromArgs(pems);
        }
        else if (WebOrders.get("ORDER_CHALLENGE_BACK").equals(order)) {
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
                final String[] menuArgs = pems;
                ActionMenu menu = new ActionMenu(hostActivity,
                        sucImg -> onLongTouchMenuClick(menuArgs, sucImg));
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
                notifyClient(pems[1]);
            }
            return true;
        }

        else if (WebOrders.get("ORDER_SHOW_QRCODE").equals(order)) {
            // 跳转到二维码展示页面
            if(pems != null && pems.length>=3){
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
            String appKey = null;
            if(pems !=null && pems.length>=2 && AppUtils.isValidText(pems[1])) {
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
                        WebViewOfBrowseActivity.launch(hostActivity, taobaoUrl, 0);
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

            if (pems != null && pems.length >= 2) {

                Logger.kLog("WEB_ORDER_DO_COPY   in   " + Arrays.toString(pems));
                copyToClipboard(pems[1]);

            }
            return true;
        }

        else if (order.contains(WebOrders.get("WEB_ORDER_OPEN_WX"))) {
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

            if (topActivity != null && topActivity.getClass() != OnlineLastPlayActivity.class) {
                topActivity.startActivity(new Intent(topActivity, OnlineLastPlayActivity.class));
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
            return true;
        }
        LinearLayout bottomBar = this.bottomBar;
        if (bottomBar != null) {
            bottomBar.setVisibility(0);
        }
        if(urlStr.contains(WebOrders.get("PAYPLE_RESULT")) ||
                urlStr.contains(WebOrders.get("ALIPAYS_RESULT")) ){

            EventCenter.getInstance().post("reshPaySucc", null);
        }
        return false;
    }
}
