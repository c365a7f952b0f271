/*
 * Shows the outcome of a WeChat payment in a prompt with one button. onCreate builds the prompt
 * and passes the intent to IWXAPI, which calls onResp. For pay responses, onResp posts the closing
 * of any WebViewOfBrowseActivity to the main thread and sets the message from the error code. On
 * success it also posts a "reshPayResult" event. The single remaining button finishes the
 * activity.
 */
package com.app.hero.ui.wxapi;

import app.api.EventDispatcher;
import util.LyricUtil;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ActivityStack;
import com.app.hero.ui.context.BaseActivity;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.webview.WebViewOfBrowseActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {
	
	private IWXAPI wxApi = null;
	private TextView resultText = null;

    /** 初始化界面控件 */
    private void initViews () {
        LinearLayout layoutRoot = (LinearLayout) findViewById(R.id.lLayout_bg);
        // Width in pixels comes from LyricUtil.avatarPathProvider.getDialogWidth(), and the height
        // wraps the content.
        FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(LyricUtil.avatarPathProvider.getDialogWidth(),
                ViewGroup.LayoutParams.WRAP_CONTENT);//前者宽度（px），后者高度。
        layoutRoot.setLayoutParams(parms);

        ((TextView) findViewById(R.id.txt_title)).setText(R.string.dia_prompt_str);
        resultText = (TextView) findViewById(R.id.txt_msg);
        resultText.setText("");
        // Hiding the divider and the negative button leaves only the positive button.
        findViewById(R.id.img_line).setVisibility(View.GONE);
        findViewById(R.id.btn_neg).setVisibility(View.GONE);
        ((Button) findViewById(R.id.btn_pos)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.alertdialog_ios_layout);
        initViews ();
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
    	// Dispatches the SDK payload in the launching intent to onResp.
    	wxApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Keeps getIntent current for a payment result that reuses this activity.
		setIntent(intent);
        wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
        if (resp != null) {
            // Responses that are not payment results are ignored, and the prompt stays empty.
            if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
                // Closing the browse screen is posted to the main thread, and this happens for
                // every pay result, whether it succeeds, fails or is cancelled.
                HeroApplication.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        startWebViewBrowse();
                    }
                });
                // Code 0 is success, -1 is failure and -2 is cancellation; any other code shows
                // the failure text.
                switch (resp.errCode) {
                    case 0:
                        resultText.setText(R.string.buy_succ);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only a successful payment broadcasts reshPayResult, with no
                                // payload.
                                EventDispatcher.getInstance().post("reshPayResult",null);
                            }
                        });
                        break;
                    case -1:
                        resultText.setText(R.string.buy_fail);
                        break;
                    case -2:
                        resultText.setText(R.string.buy_diamond_cancel);
                        break;
                    default:
                        resultText.setText(R.string.buy_fail);
                        break;
                }
            }
        }
	}

    private static void startWebViewBrowse() {
        // Finishes every WebViewOfBrowseActivity instance that ActivityStack holds.
        ActivityStack.getInstance().finishActivityByClass(WebViewOfBrowseActivity.class);
    }
}
