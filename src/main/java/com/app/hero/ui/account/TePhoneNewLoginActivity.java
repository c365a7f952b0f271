/*
 * Runs a phone sign-in screen that signs in with either a password or an SMS code, and can request
 * that code. Background work goes through WeakAsyncTask builders or a plain thread, and each
 * result comes back as a Message whose what code is routed by dispatchMessage on the main thread.
 * A password sign-in that returns only account data loads the profile, checks the user-agreement
 * version and saves the session. A reply that asks for a code starts an SMS sign-in, and some
 * results open the add-user-info screen instead. Fields such as accountId, userInfo and
 * errorMessage are written by background steps and read later by dispatchMessage and the dialogs,
 * so they only hold valid data after the matching step has run.
 */
package com.app.hero.ui.account;

import app.api.AccountApi;
import app.api.AccountService;
import app.api.ChatManager;
import app.api.GroupManager;
import app.async.WeakAsyncTask;
import app.chat.ChatMsgStore;
import app.chorus.download.SystemMessageManager;
import app.chorus.download.UserSession;
import app.dialog.ConfirmDialog;
import app.dialog.ConfirmDialog2;
import app.gift2.RoomInfo;
import app.live.LiveManager;
import app.note.image.KeyboardUtil;
import app.notify.MessageManager;
import app.util.CountdownListener;
import app.util.CountdownTicker;
import app.util.DataCache;
import app.util.Logger;
import app.util.MessageHelper;
import app.util.Prefs;
import app.util.ResourceTextHelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.account.kt.RegisteredAddUserInfoActivity;
import com.app.hero.ui.context.ActivityStack;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.live.LiveMainActivity;
import com.app.hero.ui.market.GiftActivity;
import com.app.hero.ui.page.live.LiveActivity;

import app.bind.BindUploader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

import model.AccountInfo;
import model.ServerInfo;

import app.model.BindRequest;

import exception.NetworkException;

import security.SecurityCheckDialog;

public class TePhoneNewLoginActivity extends SwipeBackActivity implements View.OnClickListener, CountdownListener {
	/**
	 * The what codes a background step puts in its Message and dispatchMessage branches on; any
	 * other value matches no branch and is dropped.
	 */
	private final int loginErrorCode = 2;//登錄錯誤
	private final int loginSuccessCode = 5;//登入成功
	private final int loginRetryCode = 6;//重試 -- 需要驗證碼
	private final int netErrorCode =  7;//網絡異常
	private final int userInfoSuccessCode = 8;//獲取用戶信息 成功
	private final int userInfoFailCode = 9;//獲取用戶信息 失敗
	private final int registerCode = 10;//未注册
	private final int loginFailCode = 11;//登錄信息失敗
	private final int smsSentCode = 12;//获取短信验证码
	private final int smsFailCode = 13;//获取短信验证码失败
	
	private TextView selCountryView = null;//地区名
	private EditText phoneEditText = null;//手机号码
	private EditText verifyCodeEditText = null;//验证码 
	/**
	 * True means the second field holds a password; the mode link flips it, and loginWithPassword
	 * sends it to the server as the "1|" or "3|" prefix.
	 */
	private boolean passwordLoginMode = true;//密码登录 	短信登录
	private TextView getVerifyCodeButton = null;//获取验证码
	private TextView changeLoginModeView = null;//密码登录 	短信登录TextView
	/**
	 * Created lazily by sendVerifyCode and started only when a code was sent; onDestroy cancels it
	 * so no tick reaches a closed screen.
	 */
	private CountdownTicker countDownTimer = null;
	private AccountService cryptoHelper = new AccountService();
	/**
	 * Set only by loginWithPassword from the server reply; loadUserInfo and the agreement check in
	 * dispatchMessage read it.
	 */
	private String accountId = null;//account id
	private AccountApi loginService = null;// 登录server
	private ServerInfo userInfo = null;// 用户信息
	/**
	 * Filled by the reply parsers on a background thread and shown later by showLoginFailDialog or
	 * the loginFailCode toast.
	 */
	private String errorMessage = null;// 错误信息
	private ConfirmDialog promptDialog = null;// 提示框
	private ImageView clearPhoneButton = null;// 清除手机号
	private boolean phoneEdited = false;// 是否编辑手机号
	/**
	 * Sent with every code request and sign-in; the country picker, the intent extras and
	 * getAreaCode may replace it.
	 */
	private String areaCode = "86";//区号
	
	/**
	 * Keeps the clear icon and the get-code button in step with the phone text.
	 */
	TextWatcher phoneTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if(s!=null&&s.length()>0){
				clearPhoneButton.setVisibility(View.VISIBLE);
			}else{
				clearPhoneButton.setVisibility(View.GONE);
			}
			
			// The get-code button only has a click listener from 7 characters on, so "1234567"
			// enables it and "123456" removes the listener and greys it again.
			if(s!=null&&s.length()>=7){
				getVerifyCodeButton.setOnClickListener(TePhoneNewLoginActivity.this);
				getVerifyCodeButton.setTextColor(0xffdd334f);	
			}else{
				getVerifyCodeButton.setOnClickListener(null);
				getVerifyCodeButton.setTextColor(0xffa6a6a6);	
			}
			phoneEdited = true;
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	}; 
	
	/**
	 * Built once on the first code request and reused, with only its message text refreshed on
	 * each request.
	 */
	private ConfirmDialog2 smsConfirmDialog = null;// 发送验证码确认框
	private ConfirmDialog2.ConfirmDialogListener smsConfirmListener = null;
	
	public TePhoneNewLoginActivity() {
	}
	
	/**
	 * Bound to the main looper so codes posted by the loadUserInfo worker thread reach
	 * dispatchMessage on the UI thread.
	 */
	private Handler messageHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			TePhoneNewLoginActivity.this.dispatchMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_phone_login_layout);
		initViews();
	}
	
	/**
	 * The back area of the title bar just closes the screen, with no result set.
	 */
	private void initTitleBar(){
		((TextView)findViewById(R.id.titleTV)).setText("手机登录");
		View topLeftLayout = this.findViewById(R.id.topLeftLayout);
		topLeftLayout.setVisibility(View.VISIBLE);
		topLeftLayout.setOnClickListener(this::onBackClicked);
	}
	
	/**
	 * Binds the views and wires the buttons to onClick; the get-code button gets its listener only
	 * through phoneTextWatcher.
	 */
	private void initViews() {
		initTitleBar();
		selCountryView = (TextView)findViewById(R.id.selCountryTxt);
		phoneEditText = (EditText)findViewById(R.id.phone_et);
		verifyCodeEditText = (EditText)findViewById(R.id.verify_code_et);
		getVerifyCodeButton = (TextView)findViewById(R.id.get_verify_code_btn);
		changeLoginModeView = (TextView)findViewById(R.id.change_login_mode);
		changeLoginModeView.setOnClickListener(this);
		clearPhoneButton = (ImageView)findViewById(R.id.clear_iv);
		
		phoneEditText.addTextChangedListener(phoneTextWatcher);
		
		findViewById(R.id.login_btn).setOnClickListener(this);
		findViewById(R.id.clear_iv).setOnClickListener(this);
		findViewById(R.id.phone_area_code).setOnClickListener(this);
		selCountryView.setOnClickListener(this);
		
		//change account
		if(getIntent()!=null){
			// Prefill happens only when phone, areaCode and area are all present; setting the
			// phone text runs phoneTextWatcher, so a prefilled number of 7 or more characters
			// already enables the get-code button.
			String phone = getIntent().getStringExtra("phone");
			String areaCode = getIntent().getStringExtra("areaCode");
			String area = getIntent().getStringExtra("area");
			
			if(phone!=null&&areaCode!=null&&area!=null){
				selCountryView.setText(area);
				phoneEditText.setText(phone);
				((TextView)findViewById(R.id.areaCodeTv)).setText("+" + areaCode);
				this.areaCode = areaCode;
			}
			Logger.kLog("change account--->>> phone:"+phone+",areaCode:"+areaCode+",area:"+area);
		}
		
		String phoneNumber = null;
		if(phoneEditText.getText()!=null){
			phoneNumber = phoneEditText.getText().toString();
		}
		// With no prefilled number the watcher never ran, so the get-code button starts with no
		// listener and the grey color.
		if(phoneNumber==null||phoneNumber.length()==0){
			getVerifyCodeButton.setOnClickListener(null);
			getVerifyCodeButton.setTextColor(0xffa6a6a6);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so onTick and onFinished no longer touch this screen's views.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Requests 100 (the agreement screen) and 101 close this screen with the same OK or
		// CANCELED result; any other result code is ignored.
		if (requestCode == 100) {
			if (resultCode == Activity.RESULT_OK) {
				finishWithResult(Activity.RESULT_OK);
			} else if (resultCode == Activity.RESULT_CANCELED) {
				finishWithResult(Activity.RESULT_CANCELED);
			}
		}else if(requestCode == 101){
			if (resultCode == Activity.RESULT_OK) {
				finishWithResult(Activity.RESULT_OK);
			} else if (resultCode == Activity.RESULT_CANCELED) {
				finishWithResult(Activity.RESULT_CANCELED);
			}
		}else if(requestCode == 111){
			if (resultCode == 111) {
				String name = data.getStringExtra("countryName");//国家名
				String area = data.getStringExtra("countryNameAndAreaNumber");//区号
				TextView areaCodeTv = (TextView) findViewById(R.id.areaCodeTv);
			    if(areaCodeTv!=null&&area!=null){
			    	areaCode = area;
			    	areaCodeTv.setText("+" + areaCode);
			    }
			    if(name!=null&&selCountryView!=null){
			    	selCountryView.setText(name);
			    }
			}
		}
	}
	
	/**
	 * Builds a new prompt for each failure, keyed by one of the what codes.
	 */
	private void showLoginFailDialog(int errorCode){
		promptDialog = new ConfirmDialog(this, this::onLoginFailDialogConfirm);
		promptDialog.setTitleText(getResources()
                .getString(R.string.dia_warm_prompt));
		// With errorMessage "密码错误" the text becomes the login_fail string followed by ",密码错误!"; an
		// empty message leaves just the login_fail string and "!".
		if (errorCode == loginErrorCode) {
			if (errorMessage != null && errorMessage.length() > 0) {
				promptDialog.setMessageText( ResourceTextHelper.getStringRes(R.string.login_fail)
                        + "," + errorMessage + "!");
			} else {
				promptDialog.setMessageText( ResourceTextHelper.getStringRes(R.string.login_fail)
						+ "!");
			}
		}else if(errorCode == userInfoFailCode){
			promptDialog.setMessageText( ResourceTextHelper.getStringRes(R.string.get_person_fail));
		}else{
			promptDialog.setMessageText( ResourceTextHelper.getStringRes(R.string.login_fail)
					+ "!");
		}
		promptDialog.showDialog();
	}
	
	/**
	 * Only action 1 dismisses the prompt; other actions leave it open.
	 */
	private void onLoginFailDialogConfirm(int action) {
		if (1 == action) {
			promptDialog.dismissDialog();
		}
	}

	@Override
	public void onClick(View v) {
			switch (v.getId()){
			case R.id.change_login_mode:
				Logger.kLog("Btn text    "+changeLoginModeView.getText().toString());
				if(changeLoginModeView!=null&&getVerifyCodeButton!=null&&verifyCodeEditText!=null){
					// The mode is read from the link's current text: while it contains "短信" the
					// click moves to SMS mode, otherwise back to password mode, and either way the
					// second field is cleared so a password is never sent as a code or the
					// reverse.
					if(changeLoginModeView.getText().toString().contains("短信")){
						changeLoginModeView.setText(ResourceTextHelper.getStringRes(R.string.login_with_pwd));
						passwordLoginMode = false;
						getVerifyCodeButton.setVisibility(View.VISIBLE);
						verifyCodeEditText.setHint(ResourceTextHelper.getStringRes(R.string.phone_check_code));
						verifyCodeEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
						verifyCodeEditText.setText("");
					}else{
						changeLoginModeView.setText(ResourceTextHelper.getStringRes(R.string.login_by_phone));
						passwordLoginMode = true;
						getVerifyCodeButton.setVisibility(View.GONE);
						verifyCodeEditText.setHint(ResourceTextHelper.getStringRes(R.string.pwd_check_code));
						verifyCodeEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
						verifyCodeEditText.setText("");
					}
				}
				break;
			case R.id.get_verify_code_btn:
				requestSmsCode();
				break;
			case R.id.login_btn:
				if (!checkInputs()) {
					return;
				}
				startLogin();
				break;
			case R.id.clear_iv:
				phoneEditText.setText("");
				KeyboardUtil.showSoftInput(phoneEditText);
				break;
			case R.id.phone_area_code:
			case R.id.selCountryTxt:
				// The picker opens only when countryListFlag is non-zero; its answer arrives in
				// onActivityResult under request 111.
				if (ResourceTextHelper.countryListFlag != 0) {//没有控制关闭此功能
					startActivityForResult(new Intent(this,CountryListActivity.class), 111);
				}
				break;
			default:
				break;
			}
	}
	
	/**
	 * 检查输入
	 */
	private boolean checkInputs() {
		// Both fields are trimmed, so input made only of spaces counts as empty and shows a
		// warning toast.
		String phoneNumber = phoneEditText.getText().toString().trim();
		if (phoneNumber.length() <= 0) {
			MessageHelper.showWarningToast("请输入手机号");
			return false;
		}

		String code = verifyCodeEditText.getText().toString().trim();
		if (code.length() <= 0) {
			MessageHelper.showWarningToast("请输入验证码");
			return false;
		}
		return true;
	}
	
	/**
	 * 开始登录
	 */
	private void startLogin() {
		if (!checkInputs()) {
			return;
		}
		// The pre-execute step hands builder.execute to showProgress, so the background sign-in
		// starts from the progress callback, and the result goes to handleLoginResult.
		WeakAsyncTask.Builder<TePhoneNewLoginActivity, Message> task = WeakAsyncTask.Companion.create(this);
		task.withPreExecute((TePhoneNewLoginActivity host) -> prepareLoginTask(task, host))
				.withAsyncExec(this::doPasswordLoginInBackground)
				.withCallback((TePhoneNewLoginActivity host, Message res) -> {
					handleLoginResult(host, res);
				}).start();

	}
	
	/**
	 * Static so the task can hand in the live host; nothing runs once the screen is finishing or
	 * destroyed.
	 */
	private static void handleLoginResult(TePhoneNewLoginActivity host, Message res) {
		if (host.isFinishing() || host.destroyed) return;
		host.dismissProgress();
		host.dispatchMessage(res);
	}
	
	/**
	 * 登录成功加载用户信息
	 */
	private void loadUserInfo(){
		// The profile request runs on a new thread and its outcome is posted through
		// messageHandler.
		if (loginService == null) {
			loginService = new AccountApi();
		}
		showProgress(null);
		new Thread() {
			@Override
			public void run() {
				userInfo = loginService.getUserProfile(accountId);// 根据accountId获取用户详情
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						dismissProgress();
					}
				});
				// onLoginSuccess runs on this worker thread before userInfoSuccessCode is posted,
				// so the chat store and counts are set up before the agreement check runs.
				if (userInfo != null) {
					onLoginSuccess();
					messageHandler.sendEmptyMessage(userInfoSuccessCode);
				} else {
					messageHandler.sendEmptyMessage(userInfoFailCode);
				}
			}
		}.start();
	}
	
	// 保存用户信息
	private void saveUserInfo(ServerInfo info, String moblieNum, String nickName,String verifyType) {
		// The app file cache is cleared on every call, even when info is null and nothing is
		// saved.
		DataCache.instance.deleteAppFile();
		if (info != null) {
			// the account switch's row shows a phone sign-in by its number
			info.account = moblieNum;
			UserSession.getInstance().saveServerInfo(info);
			AccountInfo lastAccountObj = UserSession.getInstance().getAccountInfo(info.accountId);
			if (lastAccountObj == null) {
				lastAccountObj = new AccountInfo();
			}
			lastAccountObj.phone = moblieNum;
			lastAccountObj.account = moblieNum;
			lastAccountObj.nickName = nickName;
			lastAccountObj.verifyType = verifyType;
			lastAccountObj.accountType = verifyType;
			lastAccountObj.headUrl = info.headUrl;
			lastAccountObj.areaCode = info.areaCode;
			// a phone sign-in keeps no password, so the switch opens the phone page
			lastAccountObj.password = null;
			
			String jsonString = lastAccountObj.toJson();

			UserSession.getInstance().saveAccountInfo(info.accountId, jsonString);
			// The message channel follows the signed-in user, as on the ID screen (on the main thread: two callers run on a worker).
			HeroApplication.postToMainThread(() -> SystemMessageManager.Companion.get().updateUrl(SystemMessageManager.Companion.get().getDefaultUrl()));
			// The binding upload needs both a non-blank number and a non-blank nickname; the calls
			// that pass "" as the nickname never upload.
			if (moblieNum != null && moblieNum.trim().length() > 0) {
				if (nickName != null && nickName.trim().length() > 0) {
					BindUploader u = new BindUploader();
					u.upload(new BindRequest(info.accountId, moblieNum, nickName));
				}
			}
		}
	}
	
	/**
	 * A blank message falls back to the login_fail string; nothing is shown once the screen is
	 * closing.
	 */
	private void showErrorDialog(String errorMessage) {
		if (destroyed || isFinishing()) {
			return;
		}
		ConfirmDialog messageDialog = new ConfirmDialog(this, null);
		messageDialog.setTitleText(getResources().getString(R.string.dia_warm_prompt));
		if (errorMessage != null && errorMessage.trim().length() > 0) {
			messageDialog.setMessageText(errorMessage);
		} else {
			messageDialog.setMessageText(ResourceTextHelper.getStringRes(R.string.login_fail));
		}
		messageDialog.showDialog();
	}
	
	// 请求验证码
	private void requestSmsCode() {
		// Confirming shows the security check, and only a passed check sends the code; cancel just
		// closes the dialog.
		if(smsConfirmListener==null){
			smsConfirmListener = new ConfirmDialog2.ConfirmDialogListener() {

				@Override
				public void onConfirm() {
					smsConfirmDialog.dismissDialog();
					SecurityCheckDialog checkDialog = new SecurityCheckDialog(TePhoneNewLoginActivity.this);
					checkDialog.setOnResultListener(this::onConfirmed);
					checkDialog.show();
				}

				private void onConfirmed(Boolean ok) {
					if (ok) {
						sendVerifyCode();
					}
				}

				@Override
				public void onCancel(boolean checkStatus) {
					smsConfirmDialog.dismissDialog();
				}

			};
		}
		if(smsConfirmDialog==null){
			smsConfirmDialog = new ConfirmDialog2(this, smsConfirmListener, 1);
		}
		// For example, dial code 86 and number 5551234 give the text followed by a line break and
		// "86 5551234".
		String messageFmt = "我们将发送验证码短信到这个号码：\r\n" + getAreaCode() + " " +phoneEditText.getText().toString();
		smsConfirmDialog.setMessageText(messageFmt);
		smsConfirmDialog.setConfirmText("确定");
		smsConfirmDialog.showDialog();
	}
	
	@Override
	public void onTick(long millisUntilFinished) {
		// Each tick disables the button and shows the whole seconds left, so 45000 ms becomes
		// "45秒重发".
		getVerifyCodeButton.setClickable(false);
		getVerifyCodeButton.setText(millisUntilFinished / 1000 + "秒重发");
	}

	/**
	 * When the countdown ends the button is clickable again and reads "重新获取".
	 */
	@Override
	public void onFinished() {
		getVerifyCodeButton.setClickable(true);
		getVerifyCodeButton.setText("重新获取");
	}
	
	// 发送短信验证码
	private void sendVerifyCode() {
		String phoneNumber = phoneEditText.getText().toString();
		// A blank number only shows a toast; otherwise the timer is prepared here but starts only
		// when dispatchMessage receives smsSentCode.
		if (phoneNumber != null && phoneNumber.trim().length() > 0) {
			if (countDownTimer == null) {
				countDownTimer = new CountdownTicker(60000L, 1000L);
				countDownTimer.listener = this;
			}
			String area = getAreaCode();
			// The number and dial code are captured before the task starts, so later edits do not
			// change the request in flight.
			WeakAsyncTask.Companion.<TePhoneNewLoginActivity, Message>create(this)
					.withPreExecute((TePhoneNewLoginActivity host) -> prepareSmsCodeTask(host))
					.withAsyncExec((TePhoneNewLoginActivity host) -> fetchSmsCodeInBackground(phoneNumber, area, host))
					.withCallback((TePhoneNewLoginActivity host, Message res) -> {
						handleSmsSendResult(host, res);
					}).start();
			return;
		}
		MessageHelper.showWarningToast("请输入手机号码！");
	}
	
	/**
	 * Same guard as the login result: a closed screen drops the Message.
	 */
	private static void handleSmsSendResult(TePhoneNewLoginActivity host, Message res) {
		if (host.isFinishing() || host.destroyed) return;
		host.dismissProgress();
		host.dispatchMessage(res);
	}
	/**
	 * The Message starts as a failure and only becomes smsSentCode when the reply parses with no
	 * notice text.
	 */
	private Message fetchSmsCodeMessage(String phoneNumber, String areaCode) {
		Message message = Message.obtain();
		message.what = smsFailCode;
		// With dial code 86 and number 5551234 the query is "areaCode=86&phoneNum=5551234".
		String query = "areaCode=" + areaCode + "&phoneNum=" + phoneNumber;
		try {
			String resp = cryptoHelper.sendVerifyCode(query);
			String error = cryptoHelper.parseNoticeMessage(resp);
			// A notice text travels in obj for the failure toast; an exception leaves obj null, so
			// dispatchMessage shows "获取验证码失败".
			if (error == null) {
				message.what = smsSentCode;
			} else {
				message.obj = error;
			}
		} catch (Exception e) {
			message.what = smsFailCode;
		}
		return message;
	}


	// 登录
	private Message doPasswordLogin(String phoneNumber, String password) {
		// Maps loginWithPassword's code: -100 to registerCode, 0 to loginSuccessCode, any other
		// value to loginRetryCode with the code in arg1, and a thrown exception to netErrorCode.
		Message message = Message.obtain();
		message.what = -1000;
		try {
			int resultCode = loginWithPassword(phoneNumber, password);
			if (resultCode == -100) {
				message.what = registerCode;// 未注册
			} else if (resultCode == 0) {
				message.what = loginSuccessCode;// 登录成功
			} else {
				message.what = loginRetryCode;// 重试 -- 需要验证码
				message.arg1 = resultCode;
			}
		} catch (Exception e) {
			message.what = netErrorCode;// 网络异常
		}
		return message;
	}
	
	/**
	 * Receives the SMS sign-in result; skipped once the screen is closing.
	 */
	private static void handleLoginRetryResult(TePhoneNewLoginActivity host, Message res) {
		if (host.isFinishing() || host.destroyed) return;
		host.dismissProgress();
		host.dispatchMessage(res);
	}
	

	// 短信登录
	private Message doSmsLogin(String phone, String areaCode, String code) {
		Message message = Message.obtain();
		message.what = -1000;
		if (loginService == null) {
			loginService = new AccountApi();
		}
		int resultCode = loginWithSmsCode(phone, areaCode, code);
		// A result of 0 is sent as registerCode, which opens the add-user-info screen; any other
		// value becomes loginFailCode with errorMessage as the toast text.
		if (resultCode == 0) {// 登录成功
			message.what = registerCode;
		} else {
			message.what = loginFailCode;// 登录失败
		}
		return message;
	}
	
	// 调用登录server执行短信登录
	private int loginWithSmsCode(String phone, String areaCode, String code) {
		// resultCode starts at 1, so a null, empty or short reply counts as a failure.
		String ret = loginService.registerPhoneUser(phone, areaCode, code);
		int resultCode = 1;
		if (ret != null && ret.length() > 0) {
			String[] retArr = ret.split("\\|");
			// The reply is '|'-separated and needs at least 11 fields, or resultCode stays 1. On
			// success: [2] account id, [3] protocol version, [4] login token, [5] nickname, [7] name stored with
			// the account, [8] avatar, [9] phone, [10] theme.
			if (retArr != null && retArr.length >= 11) {
				if (retArr[0] != null && retArr[0].length() > 0) {// 正常响应
					// A non-numeric first field keeps resultCode at 1 even though the fields were
					// read.
					if (ResourceTextHelper.isNumeric(retArr[0])) {
						// 返回码
						resultCode = Integer.parseInt(retArr[0]);
					}
					// Data is saved only when [0] is "0" and [1] is not empty; in every other case
					// [1] becomes errorMessage.
					if (retArr[0].equals("0") && retArr[1] != null && retArr[1].length() > 0) {
						ServerInfo info = new ServerInfo();
						info.accountId = retArr[2];
						info.nickName = retArr[5];
						info.level = "0";
						info.theme = retArr[10];
						info.avatar = retArr[8];
						info.phone = retArr[9];
						info.areaCode = areaCode;
						DataCache.instance.deleteAppFile();
						saveUserInfo(info, phone, retArr[7], "5");// 保存用户信息
						UserSession.getInstance().saveLoginToken(retArr[2], ResourceTextHelper.parseIntOrZero(retArr[4]), 0);
						
						Prefs.putString("TALENT_ACCOUNT", phone);

						BindUploader u = new BindUploader();
						u.upload(new BindRequest(retArr[2], phone, retArr[7]));
						
						if(retArr.length >= 4){
							Prefs.putInt("KURO_OK_SHARE_SONG_PROTOCOL_VERSION", ResourceTextHelper.parseIntOrZero(retArr[3]));
						}
						ResourceTextHelper.uploadClientInfo(retArr[2]);
					} else {
						// This also runs when [0] is "0" but [1] is empty, which stores an empty
						// errorMessage that dispatchMessage turns into "登录失败".
						errorMessage = retArr[1];
					}
				}
			}
		}
		return resultCode;
	}
	
	/**
	 * Uploads client info, saves the push settings, opens the chat store for accountId and fetches
	 * unread counts, in that order.
	 */
	private void onLoginSuccess(){
		ResourceTextHelper.uploadClientInfo(accountId);
		recordUserSession();
		ChatMsgStore.getInstance().init(accountId);
		MessageManager.getInstance().fetchNewMsgCount();
	}
	
	/**
	 * Same progress-then-execute pattern as startLogin, using the phone, dial code and code passed
	 * in.
	 */
	private void startSmsLogin(String phone, String areaCode, String code) {
		WeakAsyncTask.Builder<TePhoneNewLoginActivity, Message> task = WeakAsyncTask.Companion.create(this);
		task.withPreExecute((TePhoneNewLoginActivity host) -> prepareSmsLoginTask(task, host))
				.withAsyncExec((TePhoneNewLoginActivity host) -> doSmsLoginInBackground(phone, areaCode, code, host))
				.withCallback((TePhoneNewLoginActivity host, Message res) -> {
					handleLoginRetryResult(host, res);
				}).start();
	}
	
	
	/**
	 * Every result, from the handler and from the three task callbacks, ends here on the main
	 * thread.
	 */
	private void dispatchMessage(Message msg) {
		if (msg == null) {
			return;
		}
		int what = msg.what;
		// Remembers the number as the last phone before the profile load, whose result comes back
		// as userInfoSuccessCode or userInfoFailCode.
		if (what == loginSuccessCode) {// 登入成功 --加载用户信息
			KeyboardUtil.hideSoftInput(verifyCodeEditText, this);
			Prefs.putString("TALENT_ACCOUNT", phoneEditText.getText().toString());
			UserSession.getInstance().saveLastPhone(phoneEditText.getText().toString());
			loadUserInfo();
		} else if (what == userInfoSuccessCode) {
			Logger.kLog("TePhoneNewLoginActivity     GET_USER_INFO_SUCC  ");
			// When accountId is blank or the agreement is not accepted, no branch below runs and
			// the screen stays open.
			int localMinVersion = UserSession.getInstance().getProtocolVersion(accountId, 0);
			boolean accepted = Prefs.isAgreed();
			int userProtocolVersion = Prefs.getInt("KURO_OK_LATEST_USER_PROTOCOL_VERSIOINF", 0);
			// For example, recorded 0 and published 3 records 3 and carries on; recorded 2 and
			// published 3 opens the agreement screen under request 100, whose answer closes this
			// screen through onActivityResult.
			if(accountId!=null&&accountId.trim().length()>0&&accepted){
				// If no protocol version is recorded for this account yet and one is published,
				// the version is stored and the login goes on with it as the recorded version.
				if(localMinVersion == 0&&userProtocolVersion>0){
					UserSession.getInstance().setProtocolVersion(accountId,userProtocolVersion, true);
					localMinVersion = userProtocolVersion;
				}
				// The same preference key is read again, so latestVersion equals
				// userProtocolVersion.
				int latestVersion = Prefs.getInt("KURO_OK_LATEST_USER_PROTOCOL_VERSIOINF", 0);
				if(latestVersion>localMinVersion){
					if(ActivityStack.getInstance().getTopActivity().getClass() != AgreementModifyActivity.class){
						AgreementModifyActivity.launchForResult(this, accountId ,userProtocolVersion, 0, 100);
					}
					return;
				}
				// The profile is saved with the number from the field and a blank nickname before
				// the screen closes with RESULT_OK.
				saveUserInfo(userInfo, phoneEditText.getText().toString(),"","5");
				finishWithResult(Activity.RESULT_OK);
				// 50 ms after closing, a live screen on top of the stack is reattached with state
				// 0, the stack is closed back to LiveActivity and then LiveMainActivity, and the
				// room is left.
				HeroApplication.postToMainThreadDelayed(new Runnable() {
					
					@Override
					public void run() {
						if(ActivityStack.getInstance().isLiveTopInStack()){
							RoomInfo info= LiveManager.getInstance().getRoomInfo2();
							if(info!=null){
								info.state = 0;
								LiveManager.getInstance().attachRoom(info);
							}
							ActivityStack.getInstance().finishToClass(LiveActivity.class, false);
							ActivityStack.getInstance().finishToClass(LiveMainActivity.class, false);
							LiveManager.getInstance().leaveRoom();
						}
					}
				}, 50L);
			}
		} else if (what == userInfoFailCode) {
			// The profile load failed after a successful sign-in.
			showLoginFailDialog(userInfoFailCode);//  登录成功，登录信息失败
		} else if (what == loginRetryCode) {
			// arg1 -1 is the server code that asks for a code: an SMS sign-in starts with the
			// current phone, dial code and second field; any other non-zero code shows the generic
			// failure dialog.
			if (msg.arg1 == -1) {// 需要验证码
				String phone = phoneEditText.getText().toString();
				String code = verifyCodeEditText.getText().toString();
				startSmsLogin(phone, getAreaCode(), code);
				return;
			} else {
				showLoginFailDialog(loginRetryCode);
			}
		} else if (what == netErrorCode) {// 网络错误
			// Raised only when the password request threw an exception.
			showErrorDialog(ResourceTextHelper.getStringRes(R.string.net_error));
		} else if (what == registerCode) {// 用户未注册
			// RecentLoginStateActivity is closed first and this screen stays open under the
			// add-user-info screen.
			ActivityStack.getInstance().finishActivityByClass(RecentLoginStateActivity.class);
			startActivity(new Intent(this,RegisteredAddUserInfoActivity.class));
		} else if (what == loginFailCode) {// 登录失败
			// A blank errorMessage is replaced by "登录失败" and stays stored in the field afterwards.
			if (errorMessage == null || errorMessage.trim().length() <= 0) {
				errorMessage = "登录失败";
			}
			MessageHelper.showFailToast(errorMessage);
		} else if (what == smsSentCode) {// 获取验证码成功
			// The countdown runs only after the server accepted the request, so a failed request
			// leaves the button usable at once.
			if (countDownTimer != null) {
				countDownTimer.start();
			}
			KeyboardUtil.showSoftInput(verifyCodeEditText);
		}  else if (what == smsFailCode) {//获取验证码失败
			// This local errorMessage shadows the field, so the "获取验证码失败" fallback here never
			// changes the stored errorMessage.
			String errorMessage = (String) msg.obj;
			if(errorMessage == null || errorMessage.trim().length() <= 0)
			errorMessage = "获取验证码失败";
			MessageHelper.showFailToast(errorMessage);
		}
	}
	
	//调用登录server执行密码登录
	private int loginWithPassword(String phoneNumber, String password)
			throws NetworkException {
		// The AccountApi is created on first use, so the password sign-in, the SMS sign-in and
		// loadUserInfo all share one instance.
		if (loginService == null) {
			loginService = new AccountApi();
		}
		// Password mode with dial code 86 sends "1|86"; SMS mode sends "3|86".
		String pwdTypeAndAreaCode = (passwordLoginMode ? "1|" : "3|" )
				+ getAreaCode();
		Logger.kLog("pwdTypeAndAreaCode    "+pwdTypeAndAreaCode);
		// ret[0] is the '|'-separated reply and ret[1], when present, is a list saved as the local
		// groups.
		Object[] ret = loginService.talentLogin(phoneNumber, password, pwdTypeAndAreaCode, 2);
		// Stays 1 unless the first field is numeric, so a missing or empty reply counts as a
		// failure.
		int resultCode = 1;
		if (ret != null && ret.length > 0) {
			String res = (String) ret[0];
			if (res != null && res.length() > 0) {
				String[] resArr = res.split("\\|");
				if (resArr != null && resArr.length > 0) {
					if (resArr[0] != null && resArr[0].length() > 0) {
						if (ResourceTextHelper.isNumeric(resArr[0])) {
							// 返回码
							resultCode = Integer.parseInt(resArr[0]);
						}
						Logger.kLog("resArr     "+ Arrays.toString(resArr));
						// On "0" with at least five fields the account id and numeric login token
						// are saved; fewer than five fields force resultCode back to 1 with [1],
						// if any, as errorMessage.
						if ("0".equals(resArr[ 0])) {
							// Five fields or more: [1] is the account id and [4] is the numeric
							// login token.
							if (resArr.length >= 5) {// 包含用户信息
								accountId = resArr[1];
								String userID = resArr[4];
								if (userID != null && userID.trim().length() > 0) {
									UserSession.getInstance().saveUserId(accountId, Integer.parseInt(userID), 0);
								}
								// With eight or more fields the profile is saved here and a 0
								// becomes -100, which dispatchMessage handles as registerCode; so
								// only a "0" reply with five to seven fields reaches
								// loginSuccessCode.
								if (resArr.length >= 8) {
									ServerInfo info = new ServerInfo();
									info.accountId = resArr[1];
									info.nickName = resArr[2];
									info.level = resArr[5];
									info.theme = resArr[6];
									info.avatar = resArr[7];
									info.phone = resArr.length > 8 ? resArr[8] : null;
									info.areaCode = getAreaCode();
									saveUserInfo(info, phoneNumber, "", "5");
									if(resultCode==0){
										resultCode = -100;
									}
								}
								
								// The login flag is set only when the session's current account
								// matches this reply's account and has no flag yet.
								String uid = UserSession.getInstance().getCurrentAccountId();
								if(uid!=null&&accountId!=null&&uid.equals(accountId)){
									if(!UserSession.getInstance().hasLoginFlag(uid)){
										UserSession.getInstance().setLoginFlag(uid, "1");
									}
								}
							}else{
								resultCode = 1;
								errorMessage = resArr.length > 1 ? resArr[1] : null;// 错误消息
							}
						} else if ("1".equals(resArr[0])) {
							// "1" carries its message in [1]; for "2", [1] is placed between the
							// server_info and waiting_again strings.
							errorMessage = resArr[1];// 错误消息
						} else if ("2".equals(resArr[0])) {
							errorMessage = ResourceTextHelper.getStringRes(R.string.server_info)
									+ resArr[1] + ResourceTextHelper.getStringRes(R.string.waiting_again);
						}
					}
				}
			}
			// Runs whatever the first field says, whenever the call returned a second element.
			if (ret.length >= 2) {
				GroupManager.getInstance().saveLocalGroups(
						(ArrayList) ret[1]);
			}
		}
		return resultCode;
	}
	
	/**
	 * Shows the progress view, and its callback runs builder.execute, starting the background
	 * password sign-in.
	 */
	private static void prepareLoginTask(WeakAsyncTask.Builder<TePhoneNewLoginActivity, Message> builder, TePhoneNewLoginActivity host) {
		host.showProgress(() -> completeTaskStep(builder));
	}
	
	/**
	 * Starts the builder's background step.
	 */
	private static void completeTaskStep(WeakAsyncTask.Builder<TePhoneNewLoginActivity, Message> builder) {
		builder.execute();
	}
	
	/**
	 * The second field holds either the password or the SMS code, depending on the mode, and is
	 * sent as the password argument.
	 */
	private Message doPasswordLoginInBackground(TePhoneNewLoginActivity host) {
		return host.doPasswordLogin(
				phoneEditText.getText().toString(),
				verifyCodeEditText.getText().toString());
	}
	
	
	/**
	 * Same role as prepareLoginTask, for the SMS sign-in task.
	 */
	private static void prepareSmsLoginTask(WeakAsyncTask.Builder<TePhoneNewLoginActivity, Message> builder, TePhoneNewLoginActivity host) {
		host.showProgress(() -> completeSmsLoginStep(builder));
	}
	
	/**
	 * Runs doSmsLogin on the host handed in by the task.
	 */
	private static Message doSmsLoginInBackground(String phone, String areaCode, String code, TePhoneNewLoginActivity host) {
		return host.doSmsLogin(phone, areaCode, code);
	}

	/**
	 * A null or empty dial code is replaced by "86" and stored, so later reads see "86" too.
	 */
	private String getAreaCode(){
		if(areaCode==null||areaCode.length()==0){
			areaCode = "86";
		}
		return areaCode;
	}
	
	/**
	 * Starts the builder's background step for the SMS sign-in.
	 */
	private static void completeSmsLoginStep(WeakAsyncTask.Builder<TePhoneNewLoginActivity, Message> builder) {
		builder.execute();
	}
	
	/**
	 * Unlike the login tasks it passes null to showProgress and does not call builder.execute
	 * here.
	 */
	private static void prepareSmsCodeTask(TePhoneNewLoginActivity host) {
		host.showProgress(null);
	}
	
	/**
	 * Runs fetchSmsCodeMessage on the host handed in by the task.
	 */
	private static Message fetchSmsCodeInBackground(String phoneNumber, String areaCode, TePhoneNewLoginActivity host) {
		return host.fetchSmsCodeMessage(phoneNumber, areaCode);
	}
	
	/**
	 * Closing depends on three extras: dst_activity_name, start_activity_state and requestCode (-1
	 * when absent).
	 */
	private void finishWithResult(int result) {
		String dstActivity = getIntent().getStringExtra("dst_activity_name");
		Logger.kLog("TePhoneNewLoginActivity     resultState   "+result+"     activityName     "+dstActivity);
		boolean checkType = getIntent().getBooleanExtra("start_activity_state", false);
		int reqCode = getIntent().getIntExtra("requestCode", -1);
		// Without a requestCode extra, any open LoginShowDialogActivity is closed as well.
		if(reqCode==-1){
			if(ActivityStack.getInstance().findActivity(LoginShowDialogActivity.class)!=null){
				ActivityStack.getInstance().finishActivityByClass(LoginShowDialogActivity.class);
			}
		}
		// When start_activity_state is true the result goes back to the caller, and the exit
		// animation is skipped when a requestCode was given and the target is not
		// LoginShowDialogActivity.
		if (checkType) {
			this.setResult(result, new Intent());
			if(reqCode!=-1 && !Objects.equals(dstActivity, LoginShowDialogActivity.class.getName())){
				skipExitAnim = true;
			}
			finish();
		}else if(dstActivity != null && dstActivity.trim().length() > 0){
			// GiftActivity is started with the INTENT_KEY_DATA extra, any other name except
			// LoginShowDialogActivity is loaded by class name, and an unknown name is only logged;
			// the screen closes in every case.
			try {
				if(dstActivity.equals(GiftActivity.class.getName())){
					GiftActivity.start(this, getIntent().getStringExtra("INTENT_KEY_DATA"), null);
				}else if(!dstActivity.equals(LoginShowDialogActivity.class.getName())){
					startActivity(new Intent(this, Class.forName(dstActivity)));
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			finish();
		}else{
			finish();
		}
	}
	
	/**
	 * Reads the push settings of the current session account through ChatManager and stores them.
	 */
	private void recordUserSession() {
		ChatManager mgr = new ChatManager();
		ResourceTextHelper.saveNotificationSettings(mgr.getUserPushSet(UserSession.getInstance().getCurrentAccountId()));
	}
	
	/**
	 * The view argument is not used; the screen just closes.
	 */
	private void onBackClicked(View unused) {
		finish();
	}
	
}
