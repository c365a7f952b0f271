/*
 * Receives callbacks from the WeChat open SDK and routes authorization results. onCreate and
 * onNewIntent hand the incoming intent to IWXAPI, which calls onResp. A successful SendAuth
 * response whose state matches the one saved in Prefs goes to a login, a binding screen or a web
 * share screen, chosen by markers in that state. A failure or a mismatch simply closes the
 * activity. finishLogin and onActivityResult handle returns from screens started from here: they
 * either pass a result back to the caller or start the activity named in the intent extras.
 */
package com.app.hero.ui.wxapi;

import app.login.WxLoginHelper;
import util.Logger;
import app.util.MessageHelper;
import app.util.Prefs;

import android.content.Intent;
import android.os.Bundle;

import com.app.hero.ui.R;
import com.app.hero.ui.account.LoginShowDialogActivity;
import com.app.hero.ui.account.RecentLoginStateActivity;
import com.app.hero.ui.account.kt.AccountSafeAndBindingActivity;
import com.app.hero.ui.context.ActivityStack;
import com.app.hero.ui.context.BaseActivity;
import com.app.hero.ui.market.GiftActivity;
import com.app.hero.ui.webview.WebShareActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.api.AccountApi;

/**
 * 微信客户端API的回调Activity
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    private IWXAPI wxApi = null;
    private AccountApi authHelper = null;

    public void finishLogin(int resultCode){
        // Fully qualified class name of the screen to open after login; it is read from the
        // current intent, which onNewIntent keeps up to date.
        String dstActivtyName = getIntent().getStringExtra("dst_activity_name");
        // When true, the caller expects a result rather than a follow-up screen.
        boolean isBackResult = getIntent().getBooleanExtra("start_activity_state",false);

        Logger.kLog("WXEntryActivity   did    finishLogin     需要回调    "+isBackResult+"    活动名称     "+dstActivtyName);

        if(isBackResult){
            setResult(resultCode,new Intent());
            // Finishing is skipped when the inherited destroyed flag is already set.
            if(!this.destroyed) {
                finish();
            }
        }else{
            // A null or blank name means there is nothing to launch, so the activity only
            // finishes.
            if(dstActivtyName != null && dstActivtyName.trim().length() > 0) {
                try {
                    // GiftActivity is opened through its own launch method so that it receives the
                    // INTENT_KEY_DATA extra; any other name is resolved by reflection.
                    if(dstActivtyName.equals(GiftActivity.class.getName())){
                        GiftActivity.launch(this, getIntent().getStringExtra("INTENT_KEY_DATA"),null);
                    }else {
                        startActivity(new Intent(this, Class.forName(dstActivtyName)));
                    }
                } catch (ClassNotFoundException e) {
                    // An unknown class name is only printed; the activity still finishes below.
                    e.printStackTrace();
                }
                if(!this.destroyed) {
                    finish();
                }
            }else{
                if(!this.destroyed) {
                    finish();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.kLog("WXEntryActivity     requestCode    "+requestCode+"      resultCode     "+resultCode);

        // Result codes other than OK and CANCELED are ignored for every request.
        if (resultCode != RESULT_OK && resultCode != RESULT_CANCELED) {
            return;
        }

        // Request 101 passes its OK or CANCELED result straight on to finishLogin.
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                finishLogin(RESULT_OK);
            } else if (resultCode == RESULT_CANCELED) {
                finishLogin(RESULT_CANCELED);
            }
        } else if (requestCode == 111) {
            if (resultCode == 111) {
                data.getStringExtra("countryNameAndAreaNumber");
            }
        }else if(requestCode == 200){
            Logger.kLog("WXEntryActivity   resultCode    "+resultCode);
            // Request 200 passes any OK or CANCELED result on, then also closes the login dialog
            // screen.
            finishLogin(resultCode);
            ActivityStack.getInstance().finishActivityByClass(LoginShowDialogActivity.class);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wx_login_progress_layout);
        // Zero animations, so this callback screen appears without a transition.
        overridePendingTransition(0, 0);

        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // Dispatches the SDK payload in the intent to onReq or onResp on this handler.
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Replacing the intent lets later getIntent calls, such as those in finishLogin, see the
        // new extras.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {}

    @Override
    public void onResp(BaseResp resp) {
        // Responses of any other kind just close the activity.
        if(resp instanceof SendAuth.Resp){
            if(resp != null) {
                if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                    if(resp.errCode != BaseResp.ErrCode.ERR_OK){                    // 用户取消、拒绝授权或授权出错

                        String msg = ((SendAuth.Resp) resp).errStr;
                        // Falls back to a default failure text when the SDK gives no error
                        // message.
                        if(msg == null || msg.trim().length() == 0){
                            msg = "授权失败";
                        }
                        MessageHelper.showFailToast(msg);
                        finish();
                        return;
                    }

                    if(resp.errCode == BaseResp.ErrCode.ERR_OK){
                        SendAuth.Resp authResp = (SendAuth.Resp) resp;
                        String authState = authResp.state;
                        String savedState = Prefs.getString("WEIXIN_AUTH_STATE", "");
                        // The state returned by the SDK must equal the one saved before the
                        // request; a null state never matches, so the activity finishes without
                        // acting.
                        if(savedState.equals(authState)) {
                            String code = authResp.code;
                            Logger.kLog("WXEntryActivity    appId    YOUR_WECHAT_APP_ID     resp     "+authResp);

                            Intent intent = null;
                            {
                                // Markers are checked in this order, so a state containing several
                                // markers takes the first branch that matches. #phonelogin# and
                                // #active# do the same thing: close both login screens and start
                                // the login with the code.
                                if(authState != null && authState.contains("#phonelogin#")){
                                    ActivityStack.getInstance().finishActivityByClass(LoginShowDialogActivity.class);
                                    ActivityStack.getInstance().finishActivityByClass(RecentLoginStateActivity.class);
                                    WxLoginHelper.startWxLogin("YOUR_WECHAT_APP_ID", code);
                                }else if(authState != null && authState.contains("#bind#")){
                                    ActivityStack.getInstance().finishActivityByClass(AccountSafeAndBindingActivity.class);
                                    intent = new Intent(this,AccountSafeAndBindingActivity.class);
                                }else if(authState != null && authState.contains("#active#")){
                                    ActivityStack.getInstance().finishActivityByClass(LoginShowDialogActivity.class);
                                    ActivityStack.getInstance().finishActivityByClass(RecentLoginStateActivity.class);
                                    WxLoginHelper.startWxLogin("YOUR_WECHAT_APP_ID", code);
                                }else if(authState != null && authState.contains("#webShare#")){
                                    intent = new Intent(this, WebShareActivity.class);

                                    // A state such as "#webShare#|1|2" splits into three parts,
                                    // giving shareType "1" and dataType "2"; any other part count
                                    // leaves the share extras unset.
                                    String[] s = authState.split("\\|");
                                    if (s != null && s.length == 3) {
                                        String shareType = s[1];
                                        String dataType = s[2];
                                        String content = Prefs.getString("web_share_content",null);
                                        // The stored share content is removed once read, so each
                                        // stored content is handed on only once.
                                        Prefs.remove("web_share_content");

                                        intent.putExtra("shareType", shareType);
                                        intent.putExtra("dataType", dataType);
                                        intent.putExtra("content", content);
                                    }
                                }
                            }

                            // Only the binding and web share branches build an intent; the login
                            // branches hand off to WxLoginHelper and just finish.
                            if (intent != null) {
                                intent.putExtra("weChatLoginBack",true);
                                intent.putExtra("weChatAppId","YOUR_WECHAT_APP_ID");
                                intent.putExtra("weChatCode",code);

                                startActivity(intent);
                            }
                            finish();
                        }else {
                            finish();
                        }
                    }
                }
            }
        }else {
            finish();
        }
    }
}
