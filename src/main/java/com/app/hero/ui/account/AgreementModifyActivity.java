/*
 * Shows an agreement text and, once the user accepts it, reports the acceptance to the server in
 * the background, stores it locally and returns RESULT_OK to the caller. Callers start it through
 * launchForResult, and onCreate reads back the three extras that method writes. protocolType then
 * picks between two variants in several places. Type 0 uses the privacy protocol call and the user
 * agreement text and page, and offers no way out except accepting. Any other type uses the user
 * protocol call and the local song text and page, and lets a back button or the back key return
 * RESULT_CANCELED. The agree button runs runAsyncTask, which calls checkAgreementMessage off the
 * UI thread and hands its Message to handleAgreementResult.
 */
package com.app.hero.ui.account;

import app.util.MessageHelper;
import app.util.ResourceTextHelper;
import app.util.SpannableTextFormatter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.api.ProtocolService;

import app.async.WeakAsyncTask;

import app.network.ApiEndpoint;
import app.network.UrlConfig;

import app.chorus.download.UserSession;

import com.app.hero.ui.R;
import com.app.hero.ui.context.BaseActivity;
import com.app.hero.ui.webview.WebViewOfBrowseActivity;

import feed.HashtagListener;

import exception.NetworkException;

import app.callback.TaskCallback;

public class AgreementModifyActivity extends BaseActivity implements View.OnClickListener {

	private int protocolType = 0;
	private int userProtocol = 0;
	private String loginUserId = "";
	private static final int BUSINESS_AGREEMENT = 0;
	/**
	 * Taps on the hashtags that the formatter marks in the agreement text open the agreement web
	 * page.
	 */
	private HashtagListener hashtagListener = hashtag -> openAgreementWebView(hashtag);

	/**
	 * Runs on the background thread of runAsyncTask. A server reply of "0" maps to what 0
	 * (accepted), and any other reply or a NetworkException maps to what 1, so the -1000 starting
	 * value is overwritten on every path that returns.
	 */
	private Message checkAgreementMessage() {
		Message msg = Message.obtain();
		msg.what = -1000;
		try {
			ProtocolService protocolService = new ProtocolService();
			String result = "";
			if(protocolType == BUSINESS_AGREEMENT){
				result = protocolService.getPrivacyProtocol(loginUserId, userProtocol);
			}else{
				result = protocolService.getUserProtocol(loginUserId, userProtocol);
			}
			
			if ("0".equals(result)) {
				msg.what = 0;
			} else {
				msg.what = 1;
			}
		} catch (NetworkException e) {
			e.printStackTrace();
			msg.what = 1;
		}
		return msg;
	}

	private void handleAgreementResult(Message msg) {
		if (msg == null) {
			return;
		}
		switch (msg.what) {
		case 0:
			// Stores the acceptance for this user before closing, and RESULT_OK tells the
			// launching activity it may go on. On what 1 the screen stays open so the user can
			// press the button again.
			UserSession.getInstance().saveAgreement(loginUserId, userProtocol, protocolType);
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
			break;

		case 1:
			MessageHelper.showFailToast(ResourceTextHelper
					.getStringRes(R.string.agree_update_fail));
			break;

		default:
			break;
		}
	}

	private void initViews() {
		setupTitleBar();

		Button agreeBtn = (Button) findViewById(R.id.agreementBtn);
		agreeBtn.setOnClickListener(this);

		TextView tv = (TextView) findViewById(R.id.contentTv);
		SpannableTextFormatter formatter = new SpannableTextFormatter();
		formatter.setHashtagListener(hashtagListener);
		String content = "";
		// Type 0 shows the user agreement text, and any other type shows the local song agreement
		// text.
		if(protocolType == BUSINESS_AGREEMENT){
			content = ResourceTextHelper.getStringRes(R.string.user_agreement_content);
		}else{
			content = ResourceTextHelper.getStringRes(R.string.local_song_agreement_content);
		}
		tv.setText(formatter.parseHashtags(content));
		// LinkMovementMethod lets the clickable spans produced by parseHashtags receive taps.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
	}

	private void setupTitleBar() {
		TextView title = (TextView) findViewById(R.id.titleTV);
		title.setText(R.string.agreement_update_succ);
		View backLayout = findViewById(R.id.topLeftLayout);
		// Hiding the back layout for type 0 pairs with onKeyDown consuming the back key, so that
		// agreement can only be left by accepting it.
		if (protocolType == BUSINESS_AGREEMENT) {
			backLayout.setVisibility(View.GONE);
		} else {
			backLayout.setVisibility(View.VISIBLE);
			backLayout.setOnClickListener(this);
		}
	}

	private void openAgreementWebView(String hashtag) {
        Intent intent = new Intent(this, WebViewOfBrowseActivity.class);
        if(protocolType == BUSINESS_AGREEMENT){
        	intent.putExtra("key_url",UrlConfig.getUrlForPath(ApiEndpoint.USER_AGREEMENT));
        }else{
        	intent.putExtra("key_url",UrlConfig.getUrlForPath(ApiEndpoint.LOCAL_SONG_AGREENMENT));
        }
        intent.putExtra("key_ui_type",4);
        intent.putExtra("USERAGREEMENT_TYPE", 2);
        startActivity(intent);
	}

	/**
	 * The extras written here are the ones onCreate reads through getExtras(), so the activity
	 * expects to be started this way. requestCode comes back to the caller with RESULT_OK or
	 * RESULT_CANCELED.
	 */
	public static void launchForResult(Activity activity, String userId, int protocol, int type, int requestCode) {
		Intent intent = new Intent(activity, AgreementModifyActivity.class);
		intent.putExtra("LOGIN_USER_ID_KEY", userId);
		intent.putExtra("USER_PROTOCAL_KEY", protocol);
		intent.putExtra("PROTOCAL_TYPE_KEY", type);
		activity.startActivityForResult(intent, requestCode);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.agreementBtn) {
			runAsyncTask();
		} else if (id == R.id.topLeftLayout) {
			// Only non-zero types can reach this, because the back layout is hidden for type 0.
			Intent intent = new Intent(this, LoginShowDialogActivity.class);
			setResult(RESULT_CANCELED, intent);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.user_agreement_layout);
		this.loginUserId = getIntent().getExtras().getString("LOGIN_USER_ID_KEY"); 
		this.userProtocol = getIntent().getExtras().getInt("USER_PROTOCAL_KEY"); 
		this.protocolType = getIntent().getExtras().getInt("PROTOCAL_TYPE_KEY");
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		View rootLayout = findViewById(R.id.rootLayout);
		ResourceTextHelper.unbindLayout(rootLayout);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For type 0, returning true consumes the back key so the screen cannot be dismissed.
		// Other types set RESULT_CANCELED, finish, and still pass the event to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(protocolType == BUSINESS_AGREEMENT){
				return true;
			}else{
				Intent intent = new Intent(this, LoginShowDialogActivity.class);
				setResult(RESULT_CANCELED, intent);
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void runAsyncTask() {
		final WeakAsyncTask.Builder<AgreementModifyActivity, Message> asyncTasks = WeakAsyncTask.Companion.create(this);
		// execute is called only from the callback handed to showProgress, so the progress UI is
		// shown before checkAgreementMessage runs.
		asyncTasks.withPreExecute((TaskCallback<AgreementModifyActivity>) self ->
				self.showProgress(() -> asyncTasks.execute())
		).withAsyncExec(self -> {
			Message msg = self.checkAgreementMessage();
			return msg;
		}).withCallback((self, msg) -> {
			// The result is dropped when the activity is finishing or destroyed, so no toast or
			// finish() reaches a dead window.
			if (!self.isFinishing() && !self.destroyed) {
				self.dismissProgress();
				self.handleAgreementResult(msg);
			}
		}).start();
	}
}
