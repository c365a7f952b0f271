/*
 * Lets the logged-in user bind an email address using a verification code and, unless the caller
 * hides it, a password. Typing a well-formed address arms the resend button, and pressing it runs
 * runReGetAsyncTask, whose successful reply starts a 60 second countdown that keeps the button
 * unclickable. The bind button validates the inputs in submitBinding, and runSubmitAsyncTask then
 * asks the server to activate the account. Both background tasks return a Message whose what value
 * is one of the result constants, and both feed handleBindResult. That method dismisses progress
 * and then saves the binding and finishes with RESULT_OK, shows an error, or drives the countdown.
 */
package com.app.hero.ui.account;

import app.util.CountdownListener;
import app.util.CountdownTicker;
import app.util.MessageHelper;
import app.util.Prefs;
import app.util.ResourceTextHelper;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ActivityStack;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.webview.WebViewOfBrowseActivity;

import app.ktv.adapter.SuggestionAdapter;

import app.api.AccountApi;
import app.api.EventBus;
import app.api.LiveApiClient;

import app.network.ApiEndpoint;
import app.network.UrlConfig;

import app.async.WeakAsyncTask;

import app.chorus.download.UserSession;

import app.dialog.ConfirmDialog;

import app.note.image.KeyboardUtil;

import app.bind.BindUploader;
import app.storage.AccountStorage;

import model.AccountInfo;
import model.ServerInfo;

import app.model.BindRequest;
import app.bean.LoginInfo;

import exception.DataException;
import exception.NetworkException;

import app.callback.TaskCallback;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 *绑定邮箱界面
 * */
public class BindingEmailActivity extends SwipeBackActivity implements View.OnClickListener,
		SuggestionAdapter.SuggestionListener,CountdownListener{

	/**
	 * Message.what codes shared by the bind and verify-code tasks. handleBindResult switches on
	 * them, and the builders' -1000 starting value falls into its default case.
	 */
	private final int resultSuccess=0;
	private final int resultActivateFail=1;
	private final int resultNetError=2;
	private final int resultCountdown=3;
	private final int resultError=4;
	
	private AutoCompleteTextView emailEdit=null;
	private EditText verifyCodeEdit=null,pwdEdit=null;
	private Button bindButton=null,regetButton=null;
	private SuggestionAdapter<String> emailAdapter=null;
	private ArrayList<String> emailSuggestions=null;
	
	private LiveApiClient tokenProvider=new LiveApiClient();
	
	/**
	 * bindingType comes from the eMailBindingType extra. The value "ACCOUNT_BINDING" makes
	 * saveBindingResult open the personal info editor.
	 */
	private String sessionToken=null,bindingType=null;;
	private CheckBox agreementCheckBox=null;
	private AccountApi emailApi=null;
	private CountdownTicker countDownTimer=null;
	/**
	 * True while the resend countdown runs. The email watcher reads it so that retyping a valid
	 * address does not make the button clickable mid-countdown.
	 */
	private boolean counting=false;

	/**
	 * 0 hides the password row and skips the password checks. It is read from the isShowPwd extra,
	 * with a default of 1.
	 */
	private int showPwd = 1;

	private ImageView clearEmailIcon = null;
	private ImageView clearPwdIcon = null;

	TextWatcher emailWatcher = new TextWatcher()
	{

		@Override
		public void onTextChanged(CharSequence s,int start,int before,int count)
		{
			if(s!=null&&s.length()>0)
			{
				clearEmailIcon.setVisibility(View.VISIBLE);
			}
			else
			{
				clearEmailIcon.setVisibility(View.GONE);
			}
			if(null != s && Pattern.matches("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*((\\.[A-Za-z]{2,}){1}$)", s)){
				regetButton.setOnClickListener(BindingEmailActivity.this);
				regetButton.setClickable(!counting);
				regetButton.setTextColor(0xFFDD334F);
			}else{
				regetButton.setOnClickListener(null);
				regetButton.setTextColor(0xFFA6A6A6);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s,int start,int count,
				int after)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
		}

	};
	/**
	 * Runs on a background thread. A "0" reply becomes resultCountdown, and any other reply
	 * becomes resultError with the reply text in obj. Any exception becomes resultError with no
	 * text, which handleBindResult shows as its fixed fallback toast.
	 */
	private Message buildVerifyCodeMessage(String email) {
		Message msg = Message.obtain();
		msg.what = -1000;
		if(emailApi == null){
			emailApi = new AccountApi();
		}
		try {
			String result = emailApi.requestEmailVerifyCode(email);
			if ("0".equals(result)) {
				msg.what=resultCountdown;
			} else {
				msg.what=resultError;
				msg.obj = result;
			}
			
		} catch (Exception e) {
			msg.what = resultError;
		}
		return msg;
	}

	private Message buildBindMessage(String mail,String code,String pwd){
		Message msg = Message.obtain();
		msg.what = -1000;
		try
		{
			// Fetches the pay secret and the logged-in user's server id, token and secret. All of
			// these go to activateUser together with the entered mail, password and code.
			sessionToken=tokenProvider.getPaySecret();
			AccountApi emailApi = new AccountApi();
			UserSession us = UserSession.getInstance();
			ServerInfo si = us.getServerInfo(us.getLoginUserId());
			String result = emailApi.activateUser(si.serverId, mail, pwd, si.serverToken, si.serverSecret, "1", 
					"", "", sessionToken, "", code,"2");

			// A reply other than "0" keeps the server text in obj so the dialog can show it. A
			// DataException gives resultActivateFail with no text, which falls back to the generic
			// activation-failed string.
			if ("0".equals(result))
			{
				msg.what = resultSuccess;
			} else
			{
				msg.what = resultActivateFail;
				msg.obj = result;
			}
		} catch (NetworkException e)
		{
			e.printStackTrace();
			msg.what = resultNetError;
		} catch (DataException e)
		{
			e.printStackTrace();
			msg.what = resultActivateFail;
		}
		return msg;
	}
    
	private void handleBindResult(Message msg) {
		if (msg == null)
			return;

		// Progress is dismissed for every non-null message, whichever task sent it.
		hideWaitDialog();

		switch (msg.what)
		{
		case resultSuccess:
			saveBindingResult();
			break;

		case resultActivateFail:
			String result = (String) msg.obj;
			if (null != result && result.trim().length() > 0){
				showErrorDialog(result);
			}else{
				showErrorDialog(ResourceTextHelper.getStringRes(R.string.acc_activate_fail));
			}
			break;

		case resultNetError:
			showErrorDialog(ResourceTextHelper.getStringRes(R.string.net_error));
			break;
		case resultCountdown:
			// The ticker is built once (60000 ms, ticking every 1000 ms) and restarted on later
			// successful requests. onTick and onFinished update the button.
			if(countDownTimer == null){
				countDownTimer = new CountdownTicker(60000, 1000);
				countDownTimer.listener = this;
			}
			counting = true;
			countDownTimer.start();
			break;
		case resultError:
			String reason = (String) msg.obj;
			if (null != reason && reason.trim().length() > 0){
				MessageHelper.showFailToast(reason);
			}else{
				MessageHelper.showFailToast("验证码发送失败");
			}
			// A failed request stops any running countdown and re-enables the resend button at
			// once.
			if(null != countDownTimer){
				countDownTimer.cancel();
			}
			counting = false;
			regetButton.setText("重新获取");
			regetButton.setClickable(true);
			break;
		default:
			break;
		}
	}
    
	private void initViews(){
		emailEdit=(AutoCompleteTextView)findViewById(R.id.kuro_email_edit);
		emailEdit.addTextChangedListener(emailWatcher);
		emailEdit.setDropDownWidth(ScreenAdapter.screenWidth-ResourceTextHelper.getDimenPixels(R.dimen.dimens_size_30));
		emailEdit.setDropDownHeight(ScreenAdapter.scaleInt(200));
		emailEdit.setDropDownHorizontalOffset(-ResourceTextHelper.getDimenPixels(R.dimen.dimens_size_34));
		pwdEdit=(EditText)findViewById(R.id.kuro_email_pwd_edit);
		pwdEdit.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s,int start,int before,int count)
			{
				if(s!=null&&s.length()>0)
				{
					clearPwdIcon.setVisibility(View.VISIBLE);
				}
				else
				{
					clearPwdIcon.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s,int start,int count,int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}

		});
		verifyCodeEdit=(EditText)findViewById(R.id.verifycode_edit);
		clearEmailIcon = (ImageView)findViewById(R.id.clear_iv);
		clearPwdIcon = (ImageView)findViewById(R.id.clear_iv1);


		emailAdapter=new SuggestionAdapter<String>(this, android.R.layout.simple_dropdown_item_1line);


		emailSuggestions=new ArrayList<String>();
		// The adapter starts with an empty list, and onQueryChanged replaces its items as the user
		// types.
		emailAdapter.setItems(emailSuggestions);
		emailEdit.setAdapter(emailAdapter);
		emailAdapter.setSuggestionListener(this);
		agreementCheckBox=(CheckBox)findViewById(R.id.ensure_agreement_cb);
		agreementCheckBox.setChecked(false);
		// No click listener is set on regetButton here. emailWatcher attaches it once a valid
		// address is typed.
		regetButton=(Button)findViewById(R.id.email_reget_verify_code_btn);
		bindButton=(Button)findViewById(R.id.binding_email_btn);
		bindButton.setOnClickListener(this);
		if(showPwd == 0 ){
			findViewById(R.id.pwd_layout).setVisibility(View.GONE);
		}

		findViewById(R.id.kuro_agreement_tv).setOnClickListener(this);
		View privateTextView = findViewById(R.id.kuro_private_protocl_tv);
		// The private protocol link is null-checked, so a layout without it still works.
		if (null != privateTextView) {
			privateTextView.setOnClickListener(this);
		}
		findViewById(R.id.checkBox_layout).setOnClickListener(this);
		findViewById(R.id.clear_layout).setOnClickListener(this);
		findViewById(R.id.clear_layout1).setOnClickListener(this);
	}
    

	private void initTitleBar()
	{

		TextView title = (TextView) findViewById(R.id.titleTV);
		title.setText("邮箱绑定");
		View backV = findViewById(R.id.topLeftLayout);
		backV.setVisibility(View.VISIBLE);

		// Registers under the key refreshAgreement with the handler name changeUserAgreement:.
		// onDestroy unregisters it by the same key.
		EventBus.getInstance().register(this,
				"changeUserAgreement:",
				"refreshAgreement");

		backV.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

	}
	/**
	 * execute runs only from the showProgress callback. The async body reads the three fields'
	 * text at the moment it runs, and the result reaches handleBindResult only while the activity
	 * is alive.
	 */
	private void runSubmitAsyncTask(){
		final WeakAsyncTask.Builder<BindingEmailActivity, Message> asyncTasks = WeakAsyncTask.Companion.<BindingEmailActivity, Message>create(this);

		asyncTasks.withPreExecute((TaskCallback<BindingEmailActivity>) self ->
				self.showProgress(() -> asyncTasks.execute())
		).withAsyncExec(self -> {
			Message msg = buildBindMessage(emailEdit.getText().toString(),verifyCodeEdit
				.getText().toString(),pwdEdit.getText().toString());
			return msg;
		}).withCallback((self, msg) -> {
			if(!self.isFinishing() && !self.destroyed){
				dismissProgress();
				handleBindResult(msg);
			}
		}).start();
	}

	/**
	 * Same flow as the submit task, but it sends the verify-code request and shares
	 * handleBindResult, where the countdown and error codes are handled.
	 */
	private void runReGetAsyncTask(){
		final WeakAsyncTask.Builder<BindingEmailActivity, Message> asyncTasks = WeakAsyncTask.Companion.<BindingEmailActivity, Message>create(this);

		asyncTasks.withPreExecute((TaskCallback<BindingEmailActivity>) self ->
				self.showProgress(() -> asyncTasks.execute())
		).withAsyncExec(self -> {
			Message msg = buildVerifyCodeMessage(emailEdit.getText().toString());
			return msg;
		}).withCallback((self, msg) -> {
			if(!self.isFinishing() && !self.destroyed){
				dismissProgress();
				handleBindResult(msg);
			}
		}).start();
	}
    
	private void submitBinding(){
		// Checks run in order, and the first failure shows a toast and stops: a non-blank email,
		// the email pattern, a non-blank code, the password rules when the row is shown, and
		// finally the agreement box.
		if(emailEdit.getText().toString().trim().length()<=0){
			MessageHelper.showWarningToast(ResourceTextHelper.getStringRes(R.string.please_enter_account));
			return;
		}
		
		if(!Pattern.matches("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*((\\.[A-Za-z]{2,}){1}$)", emailEdit.getText().toString())){
			MessageHelper.showWarningToast(ResourceTextHelper.getStringRes(R.string.please_enter_right_email));
			return;
		}
		if(verifyCodeEdit.getText().toString().trim().length()<=0){
			MessageHelper.showWarningToast("请输入验证码！");
			return;
		}
		if(showPwd != 0 ){
			if(pwdEdit.getText().toString().trim().length()<=0){
				MessageHelper.showWarningToast(this.getResources().getString(R.string.please_enter_password));
				return;
			}
			// The password must be 6 to 16 letters, digits or underscores: "abc12" (5 characters)
			// fails, while "abc_1234" passes.
			if(!Pattern.matches("^[a-zA-Z0-9_]{6,16}$", pwdEdit.getText().toString())){
				MessageHelper.showWarningToast("密码由6-16位字符组成");
				return;
			}
		}
		if(!agreementCheckBox.isChecked()){
			MessageHelper.showWarningToast(ResourceTextHelper.getStringRes(R.string.agreement_show_tip));
			return;
		}
		runSubmitAsyncTask();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.binding_email_layout);
		bindingType=getIntent().getStringExtra("eMailBindingType");
		showPwd = getIntent().getIntExtra("isShowPwd", 1);
		// These run after the extras are read, because initViews uses showPwd to hide the password
		// row.
		initTitleBar();
		initViews();
	}
    
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Cancelling stops onTick from touching the button after the activity is gone.
		if(null != countDownTimer){
			countDownTimer.cancel();
		}
		EventBus.getInstance().unregister("refreshAgreement");
	}
	
	@Override
	public void onQueryChanged(CharSequence filter) {
		if (null != filter && filter.toString().trim().length() > 0) {
			
			String bindEmail = Prefs.getString("TALENT_ACCOUNT","");
			// Typing anything other than the stored TALENT_ACCOUNT address clears the password
			// field.
			if (null == bindEmail || !filter.toString().trim().equals(bindEmail.trim())) {
				pwdEdit.setText("");
			}
			
			emailSuggestions = UserSession.getInstance().getEmailSuggestions(
					filter.toString());
			// Items are replaced only when suggestions were found, so an empty lookup keeps the
			// previous list.
			if (null != emailSuggestions && emailSuggestions.size() > 0) {
				emailAdapter.setItems(emailSuggestions);
				emailAdapter.notifyDataSetChanged();
			}
		}
	}

	private void hideWaitDialog(){
		dismissProgress();
	}
	private void saveBindingResult(){
		String userId = UserSession.getInstance().getLoginUserId();
		LoginInfo loginInfo = new AccountStorage().loadLoginInfo();
		// The bind flag is set only when the logged-in user is also the user of the stored login
		// info.
		if (userId != null ) {
			if(loginInfo !=null && userId.equals(loginInfo.getUserId())){
				UserSession.getInstance().setBindFlag(UserSession.getInstance().getLoginUserId(),"1");
			}
		}
		String email = emailEdit.getText().toString();
		String pwd = pwdEdit.getText().toString();
		// The upload and the saved account record need both email and password to be non-blank, so
		// this part is skipped when the password row is hidden and left empty.
		if (null != email && email.trim().length() > 0 && null != pwd && pwd.trim().length() > 0){
			BindRequest request = new BindRequest(UserSession.getInstance().getLoginUserId(),email,pwd);
			
			BindUploader bu = new BindUploader();
			bu.upload(request);
			
			//保存帐号密码
			AccountInfo info = new AccountInfo();
			info.email = email;
			info.password = pwd;
			info.type = "3";
			String accountTxt = info.serialize();
			UserSession.getInstance().saveAccountData(UserSession.getInstance().getLoginUserId(), accountTxt);
		}
		
		// For account binding, the activation screen is closed and the personal info editor is
		// opened with the user id. In every case the caller gets RESULT_OK with the email and
		// refresh set to true.
		if("ACCOUNT_BINDING".equals(bindingType)){
			ActivityStack.getInstance().finishActivityByClass(TalentSupplyUserInfoOfActivateActivity.class);
			Intent intent = new Intent(BindingEmailActivity.this,TalentPersonalInfoEditActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("loginUserId", userId);
			intent.putExtras(bundle);
			startActivity(intent);
		}
		Intent route = new Intent();
		route.putExtra("account", email);
		route.putExtra("refresh", true);
		setResult(RESULT_OK, route);
		finish();
	}
	
	private void showErrorDialog(String message){
		ConfirmDialog dia = new ConfirmDialog(this,null);
		dia.setTitle(this.getResources().getString(R.string.dia_warm_prompt));
		dia.setMessage(message);
		dia.show();
	}

	@Override
	public void onFinished()
	{
		// Resets the countdown state so the resend button can be used again.
		counting = false;
		regetButton.setClickable(true);
		regetButton.setText("重新获取");	
	}
	
	public void changeUserAgreement(Object obj){
		// Only a Boolean payload changes the checkbox, and anything else is ignored.
		if(null != agreementCheckBox && null != obj && obj instanceof Boolean){
			boolean isChecked = (Boolean)obj;
			agreementCheckBox.setChecked(isChecked);
		}
	}

	@Override
	public void onTick(long millisUntilFinished)
	{
		regetButton.setClickable(false);
		// Shows whole seconds left before the resend label: 45300 ms shows 45.
		regetButton.setText(millisUntilFinished/1000+"秒重发");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.binding_email_btn) {
			submitBinding();
			
		} else if (v.getId() == R.id.kuro_agreement_tv
				|| v.getId() == R.id.kuro_private_protocl_tv) {
			// A tap is ignored while the web view is already on top, so repeated taps do not stack
			// copies.
			if (ActivityStack.getInstance().getTopActivity().getClass() == WebViewOfBrowseActivity.class) {
				return;
			}

			Intent intent = new Intent(this, WebViewOfBrowseActivity.class);
			intent.putExtra("key_url",
					UrlConfig.getUrlForPath(ApiEndpoint.USER_AGREEMENT));
			// Both links load the same user agreement URL. Only key_ui_type differs: 17 for the
			// private protocol and 4 for the agreement.
			if (v.getId() == R.id.kuro_private_protocl_tv) {
				intent.putExtra("key_ui_type", 17);
			} else {
				intent.putExtra("key_ui_type", 4);
			}
			intent.putExtra("USERAGREEMENT_TYPE", 1);
			this.startActivity(intent);
		}else if(v.getId() == R.id.checkBox_layout){
			if(agreementCheckBox.isChecked()){
				agreementCheckBox.setChecked(false);
			}else{
				agreementCheckBox.setChecked(true);
			}
		}else if(v.getId() == R.id.email_reget_verify_code_btn){
			// The address is checked again at click time before any request is sent.
			if(!Pattern.matches("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*((\\.[A-Za-z]{2,}){1}$)", 
					emailEdit.getText().toString())){
				MessageHelper.showWarningToast(ResourceTextHelper.getStringRes(R.string.please_enter_right_email));
				return;
			}
			KeyboardUtil.hideKeyboard(verifyCodeEdit);
			runReGetAsyncTask();
		}else if(v.getId() == R.id.clear_layout){
			emailEdit.setText("");
			KeyboardUtil.hideKeyboard(emailEdit);
		}else if(v.getId() == R.id.clear_layout1){
			pwdEdit.setText("");
			KeyboardUtil.hideKeyboard(pwdEdit);
		}
	}
}
