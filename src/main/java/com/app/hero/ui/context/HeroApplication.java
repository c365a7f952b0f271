/*
 * Sets up process-wide services for the app in two phases. onCreate does light setup: config, SSL,
 * the activity stack, lifecycle tracking and a connectivity receiver, and it keeps push, Baidu
 * stat authorization and Tencent switched off. initApp then starts the heavier managers in a fixed
 * order and turns Tencent back on. The public ready flag gates background services, the
 * MainActivity resume path and network optimization. The inner lifecycle listener tracks
 * foreground state, posts foreground and background events, and ends the process when a
 * HomeActivity is destroyed. The memory callbacks trim the image, drawable and bitmap caches.
 */
package com.app.hero.ui.context;

import app.bgmusic.LuckyBubbleClickManager;

import app.util.AppUtils;
import app.util.ConfigTool;
import app.util.ContextProvider;
import app.util.StorageUtil;
import app.util.DataCache;
import app.util.DeviceInfo;
import app.util.DrawableCache;
import util.Logger;
import app.util.Prefs;

import app.speedtest.NetworkOptimizer2;

import app.data.CloudSongSession;

import download.DefaultsInitializer;
import app.chorus.download.DownloadManager;
import app.chorus.download.LocalSongStore;
import app.chorus.download.SongDownloader;
import app.chorus.download.SystemMessageManager;
import app.chorus.download.UserSession;
import app.chorus.download.WavPathStore;

import app.hero.push.PushMessageManager;

import app.ids.AppContext;
import app.ids.CurrentUser;

import app.live.LiveManager;

import app.api.EventBus;
import app.api.LiveApiClient;
import app.api.ResourceConfig;

import app.network.ApiEndpoint;
import app.network.ApiUrlCache;
import app.network.HttpClientUtil;
import app.network.UrlConfig;

import image.BitmapCache;
import image.ImageCacheManager;

import app.payment.PaymentManager2;

import app.share.QqShare;

import app.coroutine.StorageHelper;

import app.obtafen.UploadLogger;

import callback.CallbackHub;

import app.chat.ChatMsgStore;

import app.download2.PrefsStore;

import audio.VocalVolumeController;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.app.hero.ui.HomeActivity;
import com.app.hero.ui.MainActivity;
import com.app.hero.ui.WelcomeActivity;
import com.app.hero.ui.live.LiveMainActivity;
import com.app.hero.ui.model.chat.NetWorkStateReceiver;
import com.app.hero.ui.onlineplay.OnlinePlayerInfoNotifyReceiver;
import com.app.hero.ui.page.live.LiveActivity;
import com.app.hero.ui.service.BackToForgroundService;
import com.app.hero.ui.service.BackgroundService;
import com.app.hero.ui.service.DownAPKService;
import com.app.hero.ui.service.GetGiveGiftListService;
import com.app.hero.ui.service.GetNewMsgCountService;
import com.baidu.mobstat.StatService;
import app.config.MsgPushService;
import com.welrafen.kaudio.KAudio;

import player.MusicPlayer;
import player.PlayerManager;

import tencent.TencentApi;

import cache.CacheCleaner;

import analytics.Analytics;

import config.ConfigManager;

import client.ClientInfo;

import emoticon.EmoticonManager;

import svga.SvgaParser2;

import app.songs.YoungstersMode;

/**
 * onCreate registers this object as the NetWorkStateReceiver listener, so connectivity changes
 * arrive in onNetworkStateChanged.
 */
public class HeroApplication extends HeroApplicationBase implements NetWorkStateReceiver.Listener {
    /**
     * Assigned right after super.onCreate(), so getInstance() returns null before that and initApp
     * can pass it to EmoticonManager.
     */
    private static HeroApplication instance;
    private static ActivityStack activityStack;
    /**
     * Bound to the main looper when the class loads, so anything posted through the static helpers
     * runs on the UI thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private String lastInfo = "";
    /**
     * Driven by onActivityStarted/Stopped, unlike AppUtils.inForeground, which the resume and
     * save-instance-state callbacks drive.
     */
    public boolean inForeground = false;
    public boolean isEmulator = false;
    /**
     * Not set in this class; while false, startBackgroundServices returns early, MainActivity
     * resumes are ignored and the network optimizer is not restarted.
     */
    public boolean ready = false;
    private NetWorkStateReceiver networkReceiver = null;
    /**
     * Keeps the running optimizer so it can be released before a new one replaces it.
     */
    private NetworkOptimizer2 networkTask = null;

    // Returns a context whose font scale is reset to 1.0 so the system font size does not affect layouts.
    public static Context withDefaultFontScale(Context context) {
        Context context2 = null;
        try {
            Configuration configuration = context.getResources().getConfiguration();
            float f = configuration.fontScale;
            // A new context is built only when the scale differs, for example 1.3; at 1.0, or when
            // an exception is thrown, the context passed in is returned.
            if (f != 1.0f) {
                configuration.fontScale = 1.0f;
                context2 = context.createConfigurationContext(configuration);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return context2 != null ? context2 : context;
    }

    /**
     * Copies the configuration before changing it, so the Configuration object of the Resources
     * passed in stays unchanged; returns those same resources when the scale is already 1.0 or an
     * exception is thrown.
     */
    public static Resources resourcesWithDefaultFontScale(Context context, Resources resources) {
        Resources resources2 = null;
        try {
            Configuration configuration = new Configuration(resources.getConfiguration());
            float f = configuration.fontScale;
            if (f != 1.0f) {
                configuration.fontScale = 1.0f;
                resources2 = context.createConfigurationContext(configuration).getResources();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resources2 != null ? resources2 : resources;
    }

    private void checkAppVersion() {
        // A stored 0 means no version was ever recorded (first start), so nothing is cleared. A
        // different code, for example stored 120 against current 121, wipes all prefs before the
        // four flags below are reset to true. An equal code does nothing.
        int i = Prefs.getInt("KURO_OK_LAST_START_APP_VERSION", 0);
        if (i != DeviceInfo.getVersionCode()) {
            if (i != 0) {
                Prefs.clearAll(true);
            }
            Prefs.putBoolean("kurook_is_show_ad_btn_id", true);
            Prefs.putBoolean("KURO_OK_IS_REMOVE_RECOMMEND", true);
            Prefs.putBoolean("KURO_OK_IS_HIDE_FEE_SONG", true);
            Prefs.putBoolean("KURO_OK_IS_HIDE_REMOVE_AD_FREE_SONG", true);
            Prefs.putInt("KURO_OK_LAST_START_APP_VERSION", DeviceInfo.getVersionCode());
        }
    }

    private void initDefaults() {
        new DefaultsInitializer().initialize();
    }

    private void loadAdSettings() {
        // Reads the four flags checkAppVersion writes, with the same default of true, into
        // AppUtils statics in the order shown; it must run after checkAppVersion so an upgrade's
        // reset values are the ones read.
        AppUtils.isCheckingUpdate = Prefs.getBoolean("kurook_is_show_ad_btn_id", true);
        AppUtils.isSoundEnabled = Prefs.getBoolean("KURO_OK_IS_REMOVE_RECOMMEND", true);
        AppUtils.isRefreshing = Prefs.getBoolean("KURO_OK_IS_HIDE_FEE_SONG", true);
        AppUtils.isVibrateOn = Prefs.getBoolean("KURO_OK_IS_HIDE_REMOVE_AD_FREE_SONG", true);
    }

    // The cached value holds seven '&'-separated resource URLs.
    private void loadServerConfig() {
        String readOkDate = DataCache.instance.readOkDate();
        if (readOkDate == null || readOkDate.length() <= 0) {
            return;
        }
        String[] split = readOkDate.split("&");
        // Any other part count leaves UrlConfig untouched. String.split drops trailing empty
        // strings, so a value whose last URL is empty (ending in "&") yields six parts and is
        // ignored.
        if (split.length == 7) {
            UrlConfig.getInstance().bgMusicUrl = split[0];
            UrlConfig.getInstance().leadMusicUrl = split[1];
            UrlConfig.getInstance().iconUrl = split[2];
            UrlConfig.getInstance().cfUrl = split[3];
            UrlConfig.getInstance().krUrl = split[4];
            UrlConfig.getInstance().lrcUrl = split[5];
            UrlConfig.getInstance().essenceUrl = split[6];
        }
    }

    private void startBackgroundServices() {
        // Without ready, neither service is started.
        if (!this.ready) {
            return;
        }
        Logger.kLog("###### " + "HeroApplication startService");
        // Both intents are pinned to this package; any exception from startService is printed and
        // swallowed, so a failure here never stops startup.
        try {
            Intent intent = new Intent(this, BackToForgroundService.class);
            intent.setPackage(getPackageName());
            startService(intent);
            Intent intent2 = new Intent(this, BackgroundService.class);
            intent2.setPackage(getPackageName());
            startService(intent2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * initApp schedules this 10 seconds later to close MainActivity and WelcomeActivity.
     */
    private static void hideMainActivities() {
        ActivityStack.getInstance().finishActivityByClass(MainActivity.class);
        ActivityStack.getInstance().finishActivityByClass(WelcomeActivity.class);
    }

    /**
     * Persists and releases state before killProcess, because nothing after that call runs. Chat
     * messages are flushed, uploads stopped, five services stopped, WAV paths saved, playback
     * stopped and the cloud session released before the activity stack is destroyed.
     */
    public void stopServicesAndExit() {
        OnlinePlayerInfoNotifyReceiver.release();
        ChatMsgStore.getInstance().flush();
        // With the default of true, push stays active; it is stopped only when false has been
        // stored.
        if (!Prefs.getBoolean("KURO_OK_IS_ALLOW_AUTO_START", true)) {
            PushMessageManager.stopPush();
        }
        UploadLogger.stopPendingUpload();
        try {
            Intent intent = new Intent(this, BackToForgroundService.class);
            intent.setPackage(getPackageName());
            stopService(intent);
            Intent intent2 = new Intent(this, DownAPKService.class);
            intent2.setPackage(getPackageName());
            stopService(intent2);
            Intent intent3 = new Intent(this, BackgroundService.class);
            intent3.setPackage(getPackageName());
            stopService(intent3);
            Intent intent4 = new Intent(this, GetGiveGiftListService.class);
            intent4.setPackage(getPackageName());
            stopService(intent4);
            Intent intent5 = new Intent(this, GetNewMsgCountService.class);
            intent5.setPackage(getPackageName());
            stopService(intent5);
        } catch (Exception e) {
            e.printStackTrace();
        }
        WavPathStore.getInstance().savePaths();
        MusicPlayer.getInstance().stopPlayback();
        CloudSongSession.getInstance().release();
        ActivityStack.destroyInstance();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private void initManagers() {
        PlayerManager.getInstance().init();
        DownloadManager.getInstance().resumeTasks();
        LocalSongStore.getInstance().restore();
    }

    private void restorePendingOrders() {
        // A local paid record sets the bypass flag. When bypass is on, the stored song order is
        // skipped, but the diamond order below is still checked.
        PaymentManager2.setBypassPay(PaymentManager2.getInstance().hasLocalPaidRecord());
        if (!PaymentManager2.isBypassPay()) {
            String string = Prefs.getString("kurok_order_no_pay", null);
            // A stored value that is blank or only whitespace is treated as no pending order.
            if (string != null && string.trim().length() > 0) {
                PaymentManager2.getInstance().setSongOrderNo(string);
                PaymentManager2.getInstance().pollSongOrder(2);
            }
        }
        String string2 = Prefs.getString("KURO_OK_DIAMOND_ORDER", null);
        String sessionId = UserSession.getInstance().getSessionId();
        // The diamond order is polled only when both the order number and the user session id are
        // non-blank.
        if (string2 == null || string2.trim().length() <= 0 || sessionId == null || sessionId.trim().length() <= 0) {
            return;
        }
        PaymentManager2.getInstance().pollDiamondOrder(2, string2);
    }

    public void initApp() {
        // The config is loaded first and stored back as the singleton, so later steps see the
        // loaded values.
        ConfigManager.setInstance(ConfigManager.getInstance().load(ClientInfo.getClientInfo(this)));
        AppUtils.loadSystemPropertiesAsync();
        VocalVolumeController.Companion.getInstance().attach(this);
        EmoticonManager.init(instance);
        Analytics.getInstance().start();
        Logger.kLog("***************channel:" + DeviceInfo.getChannelId());
        Logger.kLog("toCreate 5.1");
        if (AppUtils.isErPhoneSupported()) {
            // Writes the stored value back to itself (default 0), so the key exists afterwards
            // without changing an existing setting.
            Prefs.putInt("KURO_OK_ERPHONE_SET1", Prefs.getInt("KURO_OK_ERPHONE_SET1", 0));
        }
        Logger.kLog("toCreate 5.2");
        Logger.kLog("toCreate 5.4");
        initDefaults();
        Logger.kLog("toCreate 5.5");
        // Runs before restorePendingOrders and loadAdSettings, so on a version change both read
        // prefs after the wipe.
        checkAppVersion();
        restorePendingOrders();
        Logger.kLog("toCreate 5.6");
        loadAdSettings();
        Logger.kLog("toCreate 5.7");
        initManagers();
        Logger.kLog("toCreate 5.8");
        ApiUrlCache.getInstance().refresh();
        Logger.kLog("toCreate 5.9");
        loadServerConfig();
        Logger.kLog("toCreate 5.9.1");
        LocalSongStore.getInstance().load();
        Logger.kLog("toCreate 5.9.2");
        ResourceConfig.getInstance().loadConfig();
        Logger.kLog("toCreate 5.9.3");
        SongDownloader.getInstance().refreshList();
        Logger.kLog("toCreate 5.9.4");
        Logger.kLog("toCreate 5.9.5");
        fetchUserAgreement();
        Logger.kLog("toCreate 5.9.6");
        UploadLogger.getInstance().startPendingUpload();
        MsgPushService.startService();
        Logger.kLog("toCreate 5.9.7");
        LuckyBubbleClickManager.Companion.getInstance().start2();
        // 10000 ms: MainActivity and WelcomeActivity are finished ten seconds after initApp, while
        // the live screens below are closed at once.
        postToMainThreadDelayed(HeroApplication::hideMainActivities, 10000);
        ActivityStack.getInstance().finishActivityByClass(LiveActivity.class);
        ActivityStack.getInstance().finishActivityByClass(LiveMainActivity.class);
        // Still gated by ready, so calling initApp before ready is set skips the services.
        startBackgroundServices();
        // Undoes the Tencent disable done in onCreate.
        TencentApi.setEnabled(true);
        QqShare.initTencent();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else so code reached from the calls below can use getInstance().
        instance = this;
        ConfigTool.INSTANCE.loadConfig(this);
        HttpClientUtil.initSsl();
        activityStack = ActivityStack.getInstance();
        // Any non-null emulator info counts as an emulator.
        this.isEmulator = DeviceInfo.getEmulatorInfo() != null;
        System.out.println("App运行在" + (this.isEmulator ? "虚拟机上" : "真机上"));
        registerActivityLifecycleCallbacks(new ActivityLifecycleListener());
        CallbackHub.register(this);
        KAudio.init(this);
        AppContext.INSTANCE.attach(this);
        this.networkReceiver = new NetWorkStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // The listener is attached after registration; the broadcast callbacks run on the main
        // thread that is busy here, so none is handled before setListener.
        registerReceiver(this.networkReceiver, intentFilter);
        this.networkReceiver.setListener(this);
        DataCache.instance.logPaths();
        PrefsStore.INSTANCE.init(this, CurrentUser.INSTANCE.getUserId());
        SvgaParser2.Companion.getInstance().init(this);
        StorageHelper.INSTANCE.initPaths(this);
        // Push and Baidu stat authorization stay off in this class; only Tencent is switched back
        // on later, by initApp.
        PushMessageManager.disablePush();
        StatService.setAuthorizedState(this, false);
        TencentApi.setEnabled(false);
    }

    @Override
    public void onLowMemory() {
        Logger.kLog("onLowMemory");
        // Clears the same caches as onTrimMemory and also releases CacheCleaner; LiveManager may
        // not exist yet, hence the null check.
        ImageCacheManager.clearAll();
        LiveManager liveManager = LiveManager.getInstance2();
        if (liveManager != null) {
            liveManager.clearCaches();
        }
        DrawableCache.getInstance().clear();
        BitmapCache.getInstance().trim();
        CacheCleaner.INSTANCE.release();
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int i) {
        // The values are the ComponentCallbacks2 trim levels: 5/10/15 mean running
        // moderate/low/critical, 20 means UI hidden, and 40/60/80 mean
        // background/moderate/complete. The branches only log, and every level trims the caches
        // below.
        if (i == 5) {
            Logger.kLog("onTrimMemory() app正常运行，系统可能根据LRU缓存规则杀掉缓存的进程了。");
        } else if (i == 10) {
            Logger.kLog("onTrimMemory() app正常运行，系统可能根据LRU缓存规则杀掉缓存的进程了。");
        } else if (i == 15) {
            Logger.kLog("onTrimMemory() app正常运行，系统可能根据LRU缓存规则杀掉缓存的进程了。");
        } else if (i == 20) {
            Logger.kLog("onTrimMemory() app的所有ui被隐藏");
        } else if (i == 40) {
            Logger.kLog("onTrimMemory() 手机内存很低，系统开始杀app");
        } else if (i == 60) {
            Logger.kLog("onTrimMemory() 手机内存很低，系统开始杀app");
        } else if (i == 80) {
            Logger.kLog("onTrimMemory() 手机内存很低，系统开始杀app");
        }
        Logger.kLog("onTrimMemory : " + i);
        try {
            // Only ImageCacheManager receives the level; the other caches are cleared regardless,
            // and any exception is swallowed so super is still called.
            ImageCacheManager.trimMemory(i);
            LiveManager liveManager = LiveManager.getInstance2();
            if (liveManager != null) {
                liveManager.clearCaches();
            }
            DrawableCache.getInstance().clear();
            BitmapCache.getInstance().trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onTrimMemory(i);
    }

    @Override
    public void onNetworkStateChanged(boolean z) {
        Logger.kLog("###### " + "网络变化 " + z);
        // On reconnect the system-message URL is reset to its default, whether or not the app is
        // ready.
        if (z) {
            SystemMessageManager.Companion companion = SystemMessageManager.Companion;
            String defaultUrl = companion.get().getDefaultUrl();
            companion.get().updateUrl(defaultUrl);
        }
        // Restarts only if the optimizer never ran or its host cache has expired. For example,
        // with lastOptimizeTime 1000, now 5000 and hostCacheTime 3000, 4000 >= 3000 triggers a
        // restart.
        if (z && this.ready && (NetworkOptimizer2.lastOptimizeTime <= 0 || System.currentTimeMillis() - NetworkOptimizer2.lastOptimizeTime >= NetworkOptimizer2.hostCacheTime)) {
            NetworkOptimizer2 networkOptimizer2 = this.networkTask;
            if (networkOptimizer2 != null) {
                networkOptimizer2.release();
            }
            this.networkTask = new NetworkOptimizer2();
            this.networkTask.start3(null);
        }
    }

    class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {
        /**
         * Counts started activities other than MainActivity; the transitions from 0 to 1 and back
         * down to 0 or below mark entering and leaving the foreground.
         */
        private int activityStartCount = 0;

        ActivityLifecycleListener() {
        }

        @Override // android.app.Application.ActivityLifecycleCallbacks
        public void onActivityCreated(Activity activity, Bundle bundle) {
            Logger.kLog("HeroApplication    onActivityCreated(" + activity.getLocalClassName() + ")");
        }


        @Override // android.app.Application.ActivityLifecycleCallbacks
        public void onActivityDestroyed(Activity activity) {
            Logger.kLog("HeroApplication    onActivityDestroyed(" + activity.getLocalClassName() + ")");
            // Destroying any HomeActivity instance ends the whole process through
            // stopServicesAndExit.
            if (activity instanceof HomeActivity) {
                HeroApplication.this.stopServicesAndExit();
            }
        }

        @Override // android.app.Application.ActivityLifecycleCallbacks
        public void onActivityPaused(Activity activity) {
            Logger.kLog("HeroApplication    onActivityPaused(" + activity.getLocalClassName() + ")");
        }

        @Override // android.app.Application.ActivityLifecycleCallbacks
        public void onActivityResumed(Activity activity) {
            Logger.kLog("HeroApplication    onActivityResumed(" + activity.getLocalClassName() + ")");
            boolean isMain = activity instanceof MainActivity;
            // A MainActivity resume before ready changes no state.
            if (isMain && !HeroApplication.this.ready) {
                return;
            }
            // Only the first resume after going to the background flips the flag and posts the
            // foreground event. Non-Main activities also take the player out of background mode
            // and start the services.
            if (!AppUtils.inForeground) {
                AppUtils.inForeground = true;
                if (!isMain) {
                    MusicPlayer.getInstance().setInBackground(false);
                    HeroApplication.this.startBackgroundServices();
                }
                Logger.kLog("***************run CompositeInfoProtocolService");
                EventBus.getInstance().post("UIApplicationWillEnterForegroundNotification", null);
            }
        }

        @Override // android.app.Application.ActivityLifecycleCallbacks
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            Logger.kLog("HeroApplication    onActivitySaveInstanceState(" + activity.getLocalClassName() + ")");
            // Saving instance state is used as the background signal; the event is posted once per
            // foreground period because the flag is cleared first.
            if (AppUtils.inForeground) {
                AppUtils.inForeground = false;
                EventBus.getInstance().post("UIApplicationDidEnterBackgroundNotification", null);
            }
        }

        @Override // android.app.Application.ActivityLifecycleCallbacks
        public void onActivityStarted(Activity activity) {
            if (activity instanceof MainActivity) {
                return;
            }
            // Youngsters-mode monitoring starts only on the first start, when the count goes from
            // 0 to 1.
            if (this.activityStartCount == 0) {
                Logger.kLog("HeroApplication    onActivityStarted(" + activity.getLocalClassName() + ")");
                YoungstersMode.Companion.getInstance().startMonitoring();
            }
            this.activityStartCount++;
            HeroApplication.this.inForeground = true;
        }

        @Override // android.app.Application.ActivityLifecycleCallbacks
        public void onActivityStopped(Activity activity) {
            if (activity instanceof MainActivity) {
                return;
            }
            // The count is decremented first; reaching 0 or below stops monitoring and clears the
            // foreground flag.
            int i = this.activityStartCount - 1;
            this.activityStartCount = i;
            if (i <= 0) {
                YoungstersMode.Companion.getInstance().stop();
                HeroApplication.this.inForeground = false;
                Logger.kLog("HeroApplication    onActivityStopped(" + activity.getLocalClassName() + ")");
            }
        }
    }

    public static HeroApplication getInstance() {
        return instance;
    }

    public static void postToMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static void postToMainThreadDelayed(Runnable runnable, long j) {
        mainHandler.postDelayed(runnable, j);
    }

    /**
     * Each call starts a new thread. The response is written to the agreement path only when it is
     * non-empty, and refreshWebUrls runs even if the fetch throws.
     */
    public static void fetchUserAgreement() {
        new Thread() {
            @Override
            public void run() {
                try {
                    String sendGetForString = new HttpClientUtil().sendGetForString(UrlConfig.getUrlForPath(ApiEndpoint.USER_AGREEMENT));
                    if (sendGetForString != null && sendGetForString.length() > 0) {
                        DataCache.instance.writeText(StorageUtil.provider.getAgreementPath(), sendGetForString);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                new LiveApiClient().refreshWebUrls();
            }
        }.start();
    }

    /**
     * Returns the static stack captured in onCreate, so it is null before onCreate runs.
     */
    public ActivityStack getActivityStack() {
        return activityStack;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }
}
