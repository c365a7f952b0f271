/*
 * Shows a dialog that cannot be cancelled. It loads the rules page in a WebView and keeps its
 * agree button disabled until a countdown ends. The constructor inflates and binds the views.
 * show() then displays the dialog and calls startBrowsing(), which builds a WebViewController for
 * the page and starts a CountDownTimer: each tick relabels the button, and the finish enables it.
 * The caller learns the choice through AgreementCallback, with true from the agree button and
 * false from the top-left area. The host forwards lifecycle events and activity results to the
 * controller, then calls release() to stop the timer, destroy the controller and dismiss the
 * dialog.
 */
package com.app.hero.ui.webview;

import app.network.UrlConfig;
import app.util.AppUtils;
import app.util.DeviceInfo;
import app.util.TextLayout;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hero.ui.R;

/**
 * 开播协议声明弹窗
 */
public class LiveAgreementDialog implements WebViewCallback, View.OnClickListener, WebViewController.WebViewCallback {
    /**
     * Length of one countdown tick, and also the divisor that turns the remaining milliseconds
     * into the seconds shown on the button.
     */
    private final long tickIntervalMs = 1000;

    private LinearLayout progressLayout = null;
    private WebView webView = null;
    private LinearLayout newsLoadLayout = null;
    /**
     * Created anew by each startBrowsing call and null until show() runs, which is why the
     * forwarding methods check it first.
     */
    private WebViewController browseController = null;
    private TextView agreeButton = null;
    private CountDownTimer countDownTimer = null;

    private Activity activity;
    private Dialog dialog = null;
    private View contentView = null;
    /**
     * Reading time in milliseconds, derived from the seconds passed to the constructor.
     */
    private long timeoutMs;
    /**
     * Plain label of the agree button, captured in bindViews so that each tick can append the
     * remaining seconds to it.
     */
    private String agreeButtonText = null;
    private View bottomView = null;

    public interface AgreementCallback {
        void onAgreementChosen(boolean agreed);                         // 结果回调
    }

    private AgreementCallback callback;                                                 // 结果选择回调

    /**
     * 构造函数
     *
     * @param context 调用方Activity
     * @param timeout 声明阅读读秒时间
     * @param callback 协议选择结果的回调
     */
    public LiveAgreementDialog(Activity context, int timeout, AgreementCallback callback) {
        this.activity = context;
        this.callback = callback;
        // The 1000L factor makes the product long; a timeout of 5 seconds gives 5000 ms.
        this.timeoutMs = timeout * 1000L;

        initViews();
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        contentView = LayoutInflater.from(activity).inflate(R.layout.webview_browse_live_agreement_layout, null);
        dialog = new Dialog(activity, R.style.LiveAgreementDialogStyle);
        // Back presses and outside touches cannot close the dialog, so it ends only after the
        // caller gets a choice and calls release().
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(contentView);

        ((TextView) contentView.findViewById(R.id.titleTV)).setText(AppUtils.getStringRes(R.string.live_agreement));

        // Tapping the top-left area reports a refusal through onClick.
        contentView.findViewById(R.id.topLeftLayout).setOnClickListener(this);
        bottomView = contentView.findViewById(R.id.bottom);

        bindViews();
    }

    /**
     * 控件绑定事件
     */
    @SuppressLint({"NewApi", "JavascriptInterface"})
    private void bindViews() {
        progressLayout = (LinearLayout) contentView.findViewById(R.id.lottery_progress);
        webView = (WebView) contentView.findViewById(R.id.webView);
        newsLoadLayout = (LinearLayout) contentView.findViewById(R.id.load_web_news);
        // Exposes this object's public methods to the page's script under the name HTMLOUT.
        webView.addJavascriptInterface(this, "HTMLOUT");

        agreeButton = (TextView) contentView.findViewById(R.id.ensure_agreement_Tv);
        // The button starts disabled and without a click listener; enableAgreeButton supplies both
        // when the countdown ends.
        agreeButton.setEnabled(false);
        agreeButton.setText(R.string.kuro_live_agreement);
        agreeButtonText = agreeButton.getText().toString();

        if (DeviceInfo.getSdkVersion() >= Build.VERSION_CODES.GINGERBREAD) {
            webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    /**
     * 开始声明浏览与倒计时
     */
    private void startBrowsing() {
        TextView titleView = (TextView) contentView.findViewById(R.id.titleTV);
        TextView errorMsgView = (TextView) contentView.findViewById(R.id.errorMsgView);
        browseController = new WebViewController(activity, webView, UrlConfig.getInstance().getRulesUrl(), progressLayout, errorMsgView, titleView, newsLoadLayout,
                   (FrameLayout)contentView.findViewById(R.id.live_agreement_root_Layout));
        // The controller reports its button and page events back to this dialog, whose handlers
        // below are empty.
        browseController.setVersion(0);
        browseController.setButtonCallback(this);
        browseController.setPageListener(this);

        //加载时刷新
        if(browseController != null){
            progressLayout.setVisibility(View.VISIBLE);
            browseController.reloadUrl();
        }

        bottomView.setVisibility(View.VISIBLE);
        // Each tick shows the label followed by the whole seconds left; 3400 ms remaining becomes
        // " (3s)" because integer division drops the fraction.
        countDownTimer = new CountDownTimer(timeoutMs, tickIntervalMs) {
            @Override
            public void onTick(long millisUntilFinished) {
                agreeButton.setText(TextLayout.concat(agreeButtonText, " (", millisUntilFinished / tickIntervalMs, "s)"));
            }

            @Override
            public void onFinish() {
                // The button becomes usable only here, when the full reading time has passed.
                enableAgreeButton();
            }
        };

        countDownTimer.start();
        progressLayout.setVisibility(View.VISIBLE);
        browseController.reloadUrl();
    }

    /**
     * 激活协议同意按钮
     */
    private void enableAgreeButton() {
        // Restores the label without the seconds suffix that onTick added.
        agreeButton.setText(R.string.kuro_live_agreement);
        agreeButton.setEnabled(true);

        // The click listener is attached only now, so taps during the countdown do nothing.
        agreeButton.setOnClickListener(this);
    }

    /**
     * 传递activity result到浏览controller
     * @param requestCode 请求参数
     * @param resultCode 返回参数
     * @param data 返回数据
     */
    public void forwardActivityResult(int requestCode, int resultCode, Intent data) {
        if (browseController != null) {
            browseController.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 停止倒计时，释放浏览controller并关闭对话框
     */
    public void release() {
        // Cancelling stops further ticks, so onFinish cannot re-enable the button after the dialog
        // is released.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = null;
        if (browseController != null) {
            // Lets the controller tear down its WebView before the dialog goes away.
            browseController.onDestroyView();
        }

        // 销毁
        dialog.dismiss();
    }

    public void onResume() {
        if (browseController != null) {
            browseController.onResumeView();
        }
    }

    public void onPause() {
        if (browseController != null) {
            browseController.onPauseView();
        }
    }

    /**
     * 显示对话框
     */
    public void show() {
        // The dialog is shown before the page and timer start. Every show() call creates a new
        // controller and a new timer.
        dialog.show();
        startBrowsing();
    }

    /**
     * dialog是否处于显示状态
     */
    public boolean isShowing(){
        // Guards against a null dialog as well as a hidden one.
        return dialog != null && dialog.isShowing();
    }

    //--------------------------------------------------------------
    //  OnClickListener
    //------------------------------------------------------------------
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ensure_agreement_Tv:                          // 同意阅读协议
                // Removing the listener first means repeated taps report agreement at most once,
                // unless enableAgreeButton runs again.
                agreeButton.setOnClickListener(null);
                if (callback != null) {
                    callback.onAgreementChosen(true);
                }
                break;

            // The top-left area always reports refusal, even while the countdown is still running.
            case R.id.topLeftLayout:
                if (callback != null) {
                    callback.onAgreementChosen(false);
                }
                break;
        }
    }

    //--------------------------------------------------------------
    //  WebViewCallback列表处理
    //------------------------------------------------------------------
    @Override
    public void onResult(boolean result) {}


    /**
     * Page events from the controller are ignored; only the countdown decides when agreement
     * becomes possible.
     */
    @Override
    public void onStarted(String url) {}

    @Override
    public void onRefresh() {}

    @Override
    public void onFinished(String url) {}

    @Override
    public void onError(int code, String message) {}

    @Override
    public void onClose() {}

}
