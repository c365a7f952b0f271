/*
 * Shows the signed-in user's own page, or a sign-in header when no usable user id is stored. The
 * page holds the avatar and frame, nickname, level progress, diamond and gold balances, VIP and
 * KTV level entries, a friends strip, order items and shortcut entries. initViews binds the views
 * and, when signed in, starts a worker thread. That thread first fills userInfo from the local
 * cache and then from the server, posting handler messages whose what codes handleMessage6
 * dispatches to bind views or show errors. onResume detects a change of signed-in user and reruns
 * initViews, while EventBus notifications deduct diamonds or reload the page. Server replies are
 * written back to the local cache and Prefs, where later loads and the shop and auction entries
 * read them.
 */
package com.app.hero.ui.me;

import app.util.AppUtils;
import app.util.BitmapLoader;
import app.util.DataCache;
import app.util.DeviceInfo;
import app.util.Logger;
import app.util.Prefs;
import app.util.StorageUtil;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.notify.MessageManager;
import app.notify.MessageStore;

import app.payment.PaymentManager2;

import ca.ImageLoader2;

import com.app.hero.ui.R;
import com.app.hero.ui.SetupActivity;
import com.app.hero.ui.account.LoginShowDialogActivity;
import com.app.hero.ui.account.TalentPersonalInfoEditActivity;
import com.app.hero.ui.context.ActivityStack;
import com.app.hero.ui.context.BaseFragment;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.customview.InterceptScrollView;
import com.app.hero.ui.customview.MyCircleImageView;
import com.app.hero.ui.customview.ProgressBarOfText;
import com.app.hero.ui.family.FamilySetupActivity;
import com.app.hero.ui.guideInfo.AppTaskGuideMiniBar;
import com.app.hero.ui.market.AchieveActivity;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;
import com.app.hero.ui.webview.WebViewController;
import com.app.hero.ui.webview.WebViewOfBrowseActivity;
import com.gyf.immersionbar.ImmersionBar;
import com.opensource.svgaplayer.SVGAImageView;

import app.login.ActivityNavigator;

import app.relation.FriendAdapter;

import app.fashion.AlbumNavigator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.dialog.ConfirmDialog;

import k7.OrderItem;
import model.ServerInfo;

import app.dialog.LoadingDialog;
import dialog.PromptDialog;
import m5.RefreshListener;

import exception.DataException;
import exception.NetworkException;

import app.api.AccountApi;
import app.api.EventBus;
import app.api.LiveApiClient;

import app.network.ApiEndpoint;
import app.network.UrlConfig;

import app.chorus.download.SvgaLoader;
import app.chorus.download.UserSession;

import w7.WelfareInfo;
import w7.WelfareItem;
import w7.UserInfoCache;

import app.async.WeakAsyncTask;

import app.chat.ChatMsgStore;

import config.MeInfo;
import config.KtvNoteStatus;

import app.live.LiveLevelManager;

/**
 * 我的个人主页
 */
public class MeMainFragment extends BaseFragment
        implements AbsListView.OnScrollListener, View.OnClickListener, RefreshListener, app.payment.SongPayListener {
    private final boolean enabled = true;
    /**
     * These final int fields are set from literals, so Java treats them as constant variables,
     * which lets handleMessage6 use them as case labels; making any of them non-final would stop
     * the switch from compiling. Values one to ten are the message codes posted by loadServerData,
     * onRefresh, createResultMessage and loadInBackground.
     */
    private final int one = 1;
    private final int two = 2;
    private final int three = 3;
    private final int four = 4;
    private final int five = 5;
    private final int six = 6;
    private final int seven = 7;
    private final int eight = 8;
    private final int nine = 9;
    private final int ten = 10;
    private TextView levelTitleView = null;                  // 等级文字
    private TextView nameView = null;                        // 昵称
    private TextView errorView = null;                       // 加载数据失败时显示的错误信息
    private TextView achieveTagView = null;                  // "成就"右上角的一个标记
    private ProgressBarOfText levelProgressBar = null;       // 等级进度条
    private RelativeLayout vipLayout = null;                 // vip图标的区域
    private LinearLayout vipUpCutRuleLayout = null;          // vip升保级规则的区域
    /**
     * Filled only by loadCachedUserInfo from the stored server reply, not by loadServerData, so
     * the order rows always come from the copy on disk. initViews resets it to null before each
     * load.
     */
    private ArrayList<OrderItem> orderList = null;           // 订单列表信息
    private boolean orderFilled = false;                     // 订单列表是否已经填充
    private boolean loggedIn = false;                        // 是否已经处于登录状态
    private TextView personalCenterTag = null;               // 个人中心消息通知
    /**
     * Written on the worker thread by loadCachedUserInfo and loadServerData and read on the main
     * thread by the bind methods; volatile makes a newly assigned object visible across those
     * threads. onResume sets it to null when the signed-in user changes.
     */
    private volatile MeInfo userInfo = null;
    /**
     * Re-read from UserSession by initViews, by onResume when the user changes and after a login
     * result; "0", blank and null all count as signed out in initViews.
     */
    private String userId = null;                             // 用户ID。可以是空、也可以能是0
    private MessageStore infoCache = null;
    private LiveApiClient userService = null;
    private LinearLayout progressLayout = null;             // 加载中显示布局
    private MyCircleImageView headImage = null;              // 头像
    private SVGAImageView headFrameView = null;                // 头像框
    private InterceptScrollView scrollView = null;            // 可滚动页面
    private RelativeLayout topLayout = null;                 // 隐藏的顶部
    private TextView diamondView = null;                     // 钻石
    LinearLayout orderLayout = null;                         // 订单列表布局
    private TextView goldView = null;                        // 金币
    private TextView welfareDiamondView = null;              // 每日福利钻石
    private LinearLayout welfareLayout = null;               // 福利
    private ImageView vipTagView = null;                     // VIP标记
    private RelativeLayout shopLayout = null;                // 商店
    private String vipUrl = null;
    private View noLoginView = null;
    private View topView = null;
    /**
     * Set by onFriendClick before opening the relation page, so the next onResume treats the
     * return as a user change and reruns initViews; onResume clears it at the end.
     */
    private boolean returnedFromRelation = false;
    /**
     * Created lazily and shared by execWelfareCmd and markItemRead, which both pass a command
     * string to openUrl.
     */
    private WebViewController cmdRunner = null;
    /**
     * Handler built without a Looper argument, so it delivers on the looper of the thread that
     * constructs the fragment. Worker-thread results therefore reach handleMessage6 on that
     * thread, after the work already queued there. Messages that arrive after isDestroyed is set
     * are dropped so no view is touched.
     */
    private Handler handler = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (isDestroyed) {
                return false;
            }
            handleMessage6(message);
            return false;
        }
    }).get());
    private ConfirmDialog upgradeDialog = null;
    private LoadingDialog loadingDialog5 = null;
    private PromptDialog promptDialog = null;

    /**
     * 发起升级请求
     */
    private void runLoginCheck() {
        // Upgrade flow started by onUpgradeConfirm: the pre-execute step shows a loading view,
        // createResultMessage runs off the main thread, and the callback hides loading and feeds
        // the resulting code to handleMessage6. The isDestroyed check keeps the callback from
        // touching views of a destroyed fragment.
        WeakAsyncTask.Builder<MeMainFragment, Message> builder = WeakAsyncTask.Companion.with(this);
        builder.withPreExecute(fragment -> {
                    fragment.showLoading(getActivity(), () -> callRunnable(builder));
                })
                .withAsyncExec(fragment -> fragment.createResultMessage())
                .withCallback((fragment, result) -> {
                    if (fragment.isDestroyed) return;
                    fragment.dismissLoading();
                    fragment.handleMessage6(result);
                })
                .start();
    }
    /**
     * Registers this object with EventBus: "refreshDim" is routed to getMsg and
     * "MeMainReloadMeInfoNotify" to reloadMeInfo. onDestroy unregisters both by those same event
     * names, so a rename must be made in both places.
     */
    private void registerNotifies() {
        EventBus.getDefault().register(this, "getMsg:", "refreshDim");
        EventBus.getDefault().register(this, "reloadMeInfo", "MeMainReloadMeInfoNotify");
    }
    /**
     * Persists the current userInfo for loadCachedUserInfo to read back on the next load. Profile
     * fields go into the MessageStore cache, the diamond and gold balances go to MessageManager,
     * and avatar, level, VIP status and nickname go to UserSession. Does nothing while userInfo is
     * null.
     */
    private void saveUserInfo() {
        if (userInfo != null) {
            UserInfoCache cache = new UserInfoCache();
            cache.setUserId(userId);
            cache.setNickname(userInfo.getNickname());
            cache.setSignature(userInfo.getSignature());
            cache.setLevel(userInfo.getLevel());
            cache.setLevelTitle(userInfo.getLevelTitle());
            cache.setAvatarUrl(userInfo.getAvatarUrl());
            MessageManager.getInstance().storeRangeAlt(userId, userInfo.getDiamondCount(), userInfo.getGoldCount());
            cache.setNewMsgCount(userInfo.getNewMsgCount());
            cache.setNoticeCount(userInfo.getNoticeCount());
            cache.setCurrentExp(userInfo.getCurrentExp());
            cache.setTotalExp(userInfo.getTotalExp());
            cache.setLevelTip(userInfo.getLevelTip());
            cache.setNeedUpgrade(userInfo.isNeedUpgrade());
            cache.levelProgressText = userInfo.levelProgressText;
            getInfoCache().saveUserInfo(cache);
            UserSession.getInstance().saveLoginInfo(userId, userInfo.getAvatarUrl(), userInfo.getLevel(),
                    userInfo.getLevelTitle(), userInfo.getVipStatus());
            UserSession.getInstance().saveNickname(userInfo.getNickname(), userId);
        }
    }
    /**
     * Inflates the page layout without attaching it; the container only supplies layout params.
     * All view lookups happen later, in onViewCreated through initViews.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.me_new_activity_layout, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 绑定UI
     */
    private void bindUserInfo() {
        // Pushes userInfo into every bound view; called from handleMessage6 after the cached or
        // server data is ready. updateNickname writes the level title into levelTitleView and
        // updateLevel then overwrites it with "Lv." plus the level, so with this order the "Lv."
        // text is what stays visible.
        if (userInfo == null) {
            return;
        }
        loadAvatarImage();
        loadFrame();
        setNickname(userInfo.getNickname());
        updateVipTag(userId);
        updateNickname();
        updateLevel(userInfo.getLevel(), userInfo.getCurrentExp(),
                userInfo.getTotalExp(), userInfo.levelProgressText);
        // String concatenation turns the counts into text; for example 1200 diamonds show as
        // "1200".
        diamondView.setText("" + userInfo.getDiamondCount());
        goldView.setText("" + userInfo.getGoldCount());
        welfareDiamondView.setText("" + userInfo.welfareDiamond);
        hideAchieveTag();
        MessageManager.getInstance().updateFamilyTag();
        setupFriendsList();
        // Each bind with needUpgrade set shows the upgrade prompt again unless it is already on
        // screen; its confirm button starts runLoginCheck.
        if(userInfo.isNeedUpgrade()) {
            showUpgradeDialog();
        }
        // vipUrl is kept in the field so the vipLayout click opens it later; a blank or missing
        // URL hides the VIP area and its rules block.
        if (userInfo.vipUrl != null && userInfo.vipUrl.trim().length() > 0 && vipLayout != null) {
            vipUrl = userInfo.vipUrl;
            vipLayout.setVisibility(View.VISIBLE);
            vipLayout.setOnClickListener(this);
            if(vipUpCutRuleLayout != null) {
                vipUpCutRuleLayout.setVisibility(View.VISIBLE);
            }
        } else {
            vipLayout.setVisibility(View.GONE);
            if(vipUpCutRuleLayout != null) {
                vipUpCutRuleLayout.setVisibility(View.GONE);
            }
        }
        fillOrderList();
        // The KTV block appears only when a level name is present. Its icon is shown only when an
        // icon name and a positive level value are both present; otherwise the image is cleared so
        // a previous user's icon does not remain.
        if ( userInfo.ktvLevelName != null && !userInfo.ktvLevelName.isEmpty() ) {     // 有等级名称时显示KTV等级
            requireView().findViewById(R.id.me_main_ktv_lv_bg).setVisibility(View.VISIBLE);
            requireView().findViewById(R.id.me_main_ktv_lv).setOnClickListener(this);
            TextView lvName =requireView().findViewById(R.id.me_main_ktv_lv_name_tv) ;
            lvName.setText(userInfo.ktvLevelName);
            if( userInfo.ktvLevelIcon != null && !userInfo.ktvLevelIcon.isEmpty() && userInfo.ktvLevelValue > 0) {
                   ImageView levelIV = requireView().findViewById(R.id.me_main_ktv_lv_lv_icon);
                LiveLevelManager.sizeLevelIcon(levelIV, (int) userInfo.ktvLevelValue);
                // A locally cached gift icon is used first; ImageLoader2 loads it by name only
                // when no drawable can be read from that path.
                String iconPath = DataCache.instance.getGiftIconPath(userInfo.ktvLevelIcon);
                Drawable icon = BitmapLoader.loadDrawable(iconPath);
                if (icon != null) {
                    levelIV.setImageDrawable(icon);
                } else {
                    ImageLoader2.loadIcon(levelIV, userInfo.ktvLevelIcon);
                }
            } else {
                ImageView levelIV =requireView().findViewById(R.id.me_main_ktv_lv_lv_icon) ;
                levelIV.setImageDrawable(null);
            }
            if(userInfo.ktvRank != null && !userInfo.ktvRank.isEmpty()) {
                TextView rankTv =requireView().findViewById(R.id.me_main_ktv_lv_rank_tv) ;
                // With rank "12" the text reads "排名 12"; an empty rank clears the text.
                rankTv.setText("排名 " + userInfo.ktvRank);
            } else {
                TextView rankTv = requireView().findViewById(R.id.me_main_ktv_lv_rank_tv);
                rankTv.setText(null);
            }

        }else {
            requireView().findViewById(R.id.me_main_ktv_lv_bg).setVisibility(View.GONE);
        }

        // The VIP level entry needs both a title and a URL, because its click in onClick opens
        // vipLevelUrl; if either is missing the whole entry is hidden.
        if ( userInfo.vipLevelTitle == null || userInfo.vipLevelTitle.isEmpty() || userInfo.vipLevelUrl == null || userInfo.vipLevelUrl.isEmpty()){
            requireView().findViewById(R.id.me_vip_lv_layout).setVisibility(View.GONE);
        } else{
            requireView().findViewById(R.id.me_vip_lv_layout).setVisibility(View.VISIBLE);
            requireView().findViewById(R.id.me_vip_lv_layout).setOnClickListener(this);
            TextView vip_lv_title_tv = requireView().findViewById(R.id.me_vip_lv_title_tv);
            vip_lv_title_tv.setText(userInfo.vipLevelTitle);
            if(userInfo.vipLevelRank != null && !userInfo.vipLevelRank.isEmpty()) {
                TextView vip_lv_rank_tv = requireView().findViewById(R.id.me_vip_lv_rank_tv);
                vip_lv_rank_tv.setText(userInfo.vipLevelRank);
            }
        }
    }
    private void hideAchieveTag() {
        if (achieveTagView != null) {
            achieveTagView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示错误信息。在请求服务器失败时被调用。
     *
     * @param type 错误类型
     */
    private void showLoadError(int type) {
        // Called for server failures with code two (bad or empty reply) and three (network error).
        // Code 1 makes the view visible without changing its text, and other codes do the same.
        if (errorView == null) {
            return;
        }
        errorView.setVisibility(View.VISIBLE);
        switch (type) {
        case 1:
            // nodata...
            break;
        case 2:
            // 网络接口返回出错
            errorView.setText(AppUtils.getStringRes(R.string.get_data_fail));
            break;
        case 3:
            // 网络出错
            errorView.setText(AppUtils.getStringRes(R.string.net_error));
            break;
        }
    }

    private void showLevelDialog(String message) {
        // The dialog and its message are created on the first call and reused after that. Its
        // width is set after show, to the screen width minus 100 scaled units; for example, on a
        // 1080-pixel screen where the scale yields 150, the width is 930.
        if (loadingDialog5 == null) {
            loadingDialog5 = new LoadingDialog(this.getActivity());
            loadingDialog5.setMessage(message);
        }
        loadingDialog5.show();
        WindowManager.LayoutParams lp = loadingDialog5.getWindow().getAttributes();
        lp.width = ScreenAdapter.screenWidth - ScreenAdapter.scaleInt(100);
        loadingDialog5.getWindow().setAttributes(lp);
    }

    /**
     * 隐藏页面加载框
     */
    private void hideLoading() {
        if (progressLayout != null) {
            progressLayout.setVisibility(View.GONE);
        }
    }

    private void showErrorDialog(String error) {
        ConfirmDialog ConfirmDialog = new ConfirmDialog(getActivity(), null);
        ConfirmDialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
        ConfirmDialog.setMessage(error);
        ConfirmDialog.setButtons(AppUtils.getStringRes(R.string.dia_ok_str), null);
        ConfirmDialog.showDialog();
    }

    private Message createResultMessage() {
        // Runs on the WeakAsyncTask worker and turns the level-upgrade reply into a handler code.
        // Code "0" gives six with the WelfareInfo attached, "2" gives nine, any other code or a
        // null reply gives seven, and a NetworkException gives eight. handleMessage6 then shows
        // the reward dialog or the matching error.
        Message result = Message.obtain();
        result.what = -1000;
        try {
            WelfareInfo welfareInfo = getUserService().updateUserLevel(userId);
            if (welfareInfo != null) {
                if ("0".equals(welfareInfo.getCode())) {
                    result.what = six;
                    result.obj = welfareInfo;
                } else if ("2".equals(welfareInfo.getCode())) {
                    result.what = nine;
                } else {
                    result.what = seven;
                }
            } else {
                result.what = seven;
            }
        } catch (NetworkException exception) {
            exception.printStackTrace();
            result.what = eight;
        }
        return result;
    }

    private void showUpgradeDialog() {
        // Built once with its confirm callback and reused; the isDialogShowing check stops
        // repeated binds from stacking the same dialog.
        if (upgradeDialog == null) {
            upgradeDialog = new ConfirmDialog(getActivity(), this::onUpgradeConfirm);
            upgradeDialog.setTitle(AppUtils.getStringRes(R.string.dia_warm_prompt));
            upgradeDialog.setMessage(AppUtils.getStringRes(R.string.upgrade_tips));
            upgradeDialog.setButtons(AppUtils.getStringRes(R.string.upgrade_tips2),
                    AppUtils.getStringRes(R.string.dia_cancel_str));
        }
        if (!upgradeDialog.isDialogShowing()) {
            upgradeDialog.showDialog();
        }
    }

    private void execWelfareCmd(String url) {
        // Runs the welfare command held in userInfo.welfareCmd through the shared
        // WebViewController; a null or empty command is ignored.
        Logger.kLog("welfare--->>> execCmd cmd:" + url);
        if (url != null && url.isEmpty() == false) {
            if (cmdRunner == null) {
                cmdRunner = new WebViewController(getActivity());
            }
            cmdRunner.openUrl(url, null);
        }
    }

    /**
     * 从本地缓存中读取用户信息
     */
    private void loadCachedUserInfo() {
        // 用户随身信息
        UserInfoCache cache = getInfoCache().getUserInfo(userId);
        // Copies the cached profile fields onto userInfo, creating it when needed, so the page can
        // show data before the server replies. Runs on the worker thread in loadInBackground and
        // on the main thread from onResume.
        if (cache != null) {
            Logger.log("regUserInfo MeMain getCatchData", "loginUserId" + userId);
            Logger.log("regUserInfo MeMain getCatchData", "userName" + cache.getNickname());
            if (userInfo == null) {
                userInfo = new MeInfo();
            }
            userInfo.setNickname(cache.getNickname());
            userInfo.setSignature(cache.getSignature());
            userInfo.setLevel(cache.getLevel());
            userInfo.setLevelTitle(cache.getLevelTitle());
            userInfo.setAvatarUrl(cache.getAvatarUrl());
            // Balances come from MessageManager's per-user counters rather than the cache, the
            // same source refreshCounts reads, so deductions and rewards recorded there show up
            // here.
            userInfo.setDiamondCount(MessageManager.getInstance().getIntOf(userId));
            userInfo.setGoldCount(MessageManager.getInstance().getCountOf(userId));
            userInfo.setNewMsgCount(cache.getNewMsgCount());
            userInfo.setNoticeCount(cache.getNoticeCount());
            userInfo.setCurrentExp(cache.getCurrentExp());
            userInfo.setTotalExp(cache.getTotalExp());
            userInfo.setLevelTip(cache.getLevelTip());
            userInfo.setNeedUpgrade(cache.isNeedUpgrade());
            userInfo.levelProgressText = cache.levelProgressText;
        }

        // The cached server reply of this user. The order list is taken even when userInfo is
        // still null. VIP and frame fields need an existing userInfo.
        MeInfo meInfo = getUserService().parseMeInfo(DataCache.instance.readText(StorageUtil.resourcePaths.getMeInfoPath()));
        if (meInfo != null) {
            orderList = meInfo.getOrderList();
            if (userInfo != null) {
                userInfo.vipUrl = meInfo.vipUrl;

                userInfo.headFrameUrl = meInfo.headFrameUrl;
                userInfo.headFrameType = meInfo.headFrameType;
            }
        }
    }

    private LiveApiClient getUserService() {
        // Created lazily on first use; both the worker thread and click handlers call this.
        if (userService == null) {
            userService = new LiveApiClient();
        }
        return userService;
    }

    private void showPromptDialog(WelfareInfo welfareInfo) {
        // A null reward leaves any current dialog untouched; otherwise the single PromptDialog
        // instance is filled with the new reward and shown.
        if (welfareInfo == null) {
            return;
        }
        if (promptDialog == null) {
            promptDialog = new PromptDialog(getActivity());
        }
        promptDialog.setWelfareInfo(welfareInfo);
        promptDialog.show();
    }

    /**
     * Progress is the whole-number percentage of current over total, so 350 of 1000 gives 35 and 2
     * of 3 gives 66. A total of zero or less gives 0, avoiding a division by zero. Without a tip
     * text the bar shows "350/1000".
     */
    public void updateLevel(String level, long current, long total, String strTips) {
        if (levelTitleView != null) {
            String s = "Lv." + level;
            levelTitleView.setText(s);
        }
        if (levelProgressBar != null) {
            levelProgressBar.setMax(100);
            int pv = 0;
            if (total > 0) {
                pv = (int) ((100 * current) / total);
            }
            levelProgressBar.setProgress(pv);
            if (strTips == null || strTips.trim().length() == 0) {
                levelProgressBar.setText(current + "/" + total);
            } else {
                levelProgressBar.setText(strTips);
            }
        }
    }

    /**
     * Unregisters the two events that registerNotifies added, by their event names, and hides the
     * page loading layout.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        hideLoading();
        EventBus.getDefault().unregister("refreshDim");
        EventBus.getDefault().unregister("MeMainReloadMeInfoNotify");
    }
    @Override
    public void onSongPaid(String songName) {
    }

    /**
     * Called through RefreshListener; posting code five makes refreshCounts run on the handler's
     * thread instead of the caller's.
     */
    @Override
    public void onRefresh() {
        handler.sendEmptyMessage(five);
    }

    /**
     * 消息通知
     */
    public void getMsg(Object msg) {
        // Receives "refreshDim" events. An Integer price is subtracted from the diamond balance
        // only when it is positive and no larger than the balance; for example, 500 diamonds and a
        // price of 120 leave 380, stored in MessageManager. The text view is not updated here; the
        // new value appears on the next refreshCounts.
        if (diamondView == null) {
            return;
        }
        if (userInfo != null && msg instanceof Integer) {
            int price = ((Integer) msg).intValue();
            if (userInfo.getDiamondCount() >= price && price > 0) {
                int remain = userInfo.getDiamondCount() - price;
                userInfo.setDiamondCount(remain);
                MessageManager.getInstance().putCount(userId, remain);
            }
        }
    }

    /**
     * Only RESULT_OK returns are handled. Code 12 comes from the profile editor opened in onClick,
     * 11 from a login, and 13 from AchieveActivity, after which the achievement tag is hidden and
     * its new-flag cleared.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 12:
                // 从个人信息编辑页面返回
                loadAvatarImage();
                loadFrame();
                setNickname(UserSession.getInstance().getNickname(userId));
                updateVipTag(userId);
                break;
            case 11:
                // 用户登录
                userId = UserSession.getInstance().getLoginUserId();
                // After a login the new user id is read and the detail views are bound and loaded,
                // without going through initViews.
                setupRightIcon();
                showLoggedIn();
                break;

            case 13:
                // 成就
                hideAchieveTag();
                MessageManager.getInstance().clearNewTag(1);
                break;

            default:
                break;
        }
    }
    @Override
    public void onClick(View v) {
        // Every click passes through the AppUtils gate first; when it refuses, the click is
        // ignored.
        if (!AppUtils.isClickAllowed()) {
            return;
        }
        if (loggedIn == false) {
            // 当未登录时，点“注册 登录”，就启动登录页面
            if (v.getId() == R.id.welcome_setupLayout  || v.getId() == R.id.right_icon) {
                // While signed out, the setup entry and the right icon still open settings; every
                // other click leads to sign-in instead of its normal target.
                openSetup();
            } else {
                Logger.kLog("LoginShowDialogActivity  show");
                ArrayList<ServerInfo> infoLis = UserSession.getInstance().getAccountList();
                ActivityNavigator activityNavigator = new ActivityNavigator(this.getActivity());
                // Saved accounts open the account list; with none, the login page is opened with
                // request code 200.
                if (infoLis != null && infoLis.size() > 0) {  //已有账号
                    activityNavigator.openAccountList(false);
                } else{
                    activityNavigator.putExtra("start_activity_state", true);
                    activityNavigator.putExtra("requestCode", 200);
                    activityNavigator.openLogin(true, 200);
                }
            }
            return;
        }

        if (v.getId() == R.id.infoLL) {
            //个人信息
            UserSpaceInfoActivity.start(this.getActivity(), userId);
        } else if (v.getId() == R.id.llDiamond) {
            // 钻石
            MessageManager.openBuyDiamond(this.getActivity(), userId);
        } else if (v.getId() == R.id.llCoin) {
            //金币
           MessageManager.openBuyCoin(this.getActivity(),userId);
        } else if (v.getId() == R.id.levelLayout) {
            // 等级
            if(userInfo != null && userInfo.getLevelTip() != null && userInfo.getLevelTip().length() > 0) {
                // Shows the level tip text in the loading-style dialog; clicks do nothing when
                // there is no tip.
                showLevelDialog(userInfo.getLevelTip());
            }
        } else if (v.getId() == R.id.shopLayout) {
            // 商城
            String shopUrl = Prefs.getString("KUROK_OK_SHOP_URL", UrlConfig.getShopUrl());
            // The shop URL is the one loadServerData stored in Prefs, falling back to UrlConfig's
            // default, and is opened only when not blank.
            if (shopUrl != null && shopUrl.trim().length() > 0) {
                WebViewOfBrowseActivity.openUrlIfLoggedIn(shopUrl);
            }
        } else if (v.getId() == R.id.vipLayout) {
            // vip
            if(vipUrl!= null && vipUrl.trim().length() > 0) {
                Intent vipIntent = new Intent(this.getActivity(), WebViewOfBrowseActivity.class);
                vipIntent.putExtra("key_url", vipUrl);
                vipIntent.putExtra("key_ui_type", 0);
                startActivity(vipIntent);
            }
        } else if (v.getId()== R.id.dailyTaskLayout || v.getId() == R.id.me_main_task_bar) {
            // The daily task entry and the task bar share this target; nothing opens until the
            // server data has provided a task URL.
            if (userInfo != null && userInfo.getTaskUrl() != null && userInfo.getTaskUrl().length() > 0) {
                WebViewOfBrowseActivity.openWebView(getActivity(), userInfo.getTaskUrl(),0);
            }
        } else if (v.getId() ==  R.id.personalCenterLayout) {
            // Passes the new message count to the personal center, or 0 while userInfo is not
            // loaded.
            int sourceType = (userInfo != null ? userInfo.getNewMsgCount() : 0);
            MyPersonalCenterActivity.start(this.getActivity(), sourceType);
        }// 拍卖
        else if (v.getId() == R.id.saleLayout) {
            // Skips opening the auction page when a WebViewOfBrowseActivity is already on top, so
            // a fast second tap cannot stack a second copy.
            if (ActivityStack.getInstance().getTopActivity().getClass() != WebViewOfBrowseActivity.class) {
                Intent webIntent = new Intent(this.getActivity(), WebViewOfBrowseActivity.class);
                webIntent.putExtra("key_url", Prefs.getString("KURO_OK_AUCTION_URL", null));
                webIntent.putExtra("key_ui_type", 0);
                startActivity(webIntent);
            }
        }
        else if (v.getId() == R.id.achieveLayout) {
            // 成就
            if (ActivityStack.getInstance().getTopActivity().getClass() != AchieveActivity.class) {
                // Started for result with code 13 so onActivityResult can clear the achievement
                // tag on return; the top-activity check avoids stacking a second copy.
                Intent intent = new Intent(this.getActivity(), AchieveActivity.class);
                startActivityForResult(intent, 13);
            }
        } else if (v.getId() == R.id.feedback_layout) {          // 意见反馈
            String feedbackUrl = UrlConfig.getUrlForPath(ApiEndpoint.FEED_BACK_HTTP);
            Intent feedbackIntent = new Intent(this.getActivity(), WebViewOfBrowseActivity.class);
            feedbackIntent.putExtra("key_url", feedbackUrl);
            feedbackIntent.putExtra("key_ui_type", 0);
            startActivity(feedbackIntent);
        } else if (v.getId() == R.id.my_info_Layout) {           // 个人信息
            Logger.kLog("MeMainManager   out");
            // Opened with request code 12, which onActivityResult uses to reload the avatar,
            // frame, nickname and VIP tag.
            new AlbumNavigator().openPersonalInfoEdit(getActivity(), userId, 12);
        } else if (v.getId() == R.id.figureLayout) {         //我的形象

            Intent figureIntent = new Intent(this.getActivity(), MyFigureShowActivity.class);
            startActivity(figureIntent);

        } else if (v.getId() == R.id.enjoytheRideLayout) {     //乐享座驾
            // A blank URL from the string resource falls back to the UrlConfig car endpoint. After
            // opening it, the KURO_OK_IS_SHOW_CAR flag in Prefs is cleared.
            String url = getUserService().getWebUrl(R.string.CAR_URL);
            if (url == null || url.trim().length() == 0) {
                url = UrlConfig.getUrl(ApiEndpoint.MY_CAR_INFO);
            }
            WebViewOfBrowseActivity.openWebView(getActivity(), url, 0);
            Prefs.putBoolean("KURO_OK_IS_SHOW_CAR", false);

        } else if ((v.getId() == R.id.headDreeLayout)) {        // 头像装扮
            // The head-dress URL is read from Prefs with an empty default, so nothing opens until
            // a URL has been stored under that key.
            String url = Prefs.getString("headDressManageUrl", "");
            if (url != null && url.trim().length() > 0) {
                WebViewOfBrowseActivity.openWebView(getActivity(), url, 0);
            }

        } else if (v.getId() == R.id.setupLayout || v.getId() == R.id.right_icon) {
            openSetup();
        } else if (v.getId() == R.id.llWelfare) {                 // 福利
            // Runs the welfare command from the loaded user data; before data arrives the click
            // does nothing.
            Logger.kLog("welfare--->>> clicked welfare");
            if (userInfo != null) {
                execWelfareCmd(userInfo.welfareCmd);
            }
        } else if (v.getId() == R.id.me_main_ktv_lv) {            // KTV等级
            // getActivity can be null while the fragment is detached; the check avoids starting
            // the activity from a null context.
            Activity activity = getActivity();
            if (activity != null) {
                Intent intent2 = new Intent(activity, MyKtvLevelStatisticsActivity.class);
                activity.startActivity(intent2);
            }
        } else if (v.getId() == R.id.me_vip_lv_layout) {          // VIP等级
            if (userInfo != null) {
                WebViewOfBrowseActivity.openWebView(getActivity(), userInfo.vipLevelUrl, 0);
            }
        }
    }

    private void showLoggedIn() {
        // Switches to the signed-in header, rebinds the detail views and starts the background
        // load. It relies on topView and noLoginView having been found by initViews and
        // setupStatusBar.
        noLoginView.setVisibility(View.GONE);
        topView.setVisibility(View.VISIBLE);
        initDetailViews();
        startDataThread();
    }

    /**
     * Adds one inflated row per order item to orderLayout. The new tag on a row shows when the
     * version stored in Prefs under the item's cmd is lower than the item's version.
     */
    private void fillOrderList() {
        if (orderFilled) {
            return;
        }
        // The flag is set once rows are added and cleared by initViews, so rows are added at most
        // once per load. Repeated binds cannot append duplicate rows.
        if (orderList == null || orderList.size() <= 0 || orderLayout == null) {
            // An empty or missing list hides the section without setting orderFilled, so a later
            // bind with a list can still fill it.
            orderLayout.setVisibility(View.GONE);
            return;
        }
        orderFilled = true;
        orderLayout.setVisibility(View.VISIBLE);
        for (int i = 0; i < orderList.size(); i++) {
            final OrderItem item = orderList.get(i);
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.me_info_order_item, null);
            LinearLayout rootLayout = (LinearLayout) view.findViewById(R.id.rootLayout);
            final View newTag = view.findViewById(R.id.orderNewTag);
            // Missing keys read as 0, so an item with version 3 that was never opened shows the
            // new tag, and after a click stores 3 it stops showing.
            int ver = Prefs.getInt("KURO_OK_PRIVINIX_ITEM_VERSION" + item.cmd, 0);
            if (ver < item.version) {
                newTag.setVisibility(View.VISIBLE); // 显示新标记
            } else {
                newTag.setVisibility(View.GONE);
            }
            // 不同位置的背景设置
            if (orderList.size() == 1) {
                // Rows get rounded ends by position: a single row uses the cell background, while
                // with three rows the first uses the top, the second the middle and the third the
                // bottom background.
                rootLayout.setBackgroundResource(R.drawable.me_list_cell_bg);
            } else if (i == 0) {
                rootLayout.setBackgroundResource(R.drawable.me_list_top_bg);
            } else if (i == orderList.size() - 1) {
                rootLayout.setBackgroundResource(R.drawable.me_list_bottom_bg);
            } else {
                rootLayout.setBackgroundResource(R.drawable.me_list_middle_bg);
            }
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click runs the item's command and records its version, then hides the
                    // tag directly so the row updates without a rebind.
                    markItemRead(item.cmd, item.version);
                    Prefs.putInt("KURO_OK_PRIVINIX_ITEM_VERSION" + item.cmd, item.version);
                    newTag.setVisibility(View.GONE);
                }
            });
            ImageView iconImage = (ImageView) view.findViewById(R.id.orderIV);
            loadImage(iconImage, item.iconUrl, R.drawable.privinix_item_default_icon);
            TextView titleText = (TextView) view.findViewById(R.id.orderTV);
            titleText.setText(item.title);
            orderLayout.addView(view);
        }
    }

    private void loadImage(ImageView iconImage, String url, int defaultResId) {
        // The local save path is derived from the URL so ImageDisplay can reuse a stored copy;
        // defaultResId is shown when the image cannot be loaded.
        String savePath = DataCache.instance.getImagePathByUrl(url);
        ImageLoader2.ImageDisplay.display(iconImage, url, savePath, defaultResId);
    }

    private void updateMessageBadge() {
        // Reads the cached new-message count of the current login user. The badge is hidden for 0,
        // shows the number from 1 to 99, and shows "99+" for anything above, so 150 displays
        // "99+".
        UserInfoCache cache = getInfoCache().getUserInfo(UserSession.getInstance().getLoginUserId());
        if (personalCenterTag != null) {
            personalCenterTag.setVisibility(View.GONE); // 消息通知
            if (cache != null) {
                if (cache.getNewMsgCount() > 0) {
                    personalCenterTag.setVisibility(View.VISIBLE);
                    if (cache.getNewMsgCount() > 99) {
                        personalCenterTag.setText("99+");
                    } else {
                        personalCenterTag.setText("" + cache.getNewMsgCount());
                    }
                }
            }
        }
    }

    /**
     * 密友列表
     */
    private void setupFriendsList() {
        // The friends section is looked up through the activity's views rather than the fragment
        // view, and the method returns quietly when either the activity or the section is missing.
        // It is called from initViews and again from every bind.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        View relationView = activity.findViewById(R.id.relationRootLayout);
        if (relationView == null) {
            return;
        }
        View leftIcon = relationView.findViewById(R.id.icon);
        leftIcon.setVisibility(View.VISIBLE);
        TextView titleText = relationView.findViewById(R.id.titleTxt);
        titleText.setText("我的密友");
        relationView.findViewById(R.id.sp_layout).setVisibility(View.VISIBLE);
        RecyclerView listView = (RecyclerView) relationView.findViewById(R.id.infoList2);
        // The horizontal list is shown only when loaded user data has friends; before data arrives
        // it stays hidden.
        if (userInfo != null && userInfo.friendList.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            LinearLayoutManager mgr = new LinearLayoutManager(activity);
            mgr.setOrientation(RecyclerView.HORIZONTAL);
            listView.setLayoutManager(mgr);
            FriendAdapter adapter = new FriendAdapter(activity);
            adapter.setData(userInfo.friendList);
            listView.setAdapter(adapter);
        } else {
            listView.setVisibility(View.GONE);
        }
        // A click on the section itself goes to onFriendClick, which also sets
        // returnedFromRelation.
        relationView.setOnClickListener(v -> onFriendClick(activity, v));
        final GestureDetector detector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }
            @Override
            public void onShowPress(MotionEvent e) {
            }
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap inside the list opens the relation page as well, but without setting
                // returnedFromRelation, so returning from it does not force a full reload.
                if (loggedIn) {
                   final Intent intent = new Intent(activity, RelationDetailInfoActivity.class);
                        activity.startActivity(intent);
                } else {
                    // When signed out, LoginShowDialogActivity is started unless it is already the
                    // top activity.
                    if(ActivityStack.getInstance().getTopActivity().getClass() != LoginShowDialogActivity.class) {
                        Intent intent = new Intent(activity, LoginShowDialogActivity.class);
                        activity.startActivity(intent);
                    }
                }
                return true;
            }
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                    float distanceY) {
                return false;
            }
            @Override
            public void onLongPress(MotionEvent e) {
            }
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
        // The listener returns the detector's result, which is false for down, scroll and fling,
        // so the RecyclerView keeps its own scrolling; only a single tap up is consumed.
        listView.setOnTouchListener((v, event) -> onTouchDetect(detector, v, event));
    }

    /**
     * 配置、显示“拍品”图标
     */
    private void updateAuctionEntry() {
        // The auction entry is shown only when the Prefs flag is true and a non-blank auction URL
        // is stored; loadServerData refreshes that URL from each server reply.
        View auctionView = requireView().findViewById(R.id.saleLayout);
        String url = Prefs.getString("KURO_OK_AUCTION_URL", null);
        boolean isShow = Prefs.getBoolean("KURO_OK_IS_SHOW_AUCTION", false);
        if (isShow && url != null && url.trim().length() > 0) {
            auctionView.setVisibility(View.VISIBLE);
            auctionView.setOnClickListener(this);
        } else {
            auctionView.setVisibility(View.GONE);
        }
    }
    /**
     * 配置、显示“商店”图标
     */
    private void updateShopEntry() {
        // Also stores the shop view in shopLayout. The entry is visible when the stored shop URL,
        // or UrlConfig's default, is not blank.
        String shopUrl = Prefs.getString("KUROK_OK_SHOP_URL", UrlConfig.getShopUrl());
        shopLayout = (RelativeLayout) requireView().findViewById(R.id.shopLayout);
        if (shopUrl != null && shopUrl.trim().length() > 0) {
            shopLayout.setVisibility(View.VISIBLE);
            shopLayout.setOnClickListener(this);
        } else {
            shopLayout.setVisibility(View.GONE);
        }
    }

    private void setupRightIcon() {
        // The right icon is always made visible and clickable; onClick sends it to settings
        // whether signed in or not.
        View rightIcon = requireView().findViewById(R.id.right_icon);
        rightIcon.setVisibility(View.VISIBLE);
        rightIcon.setOnClickListener(this);
    }


    private void setupStatusBar() {
        // Makes the content draw under the status bar with dark icons, so both headers are padded
        // by the bar height. For example, with a 48-pixel status bar and a density where 250dp is
        // 500 pixels, topView becomes 548 pixels tall. topLayout is 50dp plus the bar height, so
        // it must already have been found by initViews.
        ImmersionBar.with(getActivity())
                .statusBarDarkFont(true)
                .init();
        AppTaskGuideMiniBar taskGuideMiniBar = (AppTaskGuideMiniBar) requireView().findViewById(R.id.taskMiniBar);
        if (taskGuideMiniBar != null) {
            taskGuideMiniBar.refresh();
        }
        topView = requireView().findViewById(R.id.top);
        int statusHeight = DeviceInfo.getStatusBarHeight(getActivity());
        topView.setPadding(0, statusHeight, 0, 0);
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) topView.getLayoutParams();
        linearParams.height = AppUtils.dipToPx(getActivity(), 250) + statusHeight;
        topView.setLayoutParams(linearParams);
        topLayout.setPadding(0, statusHeight, 0, 0);
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
        params2.height = AppUtils.dipToPx(getActivity(), 50) + statusHeight;
        topLayout.setLayoutParams(params2);
        noLoginView.setPadding(0, statusHeight, 0, 0);
        setupRightIcon();
    }

    private void loadFrame() {
        // The frame view is fixed at 100dp tall. Frame type 1 is played with the SVGA loader, and
        // any other type is shown as a static image with no placeholder (-1). No frame URL clears
        // the view so a previous user's frame does not remain.
        if (headFrameView != null) {
            headFrameView.getLayoutParams().height = AppUtils.dipToPx(getActivity(),100);
            if (userInfo != null && userInfo.headFrameUrl != null && userInfo.headFrameUrl.trim().length() > 0) {
                String savePath = DataCache.instance.getImagePathByUrl(userInfo.headFrameUrl);
                if(userInfo.headFrameType == 1) {
                    SvgaLoader.Companion.loadSvga(userInfo.headFrameUrl, savePath, headFrameView);
                } else {
                    ImageLoader2.ImageDisplay.display(headFrameView, userInfo.headFrameUrl, savePath, -1);
                }
            } else {
                headFrameView.setImageDrawable(null);
            }
        }
    }
    private void loadAvatarImage() {
        // The avatar URL comes from userInfo first, then from the saved server info of userId;
        // with neither, the default user icon is shown.
        if (headImage != null) {
            String avatarUrl = null;
            if (userInfo != null) {
                avatarUrl = userInfo.getAvatarUrl();
            }
            if (avatarUrl == null || avatarUrl.trim().length() <= 0) {
                ServerInfo serverInfo = UserSession.getInstance().getServerInfo(userId);
                if (serverInfo != null) {
                    avatarUrl = serverInfo.avatarUrl;
                }
            }
            if (avatarUrl != null && avatarUrl.length() > 0) {
                String savePath = DataCache.instance.getImagePathByUrl(avatarUrl);
                ImageLoader2.ImageDisplay.displayAvatar(headImage, avatarUrl, savePath, R.drawable.user_default_icon);
            } else {
                headImage.setImageResource(R.drawable.user_default_icon);
            }
        }
    }

    private void setNickname(String nickname) {
        if (nameView != null) {
            nameView.setText(nickname);
        }
    }
    private void updateNickname() {
        if(levelTitleView!=null && userInfo!=null) {
            levelTitleView.setText(userInfo.getLevelTitle());
        }
    }
    private void updateVipTag(String userId) {
        // Reads the VIP status that UserSession stored for this user from Prefs; only the value 1
        // shows the tag, and a missing key reads as 0.
        int tag = Prefs.getInt(userId +"vipStatus", 0);
        if (vipTagView != null) {
            if (tag == 1) {
                vipTagView.setVisibility(View.VISIBLE);
            } else {
                vipTagView.setVisibility(View.GONE);
            }
        }
    }

    private void onScrollChanged(int i, int i1, int i2, int i3) {
        // The collapsed header hides at the top and appears once scrolled 50 or more. Between 1
        // and 49 it keeps its current state, so scrolling to 30 from the top leaves it hidden, and
        // back to 30 from 80 leaves it shown.
        if (i1 <= 0) {
            topLayout.setVisibility(View.GONE);
        } else if (i1 >= 50) {
            topLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
    }

    /**
     * Re-checks the signed-in user on every resume. The condition treats these as a user change: a
     * different id, a new login where there was none, a stored "0", or a return from the relation
     * page; && binds before ||, so the first line is one clause. On a change, userInfo is cleared
     * and initViews reloads everything.
     */
    @Override
    public void onResume() {
        super.onResume();
        onSongPaid(null);
        // A payment order left ready by PaymentManager2 is verified through its dialog when the
        // page comes back.
        if (PaymentManager2.getInstance().isOrderReady()) {
            PaymentManager2.getInstance().showVerifyDialog();
        }
        boolean userChanged = false;
        if (userId != null && userId.equals(UserSession.getInstance().getLoginUserId()) == false
                || (userId == null && UserSession.getInstance().getLoginUserId() != null)
                || "0".equals(userId)
                || returnedFromRelation) {
            userId = UserSession.getInstance().getLoginUserId();
            userChanged = true;
            // The friend list and the VIP and KTV fields of the old object are blanked before
            // userInfo is dropped.
            if(userInfo !=null) {
                userInfo.friendList.clear();
                userInfo.vipLevelTitle = "";
                userInfo.vipLevelRank = "";
                userInfo.vipLevelUrl = "";
                userInfo.ktvLevelName = "";
            }
            userInfo = null;
        }
        refreshCounts();
        refreshUserData();
        updateMessageBadge();
        // A saved profile edit, or a user change, reloads the cached profile and redraws the
        // avatar, frame, nickname and VIP tag at once; the saved flag is reset so this happens
        // once per edit.
        if ((TalentPersonalInfoEditActivity.profileSaved && userId != null && userId.trim().length() > 0) || userChanged) {
            TalentPersonalInfoEditActivity.profileSaved = false;
            loadCachedUserInfo();
            loadAvatarImage();
            loadFrame();
            if (userInfo != null) {
                setNickname(userInfo.getNickname());
            }
            updateVipTag(userId);
        }
        // initViews reloads everything, including the background fetch when logged in. Otherwise
        // only a family change triggers a fetch, when logged in (signed out, the detail views the
        // fetch fills are never bound). FamilySetupActivity.needRefresh is not cleared here.
        if (userChanged) {
            initViews();
        } else {
            if (FamilySetupActivity.needRefresh && loggedIn) {
                startDataThread();
            }
        }
        returnedFromRelation = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The view must exist before initViews, because it looks everything up through
        // requireView.
        super.onViewCreated(view, savedInstanceState);
        initViews();
        registerNotifies();
    }

    /**
     * EventBus target for "MeMainReloadMeInfoNotify"; it reruns the full initViews, including the
     * background load when signed in.
     */
    public void reloadMeInfo() {
        Logger.log("regUserInfo MeMain reloadMeInfo", "loginUserId" + userId);
        initViews();
    }

    private void refreshUserData() {
        MessageManager.getInstance().updateFamilyTag();
    }

    private void showUserInfo() {
        // Handles code ten, posted after the cache read. With cached data the page binds right
        // away; without it the progress layout stays up until the server reply.
        if (userInfo != null) {
            progressLayout.setVisibility(View.GONE);
            bindUserInfo();
        } else {
            progressLayout.setVisibility(View.VISIBLE);
        }
    }

    private void applyStatus(KtvNoteStatus status) {
        // Copies the unread counters into userInfo. The friend-request flag follows whether the
        // count is above zero, but the notice count is only overwritten when positive, so a status
        // with 0 notices keeps the previous value.
        if (userInfo != null && status != null) {
            userInfo.setNewMsgCount(status.getNewMsgCount());
            if (status.getFriendRequestCount() > 0 ) {
                userInfo.setHasFriendRequest(true);
            } else {
                userInfo.setHasFriendRequest(false);
            }
            if (status.getNoticeCount() > 0 ) {
                userInfo.setNoticeCount(status.getNoticeCount());
            }
            userInfo.setTaskCount(status.getTaskCount());
        }
    }
    private void openSetup() {
        // Clears the AppUtils local-playback flag before the settings screen is launched.
        AppUtils.isPlayingLocal = false;
        SetupActivity.launchSetup(this.getActivity(),false);
    }
    private MessageStore getInfoCache() {
        // Created lazily and used from both the worker thread and the main thread.
        if (infoCache == null) {
            infoCache = new MessageStore();
        }
        return infoCache;
    }

    /**
     *  从服务器接口获取用户信息
     */
    private void loadServerData() {
        // Runs on the worker thread after the cache read. isDestroyed is checked after each
        // blocking call so a destroyed page posts nothing. With neither a reply nor cached data it
        // posts two. Otherwise it stores the reply, saves it to the caches and posts one. A
        // NetworkException posts three and a DataException posts two, but only when there is no
        // cached userInfo; otherwise the cached data stays on screen without an error.
        try {
            MeInfo meInfo = getUserService().getMeInfo(userId);
            if (isDestroyed) return;
            if (meInfo == null && userInfo == null) {
                handler.sendEmptyMessage(two);
            } else {
                KtvNoteStatus status = MessageManager.getInstance().fetchNewMsgCount();
                if (isDestroyed) return;
                if(meInfo!=null){
                    Logger.kLog("regUserInfo MeMain getServerData loginUserId" + userId);
                    Logger.kLog("regUserInfo MeMain getServerData userName" + meInfo.getNickname());
                    userInfo = meInfo;

                    // These URLs feed later shop, auction and entry checks that read Prefs instead
                    // of userInfo.
                    Prefs.putString("KUROK_OK_SHOP_URL", meInfo.getShopUrl());
                    Prefs.putString("KURO_OK_AUCTION_URL", meInfo.getAuctionUrl());
                    Prefs.putString("KURO_OK_MY_CAR_URL", meInfo.getCarUrl());
                    Prefs.putString("KURO_OK_REWARD_URL", meInfo.getRewardUrl());

                    Prefs.putInt("FAMILY_MENBER_NUM",userInfo.familyMemberNum);
                    Prefs.putString(AppUtils.nickNameKey, userInfo.getNickname());
                    // A null, blank or "0" chat switch sets the chat message state of this user to
                    // 3 in ChatMsgStore.
                    if (userInfo.getChatSwitch() == null || userInfo.getChatSwitch().trim().length() <= 0 || userInfo.getChatSwitch().equals("0")) {
                        ChatMsgStore.getInstance().setMsgState(userId, 3);
                    }
                    MessageManager.getInstance().saveWelfareDiamond(userId, userInfo.welfareDiamond);
                }
                applyStatus(status);
                saveUserInfo();
                // The login profile is fetched once per user: only when userId is usable and
                // UserSession has none stored, saving profileFlag as text.
                if (userId != null && !userId.equals("0") && UserSession.getInstance().hasProfile(userId) == false) {
                    ServerInfo userLoginInfo = new AccountApi().getUserProfile(userId);
                    if (userLoginInfo != null) {
                        UserSession.getInstance().saveProfile(userId, "" + userLoginInfo.profileFlag);
                    }
                }
                handler.sendEmptyMessage(one);
            }
        }  catch (NetworkException e) {
            e.printStackTrace();
            if (userInfo == null) {
                handler.sendEmptyMessage(three);
            }
        } catch (DataException e) {
            e.printStackTrace();
            if (userInfo == null) {
                handler.sendEmptyMessage(two);
            }
        }
    }

    /**
     * 分发回调消息
     */
    private void handleMessage6(Message msg) {
        // Dispatches the what codes posted by loadServerData, createResultMessage, onRefresh and
        // loadInBackground; codes outside one to ten are ignored.
        if (msg == null) {
            return;
        }
        switch (msg.what) {
        case one: {
            bindUserInfo();
            // loadServerData has just stored the new message count that the badge reads.
            updateMessageBadge();
            // setLoadingVisible hides the progress layout whatever its argument is.
            setLoadingVisible(true);
            break;
        }

        case two: {
            setLoadingVisible(false);
            showLoadError(two);
            break;
        }

        case three: {
            setLoadingVisible(false);
            showLoadError(three);
            break;
        }
        case four: {
            // Reads the diamond balance from MessageManager and writes it straight into tvDiamond,
            // skipping userInfo; getView is checked so a message arriving without a view does
            // nothing.
            if (getView() != null) {
                String sDiamond = MessageManager.getInstance().getIntOf(userId) + "";
                TextView diamondView = (TextView) requireView().findViewById(R.id.tvDiamond);
                diamondView.setText(sDiamond);
            }
            break;
        }
        case five: {
            refreshCounts();
            break;
        }
        case six: {
            WelfareInfo welfareInfo = (WelfareInfo) msg.obj;
            if (welfareInfo != null) {
                showPromptDialog(welfareInfo);
                // The reward list is added to the stored balances: type 0 adds its amount to the
                // count read through getCountOf and writes it with putInt, and type 1, diamonds,
                // adds to the value read through getIntOf and writes it with putCount. For
                // example, 100 plus a type 0 reward of 20 stores 120. refreshCounts then redraws
                // both balances.
                getInfoCache().saveTimedRecord(userId, welfareInfo.getCurrentExp(), welfareInfo.getTotalExp(),
                        false, welfareInfo.progressText);
                updateLevel(welfareInfo.getLevel(), welfareInfo.getCurrentExp(), welfareInfo.getTotalExp(), welfareInfo.progressText);
                ArrayList<WelfareItem> list = welfareInfo.getRewardList();
                boolean flag1 = list != null;
                if (flag1 && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getType() == 0) {
                            MessageManager.getInstance().putInt(userId, MessageManager.getInstance().getCountOf(userId) + list.get(i).getAmount());
                        }  else if (list.get(i).getType() == 1) {// 钻石
                            MessageManager.getInstance().putCount(userId, MessageManager.getInstance().getIntOf(userId) + list.get(i).getAmount());
                        }
                    }
                }
                refreshCounts();
            }
            break;
        }
        case seven: {
            showErrorDialog(AppUtils.getStringRes(R.string.upgrade_fail));
            break;
        }
        case eight: {
            showErrorDialog(AppUtils.getStringRes(R.string.net_error));
            break;
        }
        case nine: {
            showErrorDialog(AppUtils.getStringRes(R.string.upgrade_lack_ex));
            break;
        }
        case ten: {
            showUserInfo();
            break;
        }
        default: {
            break;
        }
        }
    }


    private void refreshCounts() {
        // Pulls both balances from MessageManager into userInfo and the two text views. It needs
        // loaded data, bound views and a non-empty userId, and does nothing otherwise.
        if (userInfo != null && diamondView != null && goldView != null) {
            if (userId != null && userId.length() > 0) {
                userInfo.setDiamondCount(MessageManager.getInstance().getIntOf(userId));
                userInfo.setGoldCount(MessageManager.getInstance().getCountOf(userId));
                diamondView.setText("" + userInfo.getDiamondCount());
                goldView.setText("" + userInfo.getGoldCount());
            }
        }
    }

    private void onUpgradeConfirm(int which) {
        // Only button index 1 of the upgrade dialog starts the upgrade request; any other index
        // just closes it.
        if (which == 1) {
            runLoginCheck();
        }
    }

    private void loadInBackground() {
        // Worker-thread body started by startDataThread. The family message count is reset, cached
        // data is read and posted as code ten so it shows at once, and the blocking server request
        // runs last.
        MessageManager.saveFamilyMsgNum(0);
        loadCachedUserInfo();
        handler.sendEmptyMessage(ten);

        loadServerData();
    }
    private void initDetailViews() {
        // Looked up again on every showLoggedIn, so the fields always point at the views of the
        // current layout; it also refreshes the shop and auction entries from Prefs.
        progressLayout = (LinearLayout) requireView().findViewById(R.id.progressLayout);
        headImage = (MyCircleImageView) requireView().findViewById(R.id.ivHead);
        headFrameView = (SVGAImageView) requireView().findViewById(R.id.iv_headFrame);
        vipTagView = (ImageView) requireView().findViewById(R.id.vipTagView);         // VIP
        diamondView = (TextView) requireView().findViewById(R.id.tvDiamond);
        goldView = (TextView) requireView().findViewById(R.id.tvGold);
        welfareDiamondView = (TextView) requireView().findViewById(R.id.welfareDiamond);
        welfareLayout = (LinearLayout) requireView().findViewById(R.id.llWelfare);
        welfareLayout.setOnClickListener(this);
        updateShopEntry();
        updateAuctionEntry();
    }
    private void initViews() {
         // Full reset and rebind, run from onViewCreated, from onResume on a user change and from
         // reloadMeInfo. The order list state is cleared so the next bind can add rows again.
         // setupStatusBar must run before the signed-in branch because it finds topView, and
         // topLayout is found only once. The level, name and order views are looked up at the end,
         // after the worker has started; its results reach them through handler messages queued
         // behind this work.
         userId = UserSession.getInstance().getLoginUserId();
         orderFilled = false;
         orderList = null;
         if (orderLayout != null) {
             orderLayout.removeAllViews();
         }
         scrollView = (InterceptScrollView) requireView().findViewById(R.id.svMe);
        if (topLayout == null) {
            topLayout = (RelativeLayout) requireView().findViewById(R.id.topLayout);
            topLayout.setVisibility(View.GONE);
        }
        noLoginView = requireView().findViewById(R.id.me_no_login_top);
        noLoginView.setVisibility(View.GONE);
        requireView().findViewById(R.id.welcome_setupLayout).setOnClickListener(this);
        setupFriendsList();
        scrollView.setScrollChangedListener((i, i1, i2, i3) -> onScrollChanged(i,i1,i2,i3));
        setupStatusBar();
        loggedIn = true;
        // null, "0" and blank ids count as signed out: the sign-in header is shown and the VIP
        // level, KTV and friend list areas are hidden.
        if (userId == null || "0".equals(userId) || userId.trim().length() == 0) {
            loggedIn = false;
            noLoginView.setVisibility(View.VISIBLE);
            noLoginView.setOnClickListener(this);
            topView.setVisibility(View.GONE);
            requireView().findViewById(R.id.vipLayout).setOnClickListener(this);
           requireView().findViewById(R.id.shopLayout).setOnClickListener(this);
           requireView().findViewById(R.id.me_vip_lv_layout).setVisibility(View.GONE);
          requireView().findViewById(R.id.me_main_ktv_lv_bg).setVisibility(View.GONE);
            requireView().findViewById(R.id.infoList2).setVisibility(View.GONE);
        } else {
            showLoggedIn();
        }
        requireView().findViewById(R.id.infoLL).setOnClickListener(this);

       requireView().findViewById(R.id.llDiamond).setOnClickListener(this);
       requireView().findViewById(R.id.llCoin).setOnClickListener(this);

       requireView().findViewById(R.id.headDreeLayout).setOnClickListener(this);
       requireView().findViewById(R.id.enjoytheRideLayout).setOnClickListener(this);
       requireView().findViewById(R.id.figureLayout).setOnClickListener(this);
       requireView().findViewById(R.id.dailyTaskLayout).setOnClickListener(this);
       requireView().findViewById(R.id.personalCenterLayout).setOnClickListener(this);
       requireView().findViewById(R.id.achieveLayout).setOnClickListener(this);
       requireView().findViewById(R.id.setupLayout).setOnClickListener(this);
       requireView().findViewById(R.id.feedback_layout).setOnClickListener(this);
       requireView().findViewById(R.id.dailyTaskLayout).setVisibility(View.GONE);
       requireView().findViewById(R.id.me_main_task_bar).setVisibility(View.VISIBLE);
       requireView().findViewById(R.id.me_main_task_bar).setOnClickListener(this);
      requireView().findViewById(R.id.my_info_Layout).setOnClickListener(this);

        levelTitleView = (TextView) requireView().findViewById(R.id.tvLevelTitle);
        nameView = (TextView) requireView().findViewById(R.id.tvName);
        errorView = (TextView) requireView().findViewById(R.id.tvErr);
        ((LinearLayout) requireView().findViewById(R.id.levelLayout)).setOnClickListener(this);
        levelProgressBar = (ProgressBarOfText) requireView().findViewById(R.id.levelProgress);
        achieveTagView = (TextView) requireView().findViewById(R.id.achieveNewTag);
        vipLayout = (RelativeLayout) requireView().findViewById(R.id.vipLayout);
        vipUpCutRuleLayout = (LinearLayout) requireView().findViewById(R.id.vipUpCutRule);
        orderLayout = (LinearLayout) requireView().findViewById(R.id.orderLayout);
        personalCenterTag = (TextView) requireView().findViewById(R.id.personalCenterNewTag);

    }


    private void startDataThread() {
        // A plain thread per call; onResume can start another while one is still running.
        new Thread(() -> loadInBackground()).start();
    }

    /**
     * 处理点击密友的回调 点击密友标题
     */
    private void onFriendClick(Activity activity, View v) {
        // Signed in, it opens the relation page and sets returnedFromRelation so the return
        // triggers a full reload. Signed out, it opens login with request code 200 unless the
        // login dialog is already on top.
        if (loggedIn) {
            returnedFromRelation = true;
            Intent intent = new Intent(activity, RelationDetailInfoActivity.class);
            activity.startActivity(intent);
        } else {
            if(ActivityStack.getInstance().getTopActivity().getClass() != LoginShowDialogActivity.class) {
                ActivityNavigator navigator = new ActivityNavigator(activity);
                navigator.putExtra("start_activity_state",true);
                navigator.openLogin(false,200);
            }
        }
    }

    /**
     * 隐藏加载中布局
     */
    private void setLoadingVisible(boolean visible) {
            if (progressLayout != null) {
                progressLayout.setVisibility(View.GONE);
            }
    }

    private static boolean onTouchDetect( GestureDetector detector, View v, MotionEvent event) {
       // Forwards every touch on the friends list to the detector; its return value decides
       // whether the list still handles the event.
       return detector.onTouchEvent(event);
    }

    /**
     * 执行条目命令并记录其版本号
     *
     * @param taskID 条目命令
     * @param newVer 新版本号
     */
    private void markItemRead(String taskID, int newVer) {
        // Runs the order item's command through the shared WebViewController, then stores newVer
        // under the same Prefs key fillOrderList compares against, so the item's new tag stays
        // hidden on later loads.
        if (cmdRunner == null) {
            cmdRunner = new WebViewController(getActivity());
        }
        cmdRunner.openUrl(taskID, null);

        Prefs.putInt("KURO_OK_PRIVINIX_ITEM_VERSION" + taskID, newVer);

    }

    private static void callRunnable(WeakAsyncTask.Builder r) {
        // Given to showLoading in runLoginCheck as the Runnable; it calls execute on the builder.
        r.execute();
    }
}
