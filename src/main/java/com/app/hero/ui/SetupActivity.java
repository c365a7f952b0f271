/*
 * Builds the settings screen. onCreate inflates the layout, sets up the title bar and wires the
 * rows to the shared onClick, which opens sub-screens, sends signed-out users to login, or starts
 * work. Cache clearing and logout each run through a WeakAsyncTask behind a progress dialog and
 * return a Message whose what code (0 or 1) handleClearResult turns into a success toast. Network
 * optimization runs through NetworkOptimizer2 with this activity as its SpeedTestListener, and
 * routerChecking blocks a second run until onOptimizeFinished or onError clears it. onResume
 * refreshes the player rows and the login/logout label.
 */
package com.app.hero.ui;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.async.WeakAsyncTask;
import app.chorus.download.SystemMessageManager;
import app.chorus.download.UpdateManager;
import app.chorus.download.UserDataHolder;
import app.chorus.download.UserSession;
import app.live.LiveManager;
import app.login.ActivityNavigator;
import app.network.UrlConfig;
import app.notify.MessageManager;
import app.payment.PaymentManager2;
import app.speedtest.NetworkOptimizer2;
import app.speedtest.SpeedTestListener;
import app.util.AppUtils;
import util.Logger;
import app.util.MessageHelper;
import app.util.Prefs;

import com.app.hero.ui.account.LoginShowDialogActivity;
import com.app.hero.ui.account.kt.AccountSafeAndBindingActivity;
import com.app.hero.ui.context.ActivityStack;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.live.LiveSysMsgSetActivity;
import com.app.hero.ui.webview.WebViewOfBrowseActivity;
import com.app.hero.ui.youngsters.YoungstersSetActivity;

import app.callback.TaskCallback;

public class SetupActivity extends SwipeBackActivity implements View.OnClickListener, SpeedTestListener {

    /**
     * Created on demand by whichever method needs it first; each user checks for null before use.
     */
    private UserDataHolder menuActions = null;
    /**
     * Kept so onDestroy can stop an optimization still in progress.
     */
    private NetworkOptimizer2 routerChecker;
    private TextView exitLoginText = null;
    /**
     * The logout confirmation dialog and its view are built on the first show and reused
     * afterwards.
     */
    private Dialog coverRecordDialog = null;
    private View coverRecordView = null;
    /**
     * True from the start of an optimization until a listener callback reports its end.
     */
    private boolean routerChecking = false;

    private TextView liveNetworkCheckText = null;

    private void openUserTerms(View v) {
        WebViewOfBrowseActivity.openWebView(this, UrlConfig.getInstance().informationUrl, 0);
    }

    private void openOtherShareTerms(View v) {
        WebViewOfBrowseActivity.openWebView(this, UrlConfig.getInstance().privacyUrl, 0);
    }

    /**
     * Pre-execute shows progress, the worker runs clearLocalData, and the callback hands the
     * result to runClearResult on the UI thread.
     */
    private void clearCache() {
        WeakAsyncTask.Builder<SetupActivity, Message> r = WeakAsyncTask.Companion.create(SetupActivity.this);
        r.withPreExecute((TaskCallback<SetupActivity>) activity -> attachClearCancel(r, activity))
                .withAsyncExec(activity -> buildClearMessage(activity))
                .withCallback((activity, message) -> runClearResult(activity, message))
                .start();
    }

    /**
     * Setting AppUtils.isNetworkAvailable to false makes refreshVersionTag hide the new-version
     * tag for as long as the flag stays false.
     */
    private void openAbout() {
        if (menuActions == null) {
            menuActions = new UserDataHolder(this);
        }
        menuActions.showAbout();
        AppUtils.isNetworkAvailable = false;
        hideNewVersionTag();
    }

    /**
     * 绑定账号
     */
    private void bindKuroAccount() {
        if (menuActions == null)
            menuActions = new UserDataHolder(SetupActivity.this);
        menuActions.bindAccount();
    }

    /**
     * 打开账号安全中心
     */
    private void openAccountSafe() {
        // The launch is skipped when that screen is already on top, so repeated taps do not stack
        // copies. The same guard is used for most screens opened from here.
        if (ActivityStack.getInstance().getTopActivity().getClass() != AccountSafeAndBindingActivity.class) {
            Intent i = new Intent(SetupActivity.this, AccountSafeAndBindingActivity.class);
            startActivity(i);
        }
    }

    /**
     * 热门推荐软件
     */
    private void openHotSoftwares() {
        if (menuActions == null)
            menuActions = new UserDataHolder(SetupActivity.this);
        menuActions.openRecommend();
    }


    private void hideNewVersionTag() {
        ImageView checkNewVersionTagIV = (ImageView) findViewById(R.id.check_new_version_tag);
        checkNewVersionTagIV.setVisibility(View.GONE);
    }

    private void showNewVersionTag() {
        ImageView checkNewVersionTagIV = (ImageView) findViewById(R.id.check_new_version_tag);
        checkNewVersionTagIV.setVisibility(View.VISIBLE);
    }

    /**
     * The dialog cannot be cancelled by back or by an outside touch, so only its buttons or the
     * cancle_rel area close it. Listeners are set again on every show, which is harmless because
     * they do the same thing each time.
     */
    private void showLogoutDialog() {
        if (coverRecordDialog == null) {
            coverRecordView = LayoutInflater.from(SetupActivity.this).inflate(R.layout.cover_old_recode_dialog, null, false);
            coverRecordDialog = new Dialog(SetupActivity.this, R.style.PlayerDialogStyle);
            coverRecordDialog.setCancelable(false);
            coverRecordDialog.setCanceledOnTouchOutside(false);
            coverRecordDialog.setContentView(coverRecordView);
        }
        TextView coverTips = (TextView) coverRecordView
                .findViewById(R.id.cover_tips);
        coverTips.setText("确认退出登录吗？");
        Button ensureBtn = (Button) coverRecordView
                .findViewById(R.id.ensure_cover_record_btn);
        ensureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label switches to login right away, before the logout task has finished.
                coverRecordDialog.dismiss();
                confirmLogout();
                exitLoginText.setText("登录");
            }
        });
        Button cancleBtn = (Button) coverRecordView.findViewById(R.id.cancle_cover_record_btn);
        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coverRecordDialog.dismiss();
            }
        });
        coverRecordView.findViewById(R.id.cancle_rel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coverRecordDialog.dismiss();
            }
        });
        coverRecordDialog.show();
        // Window width is set after show(). For example, on a 1080-pixel screen where
        // scaleInt(100) returns 100, the dialog is 980 wide.
        WindowManager.LayoutParams coverLayoutParams = coverRecordDialog.getWindow()
                .getAttributes();
        coverLayoutParams.width = ScreenAdapter.screenWidth
                - ScreenAdapter.scaleInt(100);
        coverRecordDialog.getWindow().setAttributes(coverLayoutParams);
    }


    /**
     * Stores removeCurrent under the extra key spelled is_remove_acitivity; a reader must use
     * exactly this spelling.
     */
    public static void launchSetup(Activity context, boolean removeCurrent) {
        Intent it = new Intent(context, SetupActivity.class);
        it.putExtra("is_remove_acitivity", removeCurrent);
        context.startActivity(it);
    }

    /**
     * Runs on the worker thread. A what code of 0 selects the cache-cleared toast in
     * handleClearResult.
     */
    private Message clearLocalData() {
        if (menuActions == null)
            menuActions = new UserDataHolder(SetupActivity.this);
        // 清除缓存
        AppUtils.clearAllCaches();
        Message msg = Message.obtain();
        msg.what = 0;
        return msg;
    }

    /**
     * Nothing is shown if the screen is finishing or destroyed, because the progress dialog and
     * the toast belong to this activity.
     */
    private static void runClearResult(SetupActivity activity, Message message) {
        if (activity.isFinishing() || activity.destroyed) {
            return;
        }
        activity.dismissProgress();
        activity.handleClearResult(message);
    }

    private static void attachClearCancel(WeakAsyncTask.Builder r, SetupActivity activity) {
        activity.showProgress(() -> cancelClearTask(r));
    }

    private static Message buildClearMessage(SetupActivity activity) {
        return activity.clearLocalData();
    }

    private static void cancelClearTask(WeakAsyncTask.Builder r) {
        r.execute();
    }


    /**
     * The worker-thread part of logout. The id passed in was read when the user confirmed, and the
     * session is cleared only if it still equals the current user id. If another user signed in
     * during that gap, they stay signed in. The result is always what 1, the logout toast.
     */
    private Message logoutUser(String key_userId) {
        if (key_userId != null && key_userId.equals(UserSession.getInstance().getUserId())) {
            UserSession.getInstance().setLoggedIn(false);
            // With no one signed in, updateUrl shuts the message channel.
            HeroApplication.postToMainThread(() -> SystemMessageManager.Companion.get().updateUrl(SystemMessageManager.Companion.get().getDefaultUrl()));
        }
        if (key_userId != null && key_userId.equals(UserSession.getInstance().getUserId())) {
            MessageManager.getInstance().logout();
        }

        Message msg = Message.obtain();
        msg.what = 1;
        return msg;
    }

    /**
     * Reads the user id on the UI thread and captures it in the worker lambda, so logoutUser
     * compares against the id at the moment of confirmation.
     */
    private void confirmLogout() {
        String key_userId = UserSession.getInstance().getUserId();
        WeakAsyncTask.Builder<SetupActivity, Message> r = WeakAsyncTask.Companion.create(SetupActivity.this);
        r.withPreExecute((TaskCallback<SetupActivity>) activity -> attachLogoutCancel(r, activity))
                .withAsyncExec(activity -> buildLogoutMessage(key_userId, activity))
                .withCallback((activity, message) -> runLogoutResult(activity, message))
                .start();
    }

    /**
     * Shares handleClearResult with cache clearing; the what code 1 from logoutUser picks the
     * logout toast.
     */
    private static void runLogoutResult(SetupActivity activity, Message message) {
        if (activity.isFinishing() || activity.destroyed) {
            return;
        }
        activity.dismissProgress();
        activity.handleClearResult(message);
    }

    private static void attachLogoutCancel(WeakAsyncTask.Builder r, SetupActivity activity) {
        activity.showProgress(() -> cancelLogoutTask(r));
    }

    private static Message buildLogoutMessage(String key_userId, SetupActivity activity) {
        return activity.logoutUser(key_userId);
    }

    private static void cancelLogoutTask(WeakAsyncTask.Builder r) {
        r.execute();
    }

    /**
     * What codes other than 0 and 1 are ignored without a toast.
     */
    private void handleClearResult(Message msg) {
        if (msg == null) {
            return;
        }
        if (destroyed) {
            return;
        }
        switch (msg.what) {
            case 0: {
                MessageHelper.showSuccessToast(getResources().getString(R.string.catch_is_clear));
            }
            break;
            case 1: {
                MessageHelper.showSuccessToast("退出登录");
            }
            break;
        }
    }

    /**
     * The tag shows only when UpdateManager can install an update and AppUtils.isNetworkAvailable
     * is true. For example, after openAbout sets the flag to false, the tag stays hidden even with
     * an update ready.
     */
    private void refreshVersionTag() {
        RelativeLayout v2 = (RelativeLayout) findViewById(R.id.about_layout);
        if (v2 != null)
            v2.setOnClickListener(this);
        UpdateManager um = UpdateManager.getInstance();
        if (um.canInstall() && AppUtils.isNetworkAvailable) {
            showNewVersionTag();
        } else {
            hideNewVersionTag();
        }
    }

    private void setupKuroSafeBinding() {
        LinearLayout kuroAccountSafeBindingLayout = (LinearLayout) findViewById(R.id.kuro_account_safe_binding_layout);
        kuroAccountSafeBindingLayout.setOnClickListener(this);
    }

    /**
     * Most rows go to this activity's onClick. The terms rows and the test rows get their own
     * method references or lambdas instead. Some lookups are null-checked and skipped; the rest
     * assume the view exists in setup_layout.
     */
    private void initViews() {
        // 绑定账号
        setupKuroBinding();
        //账号安全
        setupKuroSafeBinding();
        // 软件推荐
        setupHotSoftwares();
        // 检查更新
        refreshVersionTag();
        // 清除缓存
        setupCleanCache();
        // 退出登录
        setupExitLogin();
        // 打开背景设置
        setupChatBackground();
        // 隐私
        setupPrivacy();
        // 消息通知
        setupNotify();
        // 播放设置
        setupPlayerSet();
        // 点歌券
        setupSongTicket();
        // 用户条款和隐私权政策
        setupUserTerms();

        LinearLayout layout_kuro_net_yh = (LinearLayout) findViewById(R.id.konline_net_yh);
        layout_kuro_net_yh.setOnClickListener(this);
        liveNetworkCheckText = (TextView) findViewById(R.id.live_network_check_tv);

        //系统消息设置
        findViewById(R.id.live_sysmsg_set_layout).setOnClickListener(this);

        // The youngsters row appears only when the SUPPERT_YOUNGSTERS_SET preference is true; its
        // status text then follows YOUNGSTERS_MODE_STATUS.
        if (Prefs.getBoolean("SUPPERT_YOUNGSTERS_SET", false)) {
            findViewById(R.id.youngsters_layout).setOnClickListener(this);
            if (Prefs.getBoolean("YOUNGSTERS_MODE_STATUS", false)) {
                ((TextView)findViewById(R.id.youngsterts_status_txt)).setText("开启中");
            } else {
                ((TextView)findViewById(R.id.youngsterts_status_txt)).setText("未开启");
            }
        } else {
            findViewById(R.id.youngsters_layout).setVisibility(View.GONE);
        }

        // 直播协议
        findViewById(R.id.kuro_agreement_live_layout).setOnClickListener(this);

        // 测试 测试连接
        if (Logger.getInstance().isEnabled()) {
            // These test rows are made visible and wired only while Logger is enabled; otherwise
            // they keep the visibility the layout gives them.
            View test_ws_layout = findViewById(R.id.test_ws_layout);
            test_ws_layout.setVisibility(View.VISIBLE);
            test_ws_layout.setOnClickListener(this::openTestConnection);

            View switch_app_layout = findViewById(R.id.switch_open_test_layout);
            switch_app_layout.setVisibility(View.VISIBLE);
            ImageView switch_app_btn = (ImageView) findViewById(R.id.swithc_test_btn);
            if (Prefs.getBoolean("SWITCH_APP_PRL", false)) {
                switch_app_btn.setImageResource(R.drawable.online_player_on);
            } else {
                switch_app_btn.setImageResource(R.drawable.online_player_off);
            }
            switch_app_btn.setOnClickListener(view -> toggleTestSwitch(switch_app_btn, view));
        }

    }


    private void setupChatBackground() {
        RelativeLayout chat_bg_layout = (RelativeLayout) findViewById(R.id.chat_background_layout);
        if (chat_bg_layout != null)
            chat_bg_layout.setOnClickListener(this);
    }

    private void setupCleanCache() {
        RelativeLayout v3 = (RelativeLayout) findViewById(R.id.clean_cache_layout);
        if (v3 != null)
            v3.setOnClickListener(this);
    }

    /**
     * An id that is null, empty or only spaces counts as signed out. The same test is repeated in
     * onResume and onClick.
     */
    private void setupExitLogin() {
        String key_userId = UserSession.getInstance().getUserId();
        RelativeLayout v5 = (RelativeLayout) findViewById(R.id.exit_login_layout);
        exitLoginText = (TextView) findViewById(R.id.exit_login_tv);

        if (key_userId != null && key_userId.trim().length() > 0) {
            exitLoginText.setText("退出登录");
        } else {
            exitLoginText.setText("登录");
        }
        if (v5 != null) {
            v5.setOnClickListener(this);
        }
    }

    private void setupSongTicket() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.getSongTicketLayout);
        layout.setOnClickListener(this);
        // The row is always given a listener, but it is shown only when song tickets are enabled.
        if (!AppUtils.isSongTicketEnabled()) {
            layout.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * menuActions is created even if the row is missing. Whenever the row exists, both the row and
     * the view with id other are hidden.
     */
    private void setupHotSoftwares() {
        RelativeLayout hot_softwares_recommend_layout = (RelativeLayout) findViewById(R.id.hot_softwares_recommend_layout);
        if (menuActions == null)
            menuActions = new UserDataHolder(SetupActivity.this);
        if (hot_softwares_recommend_layout == null)
            return;
        findViewById(R.id.other).setVisibility(View.GONE);
        hot_softwares_recommend_layout.setVisibility(View.GONE);
    }

    private void setupKuroBinding() {
        LinearLayout v1 = (LinearLayout) findViewById(R.id.kuro_account_binding_layout);
        if (v1 != null)
            v1.setOnClickListener(this);
    }

    private void setupNotify() {
        RelativeLayout v8 = (RelativeLayout) findViewById(R.id.notify_layout);
        v8.setOnClickListener(this);
    }


    /**
     * Runs from initViews and again from onResume, so the ear-phone row follows
     * AppUtils.isErPhoneSupported each time the screen comes back.
     */
    private void setupPlayerSet() {
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.playerSetLayout);
        layout.setOnClickListener(this);
        LinearLayout ehPhoneSetLayout = (LinearLayout) findViewById(R.id.ehPhoneSetLayout);
        if (AppUtils.isErPhoneSupported()) {
            ehPhoneSetLayout.setVisibility(View.VISIBLE);
            ehPhoneSetLayout.setOnClickListener(this);
        } else {
            ehPhoneSetLayout.setVisibility(View.GONE);
        }
        //小憩回放
        RelativeLayout sleepLayout = (RelativeLayout) findViewById(R.id.sleepReviewIn);
        sleepLayout.setOnClickListener(this);
    }

    private void setupPrivacy() {
        RelativeLayout v9 = (RelativeLayout) findViewById(R.id.privacy_layout);
        if (v9 != null)
            v9.setOnClickListener(this);
    }


    /**
     * The left slot closes the screen, and the right slot is hidden.
     */
    private void setupTitleBar() {
        TextView titleView = (TextView) findViewById(R.id.titleTV);
        titleView.setText(R.string.setup);
        View v = findViewById(R.id.topLeftLayout);
        v.setVisibility(View.VISIBLE);
        v.setOnClickListener(this::closeActivity);
        hideTopRight();
    }

    private void hideTopRight() {
        View v = findViewById(R.id.topRightLayout);
        v.setVisibility(View.GONE);
    }

    private void setupUserTerms() {
        RelativeLayout rl_user_zl_sj_use_layout = (RelativeLayout) findViewById(R.id.user_zl_sj_use_layout);
        if (rl_user_zl_sj_use_layout != null) {
            rl_user_zl_sj_use_layout.setOnClickListener(this::openUserTerms);
        }
        RelativeLayout rl_user_zl_other_share_layout = (RelativeLayout) findViewById(R.id.user_zl_other_share_layout);
        if (rl_user_zl_other_share_layout != null) {
            rl_user_zl_other_share_layout.setOnClickListener(this::openOtherShareTerms);
        }
    }

    /**
     * The layout must be set before setupTitleBar and initViews, since both look views up by id.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup_layout);
        routerChecking = false;
        this.setupTitleBar();
        initViews();
    }

    /**
     * Stops any optimization still running, then unbinds the root layout before the superclass
     * teardown.
     */
    @Override
    protected void onDestroy() {
        if (routerChecker != null)
            routerChecker.stop();
        AppUtils.unbindLayout(findViewById(R.id.rootLayout));

        super.onDestroy();
    }

    /**
     * Back is consumed and does nothing while PaymentManager2 reports an order as ready. Other
     * keys, and back at any other time, go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && PaymentManager2.getInstance().isOrderReady()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The sign-in state may have changed on another screen, so the label is rebuilt from the
     * current user id.
     */
    @Override
    protected void onResume() {
        super.onResume();
        String key_userId = UserSession.getInstance().getUserId();
        setupPlayerSet();
        if (exitLoginText != null) {
            if (key_userId != null && key_userId.trim().length() > 0) {
                exitLoginText.setText("退出登录");
            } else {
                exitLoginText.setText("登录");
            }
        }
    }

    /**
     * The two pre-checks send a signed-out user to login for the account-safety and notification
     * rows, then return before the switch. The login screen is not opened again if it is already
     * on top.
     */
    @Override
    public void onClick(View v) {
        String key_userId = UserSession.getInstance().getUserId();
        if (v.getId() == R.id.kuro_account_safe_binding_layout) {
            if (key_userId == null || key_userId.trim().length() == 0) {
                if (ActivityStack.getInstance().getTopActivity().getClass() != LoginShowDialogActivity.class) {
                    new ActivityNavigator(this).showLogin(false);
                }
                return;
            }
        }
        if (v.getId() == R.id.notify_layout) {
            if (key_userId == null || key_userId.trim().length() == 0) {
                if (ActivityStack.getInstance().getTopActivity().getClass() != LoginShowDialogActivity.class) {
                    new ActivityNavigator(this).showLogin(false);
                }
                return;
            }
        }
        switch (v.getId()) {
            case R.id.about_layout: {
                this.openAbout();
            }
            break;
            case R.id.chat_background_layout: {
                // Extras tell the background screen which background type to edit and which screen
                // made the request.
                if (ActivityStack.getInstance().getTopActivity().getClass() != SetupChatBackgroundActivity.class) {
                    //设置背景
                    Intent it = new Intent(SetupActivity.this, SetupChatBackgroundActivity.class);
                    it.putExtra("background_type", 1);
                    it.putExtra("request_activity", 2);
                    startActivity(it);
                }
            }
            break;
            case R.id.clean_cache_layout: {
                this.clearCache();
            }
            break;
            case R.id.ehPhoneSetLayout: {
                if (ActivityStack.getInstance().getTopActivity().getClass() != PlayerSetupActivity.class) {
                    Intent i = new Intent(SetupActivity.this,
                            PlayerSetupActivity.class);
                    i.putExtra("viewType", 1);
                    startActivity(i);
                }
            }
            break;
            case R.id.exit_login_layout: {
                // A signed-in user gets the confirmation dialog; a signed-out user is sent to
                // login instead.
                if (key_userId != null && key_userId.trim().length() > 0) {
                    showLogoutDialog();
                } else {
                    if (ActivityStack.getInstance().getTopActivity().getClass() != LoginShowDialogActivity.class) {
                        new ActivityNavigator(this).showLogin(false);
                    }
                }
            }
            break;
            case R.id.hot_softwares_recommend_layout: {
                this.openHotSoftwares();
            }
            break;
            case R.id.konline_net_yh: {
                // A tap is refused while a run is in progress, or while lastOptimizeTime is
                // positive and less than hostCacheTime has passed since it. For example, if
                // hostCacheTime were 60000 and lastOptimizeTime was 20000 ms ago, 20000 < 60000
                // and the toast appears. A lastOptimizeTime of 0 or less skips the time check.
                if (routerChecking) {
                    Toast.makeText(SetupActivity.this, "正在优化中...", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(NetworkOptimizer2.lastOptimizeTime>0 &&
                        System.currentTimeMillis()-NetworkOptimizer2.lastOptimizeTime< NetworkOptimizer2.hostCacheTime){
                    Toast.makeText(SetupActivity.this, "请勿频繁优化...", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The flag and label change before start3, so a second tap during the run hits the
                // check above. LiveManager's audio mix is stopped as the run begins.
                routerChecking = true;
                liveNetworkCheckText.setText(getString(R.string.live_router_check) + "(优化中...)");
                routerChecker = new NetworkOptimizer2();
                routerChecker.start3(SetupActivity.this);
                LiveManager.getInstance().stopAudioMix();
            }
            break;
            case R.id.kuro_account_binding_layout: {
                this.bindKuroAccount();
            }
            break;
            case R.id.kuro_account_safe_binding_layout: {
                this.openAccountSafe();
            }
            break;
            case R.id.kuro_agreement_live_layout: {
                WebViewOfBrowseActivity.openWebView(SetupActivity.this, UrlConfig.getInstance().getRulesUrl(), 0);
            }
            break;
            case R.id.live_sysmsg_set_layout: {
                if (ActivityStack.getInstance().getTopActivity().getClass() != LiveSysMsgSetActivity.class) {
                    Intent it = new Intent(SetupActivity.this, LiveSysMsgSetActivity.class);
                    startActivity(it);
                }
            }
            break;
            case R.id.youngsters_layout: {
                Intent it = new Intent(SetupActivity.this, YoungstersSetActivity.class);
                startActivity(it);
            }
            break;
            case R.id.notify_layout: {
                if (ActivityStack.getInstance().getTopActivity().getClass() != NotifyMessageSetupActivity.class) {
                    Intent it = new Intent(SetupActivity.this, NotifyMessageSetupActivity.class);
                    startActivity(it);
                }
            }
            break;
            case R.id.playerSetLayout: {
                if (ActivityStack.getInstance().getTopActivity().getClass() != PlayerSetupActivity.class) {
                    Intent i = new Intent(SetupActivity.this,
                            PlayerSetupActivity.class);
                    i.putExtra("viewType", 0);
                    startActivity(i);
                }
            }
            break;
            case R.id.privacy_layout: {
                // The privacy screen needs a signed-in user; otherwise login opens, unless it is
                // already on top.
                if (key_userId != null && key_userId.trim().length() > 0) {
                    if (ActivityStack.getInstance().getTopActivity().getClass() != SetupPrivacyActivity.class) {
                        startActivity(new Intent(SetupActivity.this,
                                SetupPrivacyActivity.class));
                    }
                } else {
                    if (ActivityStack.getInstance().getTopActivity().getClass() != LoginShowDialogActivity.class) {
                        new ActivityNavigator(this).showLogin(false);
                    }
                }
            }
            break;
            case R.id.sleepReviewIn: {//小憩回放
                if (ActivityStack.getInstance().getTopActivity().getClass() != SleepReviewActivity.class) {
                    startActivity(new Intent(SetupActivity.this,
                            SleepReviewActivity.class));
                }
            }
            break;
        }
    }

    private void closeActivity(View v) {
        finish();
    }


    private void openTestConnection(View view) {
        startActivity(new Intent(SetupActivity.this, TestConnectionActivity.class));
    }

    /**
     * Flips SWITCH_APP_PRL and its icon, then schedules a one-shot alarm that starts the launch
     * intent with the REBOOT extra 1000 ms later (RTC, wall-clock time). Finally it calls
     * stopServicesAndExit.
     */
    private void toggleTestSwitch(ImageView switch_app_btn, View view) {
        if (Prefs.getBoolean("SWITCH_APP_PRL", false)) {
            Prefs.putBoolean("SWITCH_APP_PRL", false);
            switch_app_btn.setImageResource(R.drawable.online_player_off);
        } else {
            Prefs.putBoolean("SWITCH_APP_PRL", true );
            switch_app_btn.setImageResource(R.drawable.online_player_on);
        }
        //reboot
        Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        mStartActivity.putExtra("REBOOT", "reboot");
        PendingIntent mPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, mStartActivity, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, mPendingIntent);
        HeroApplication.getInstance().stopServicesAndExit();
    }

    /**
     * Both end callbacks reset the label and clear routerChecking, so the row can start a new run.
     */
    @Override
    public void onOptimizeFinished() {
        Toast.makeText(SetupActivity.this, "K歌房网络优化完成", Toast.LENGTH_SHORT).show();
        liveNetworkCheckText.setText(R.string.live_router_check);
        routerChecking=false;
    }

    /**
     * The fast host URL reported by the optimizer is not used on this screen.
     */
    @Override
    public void onFastHostUrl(String hostUrl) {

    }

    @Override
    public void onError(String msg) {
        // The error text from the optimizer is appended to the toast as given.
        Toast.makeText(SetupActivity.this, "K歌房网络优化出错：" + msg, Toast.LENGTH_SHORT).show();
        liveNetworkCheckText.setText(R.string.live_router_check);
        routerChecking=false;
    }
}
