/*
 * Serves as the launch screen: it decides whether this start is a real cold launch, gates startup
 * behind a policy-consent dialog, then loads an optional splash ad before opening HomeActivity.
 * onCreate finishes early and only routes any deep-link URI when the app is already running or the
 * signature check fails. Once consent exists, startIfReady runs initWebView, which starts the ad
 * load; onConfigLoaded then either shows a local-file ad with a one-second ticking Timer or posts
 * MSG_ENTER at once. The main-thread handler turns MSG_ENTER into enterHome. The created and
 * entered flags stop a second entry, and the lock guards the handler shared between the Timer
 * thread and onDestroy.
 */
package com.app.hero.ui;

import app.util.MessageHelper;
import app.util.DeviceInfo;
import util.Logger;
import app.util.Prefs;
import app.util.ResourceTextHelper;
import app.util.SignatureChecker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.app.hero.ui.context.ActivityStack;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.UriRouter;
import com.app.hero.ui.webview.FirstUserAgreementActivity;
import com.app.hero.ui.webview.WebViewCallback;
import com.app.hero.ui.webview.WebViewController;
import com.gyf.immersionbar.ImmersionBar;

import app.data.CloudSongSession;

import ad.AdCallback;
import ad.AdController;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import app.network.ApiEndpoint;
import app.network.UrlConfig;

import app.chorus.download.AppInitA;
import app.chorus.download.AppInitB;
import app.chorus.download.UserSession;
import app.chorus.download.AdManager;
import app.chorus.download.AnalyticsInit;
import app.chorus.download.NetworkInit;
import app.chorus.download.InfoCache;
import app.chorus.download.LocalSongStore;
import app.chorus.download.ChorusDownloader;
import app.chorus.download.CrashInit;
import app.chorus.download.SongListManager;
import app.chorus.download.DownloadManager;

import app.chat.ChatMsgStore;

import app.live.LiveManager;

/**
 * Acts as its own touch listener, as the AdCallback that receives onConfigLoaded, and as the
 * WebViewCallback for the ad page's events.
 */
public class MainActivity extends FragmentActivity implements View.OnTouchListener, AdCallback, WebViewCallback {

    /**
     * Message codes read by handleStartMessage; MSG_ENTER leads to enterHome and MSG_INVALID
     * closes the screen.
     */
    private final int MSG_ENTER = 1;
    private final int MSG_INVALID = 4;
    /**
     * Set once by enterHome; afterwards enterHome returns at once and startIfReady does nothing.
     */
    private boolean entered = false;
    /**
     * Cleared by each early exit in onCreate so a later onStart cannot start initialization.
     */
    private boolean shouldInit = true;
    private RelativeLayout adLayout = null;
    /**
     * Set by the first MSG_ENTER; from then on handleStartMessage ignores every message, and
     * initWebView and onActivityResult call enterHome directly instead.
     */
    private boolean created = false;
    /**
     * Ticks counted by the ad Timer, reset to zero each time a new Timer starts.
     */
    private int timerCount = 0;
    /**
     * Number of timer ticks before entry, replaced from AdController in onConfigLoaded; the value
     * -1000 turns off timer-driven entry, and onResume and the back key post MSG_ENTER instead.
     */
    private long adTimeout = 3;
    private Timer timer = null;
    private WebView webView = null;
    private WebViewController webController = null;
    private Uri launchUri = null;
    private Handler handler = null;
    private Lock lock = null;
    /**
     * Consent dialog container; when the layout has no such view it stays null and onStart skips
     * the dialog entirely.
     */
    private View alertLayout = null;

    public MainActivity() {
        // The Handler(Callback) constructor binds to the constructing thread's looper, the main
        // thread for an activity, so handleStartMessage always runs on the UI thread.
        handler = new Handler(new WeakReference<Handler.Callback>(this::handleStartMessage).get());
        // Shared by the Timer thread and main-thread callbacks so no message is sent while
        // onDestroy is clearing the handler.
        lock = new ReentrantLock();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Repeated calls from onStart or the consent button are harmless because initWebView returns
     * once webView is set; the consent flag is stored before the session and ads start.
     */
    private void startIfReady() {
        if (!shouldInit || entered) return;
        Prefs.setAgreed(true);
        UserSession.getInstance().init();
        initWebView();
    }

    /**
     * Releases the app's module singletons one by one in the order listed.
     */
    private void releaseModules() {
        DownloadManager.release();
        CrashInit.release();
        InfoCache.clearInstance();
        AppInitB.release();
        SongListManager.releaseInstance();
        UserSession.release();
        LocalSongStore.release();
        ChatMsgStore.release();
        AppInitA.release();
        AnalyticsInit.release();
        NetworkInit.release();
        ChorusDownloader.clearInstance();
        LiveManager.release3();
    }

    /**
     * Both links open the same agreement URL; only the UI type differs, so openUserAgreement(1)
     * from the second link sends key_ui_type 17 and any other value sends 4.
     */
    private void openUserAgreement(int type) {
        Logger.kLog("goUserProl_PrativeProl index ==== " + type);
        Intent intent = new Intent(this, FirstUserAgreementActivity.class);
        intent.putExtra("key_url", UrlConfig.getUrlForPath(ApiEndpoint.USER_AGREEMENT));
        if (type == 1) {
            intent.putExtra("key_ui_type", 17);
        } else {
            intent.putExtra("key_ui_type", 4);
        }
        intent.putExtra("USERAGREEMENT_TYPE", 4);
        startActivity(intent);
    }

    /**
     * Runs real work only when the stored guide version is zero or below; it marks the first-use
     * flag and stores the current version code, so later launches skip it.
     */
    private void initGuideVersion() {
        int guideVersion = Prefs.getInt("KURO_OK_LAST_GUIDE_VERSION", 0);
        if (guideVersion <= 0) {
            Prefs.putBoolean("KURO_OK_FIRST_USR", true);
            Prefs.putInt("KURO_OK_LAST_GUIDE_VERSION", DeviceInfo.getVersionCode());
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onConfigLoaded(boolean hasAd, Object ad) {
        // Entry waits for the Timer only when an ad page was actually loaded; otherwise MSG_ENTER
        // is sent at once below.
        boolean needTimer = false;
        adTimeout = AdController.getInstance().timeout;
        // The ad is shown only when all four hold: an ad exists, it is a String, and the WebView
        // was found.
        if (ad != null && (hasAd) && (ad instanceof String) && webView != null) {
            webView.setVisibility(View.VISIBLE);
            if (webView.getSettings() != null) {
                try {
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.getSettings().setUseWideViewPort(true);
                } catch (Exception e) {
                }
            }

            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);

            String link = "file://" + ad;

            if (webController == null) {
                webController = new WebViewController(this, webView, link);
            }

            webController.setButtonCallback(this);

            if (webController != null) {
                webController.reloadUrl();
            }

            needTimer = true;
            webView.setBackgroundColor(Color.TRANSPARENT);
        }
        // An earlier Timer is stopped first so repeated config callbacks never leave two Timers
        // ticking.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (needTimer) {
            timerCount = 0;
            timer = new Timer();
            // Runs on the Timer's own thread: the first tick comes after 3000 ms, then one each
            // 1000 ms; with adTimeout 3 the count reaches 3 on the third tick at about 5 s, and it
            // keeps posting MSG_ENTER each second until the handler cancels the Timer.
            TimerTask tt = new TimerTask() {

                @Override
                public void run() {
                    // The main thread sets timer to null when it cancels, so a tick already queued
                    // stops itself here.
                    if (timer == null) {
                        cancel();
                        return;
                    }
                    Logger.getInstance().debugLog("adInfo====定时器" + timerCount);
                    ++timerCount;
                    // Held while reading handler because onDestroy nulls it under the same lock.
                    lock.lock();
                    if (timerCount >= adTimeout && adTimeout != -1000) {
                        if (handler != null)
                            handler.sendEmptyMessage(MSG_ENTER);
                    }

                    lock.unlock();
                }
            };
            timer.schedule(tt, 3000, 1000);
        } else {
            // No ad to show, so the app enters straight away.
            lock.lock();
            if (handler != null)
                handler.sendEmptyMessage(MSG_ENTER);
            lock.unlock();
        }
    }

    /**
     * Ordering matters: AdController.load registers this activity as the callback that later
     * drives onConfigLoaded, and if the handler has already set created, entry happens here
     * instead of through a message.
     */
    private void initWebView() {
        if (webView != null) return;
        Logger.kLog("toCreate 1");
        initGuideVersion();
        Logger.kLog("toCreate 2");
        webView = (WebView) this.findViewById(R.id.web);
        CloudSongSession.getInstance().init();
        Logger.kLog("toCreate 3");
        AdManager.getInstance().init();
        Logger.kLog("toCreate 4");
        AdController.getInstance().load(this, this);

        // Start time is stored in whole seconds.
        Prefs.putLong("KURO_OK_LAST_START_TIME", System.currentTimeMillis() / 1000);

        Logger.kLog("toCreate 5");
        HeroApplication.getInstance().initApp();
        Logger.kLog("toCreate 6");
        if (created) {
            Logger.kLog("toCreate 6.1");
            enterHome();
            Logger.kLog("toCreate 6.2");
        }
        Logger.kLog("toCreate 7");
    }

    @Override
    public void onStarted(String result) {
        Logger.getInstance().debugLog("webView= onLoadOver===" + result);
    }

    @Override
    public void onError(int errorCode, String result) {
        Logger.getInstance().debugLog("webView==showViewOfType== " + errorCode + "  res =" + result);
        // Error code 6 from the ad page enters the app at once; every other code is only logged.
        if (errorCode == 6) handler.sendEmptyMessage(MSG_ENTER);
    }

    @Override
    public void onFinished(String result) {

    }

    @Override
    public void onResult(boolean result) {
        Logger.getInstance().debugLog("webView==isExistJsCallBack==  " + result);
    }

    /**
     * Returning false lets Handler.handleMessage run as well.
     */
    private boolean handleStartMessage(Message msg) {
        if (created) {
            Logger.getInstance().debugLog("kuro------进入app 已进入过-------");
            return false;
        }
        switch (msg.what) {
            case MSG_ENTER:
                // The Timer is stopped before entering so no further ticks post messages.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                if (created && entered) {
                    releaseModules();
                    Logger.getInstance().debugLog("kuro------进入app 已进入过");
                    return false;
                }
                created = true;
                Logger.kLog("toCreate handler");
                enterHome();
                break;
            // Shows the invalid-server warning and closes the splash screen.
            case MSG_INVALID:
                MessageHelper.showWarningToast(ResourceTextHelper.getStringRes(R.string.msg_server_invalide));
                finish();
                break;
        }
        return false;
    }

    /**
     * Turns off the closing animation for every exit, including the early finishes in onCreate.
     */
    @Override
    public void finish() {
        super.finish();
        this.overridePendingTransition(0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The web controller sees every result first, whatever the request code.
        if (webController != null) webController.handleActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // A successful result for request 1 enters only after the handler has set
                    // created; enterHome still refuses a second entry.
                    if (created) {
                        enterHome();
                    }
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes any custom view shown by the ad page, and only otherwise leaves the
        // activity.
        if (webController == null || !webController.hideCustomView()) {
            super.onBackPressed();
        }
    }

    /**
     * Three early exits keep this instance from initializing: an intent carrying flag bit
     * 0x00400000, a non-root task, or an ActivityStack that already has a bottom activity; each
     * routes any URI and finishes. A failed signature check clears shouldInit but leaves the
     * loading screen open.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading);
        this.overridePendingTransition(0, 0);
        Logger.kLog("创建了MainActivity");
        Uri uri = null;
        if (getIntent() != null) {
            uri = getIntent().getData();
        }
        if ((getIntent().getFlags() & 0x00400000) != 0) {
            //外部围过来的
            //如果不是刚开始启动
            shouldInit = false;
            if (uri != null) {
                UriRouter.getInstance().route(uri);
            }
            finish();
            return;
        }

        if (!isTaskRoot()) {
            shouldInit = false;
            if (uri != null) {
                UriRouter.getInstance().route(uri);
            }
            finish();
            return;
        }

        if (!SignatureChecker.verifySignature(this)) {
            shouldInit = false;
            return;
        }

        ImmersionBar.with(this).init();

        alertLayout = findViewById(R.id.appAlertLaunchLayout);

        // Kept so enterHome can pass the deep link on to HomeActivity.
        this.launchUri = getIntent().getData();

        if (this.launchUri != null) {
            Logger.kLog("scheme: " + this.launchUri.getScheme());
            Logger.kLog("host: " + this.launchUri.getHost());
            Logger.kLog("port: " + this.launchUri.getPort());
            Logger.kLog("path: " + this.launchUri.getPath());
            Logger.kLog("queryString: " + this.launchUri.getQuery());
            Logger.kLog("queryParameter: " + this.launchUri.getQueryParameter("key"));
            // The app is already running, so the deep link is routed there and this screen closes.
            if (ActivityStack.getInstance().getBottomActivity() != null) {
                shouldInit = false;
                UriRouter.getInstance().route(this.launchUri);
                this.finish();
                return;
            }
        } else {
            if (ActivityStack.getInstance().getBottomActivity() != null) {
                shouldInit = false;
                // With no URI, the existing top activity is relaunched with its own intent.
                startActivity(ActivityStack.getInstance().getTopActivity().getIntent());
                this.finish();
                return;
            }
        }
        // Registered here and removed through finishActivity in onDestroy.
        ActivityStack.getInstance().push(this);

        try {
            // Hides any soft keyboard left open; failures are only printed.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            View currentFocus = getCurrentFocus();
            if (currentFocus != null) {
                imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.kLog("onCreate ===== ");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (webController != null) {
            webController.onDestroyView();
        }

        lock.lock();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        lock.unlock();

        ResourceTextHelper.unbindLayout(findViewById(R.id.rootLayout));
        ActivityStack.getInstance().finishActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Logger.getInstance().debugLog("adInfo ====按下了返回 " + adTimeout);
            // Back is swallowed while the ad layout is visible.
            if (adLayout != null && adLayout.getVisibility() == View.VISIBLE) return true;
            // In the -1000 mode back posts MSG_ENTER when no Timer is running and is always
            // consumed.
            if (adTimeout == -1000) {
                if (timer == null) {
                    handler.sendEmptyMessage(MSG_ENTER);
                }
                return true;
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes enterHome read the new push extras.
        setIntent(intent);
        if (intent == null) {
            return;
        }

        this.launchUri = intent.getData();
        if (this.launchUri != null) {
            Logger.kLog("onNewIntent scheme: " + this.launchUri.getScheme());
            Logger.kLog("onNewIntent host: " + this.launchUri.getHost());
            Logger.kLog("onNewIntent port: " + this.launchUri.getPort());
            Logger.kLog("onNewIntent path: " + this.launchUri.getPath());
            Logger.kLog("onNewIntent queryString: " + this.launchUri.getQuery());
            Logger.kLog("onNewIntent queryParameter: " + this.launchUri.getQueryParameter("key"));

            UriRouter.getInstance().route(this.launchUri);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // In the -1000 mode returning to this screen enters the app when no Timer is running and
        // entry has not happened yet.
        if (adTimeout == -1000 && timer == null && !entered) {
            lock.lock();
            if (handler != null)
                handler.sendEmptyMessage(MSG_ENTER);
            lock.unlock();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, so the consent dialog reappears each time until the user agrees.
        if (alertLayout != null) {
            alertLayout.setVisibility(View.GONE);
            if (Prefs.isAgreed()) {
                HeroApplication.getInstance().ready = true;
                startIfReady();
            } else {
                HeroApplication.getInstance().ready = false;
                alertLayout.setVisibility(View.VISIBLE);
                TextView contentText = (TextView) alertLayout.findViewById(R.id.content_txt);
                String contentStr = "感谢您选择使用K歌达人!\n在使用我们的服务前,请您阅读《用户协议》及《隐私政策》的全部内容，了解您的个人信息的使用情况与自主选择的权利。\n我们将严格按照协议为您提供服务，并以先进的安全技术全天候24小时为您的隐私保驾护航。如果您已阅读并同意全部条款，请点击“同意”开始您的旅程。";

                SpannableString spanString = new SpannableString(contentStr);
                ClickableSpan agreeContent = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        openUserAgreement(0);
                    }
                };
                // The two clickable spans cover character offsets 27 to 33 and 34 to 40 of
                // contentStr, so they must be moved if the text changes.
                spanString.setSpan(agreeContent, 27, 33, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                ClickableSpan priateProl = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        openUserAgreement(1);
                    }
                };
                spanString.setSpan(priateProl, 34, 40, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                contentText.setText(spanString);
                contentText.setMovementMethod(LinkMovementMethod.getInstance());

                // Exit stops services and quits; the next button records consent and continues.
                alertLayout.findViewById(R.id.exit_view).setOnClickListener(this::onExitClicked);

                alertLayout.findViewById(R.id.next_btn).setOnClickListener(this::onNextClicked);
            }
        } else {
            startIfReady();
        }
    }

    private void onExitClicked(View view) {
        alertLayout.setVisibility(View.GONE);
        HeroApplication.getInstance().stopServicesAndExit();
    }

    /**
     * Marks the app ready and stores acceptance, then starts initialization 30 ms later on the
     * main thread.
     */
    private void onNextClicked(View view) {
        HeroApplication.getInstance().ready = true;
        Prefs.setPolicyAccepted(true);
        alertLayout.setVisibility(View.GONE);
        MainActivity self = this;
        HeroApplication.postToMainThreadDelayed(self::onDelayedStart, 30);
    }

    private void onDelayedStart() {
        startIfReady();
    }

    /**
     * Guarded by entered so only the first caller opens HomeActivity and finishes this screen.
     */
    private void enterHome() {
        if (entered) return;
        entered = true;
        Logger.getInstance().debugLog("kuro------进入app");

        Intent intent = null;
        // push_type defaults to 0 when absent; values 1 to 5 all map to type 3, 6 maps to type 6,
        // and any other value copies the push title and message, with 7 also copying push_order.
        int type = getIntent().getIntExtra("push_type", 0);
        switch (type) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                intent = new Intent(this, HomeActivity.class);
                intent.putExtra("type", 3);
                break;
            case 6:
                intent = new Intent(this, HomeActivity.class);
                intent.putExtra("type", 6);
                break;
            default:
                intent = new Intent(this, HomeActivity.class);
                if (getIntent().getExtras() != null) {
                    intent.putExtra("push_title", getIntent().getStringExtra("push_title"));
                    intent.putExtra("push_message", getIntent().getStringExtra("push_message"));
                }
                if (type == 7) {
                    intent.putExtra("push_order", getIntent().getStringExtra("push_order"));
                }
        }

        // A launch URI from onCreate or onNewIntent is passed on as the intent data.
        if (launchUri != null) {
            intent.setData(launchUri);
        }
        HomeActivity.startHomeActivity(MainActivity.this, intent);
        // Finishing here keeps the splash screen off the back stack.
        this.finish();
    }
}
