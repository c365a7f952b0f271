/*
 * Shows and toggles one VIP privacy flag. A button click starts a WeakAsyncTask: the pre-execute
 * step shows progress, the background step sends a toggled copy of the settings to the server, and
 * the callback dismisses progress and applies the result on the activity. The held PrivacyConfig
 * changes only after the server accepts the change. It is then saved locally and shown in the
 * button image.
 */
package com.app.hero.ui;

import app.api.ChatManager;
import app.async.WeakAsyncTask;
import app.chorus.download.UserSession;
import exception.DataException;
import exception.NetworkException;
import model.PrivacyConfig;
import app.util.MessageHelper;
import app.util.ResourceTextHelper;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.hero.ui.context.SwipeBackActivity;

/**
 * vip 设置界面
 * 
 */
public class VipSetupActivity extends SwipeBackActivity implements View.OnClickListener
{
	/**
	 * These final ints also serve as the switch case labels in handleResult: 1 means the set
	 * failed, 2 means it succeeded, 3 means a network failure.
	 */
	private final int stateOne = 1; //表示第一个状态
	private final int stateTwo = 2; //表示第二个状态
	private final int stateThree = 3; //表示第三个状态
	private PrivacyConfig privacyConfig = null;
	private ChatManager chatManaer = null;
	
	//切换VIP隐私设置的请求实现
	private Message requestVipSetup()
	{
		Message msg = Message.obtain();
		// Starts at -1000, which matches no case, so handleResult does nothing unless a branch
		// below sets it.
		msg.what = -1000;
		if(chatManaer == null)
			chatManaer = new ChatManager();
		if(privacyConfig == null)
			privacyConfig = ResourceTextHelper.loadNotificationSettings();
		try{
			String userId = UserSession.getInstance().getUserId();
			// A copy is toggled for the request, so the held config is untouched if the call fails
			// or throws.
			if(chatManaer.setPush(userId, toggleSetting(privacyConfig.copy())))
			{
				// Toggles the held config only after success; for example, vipVisible 1 becomes 0,
				// matching what was sent.
				privacyConfig = toggleSetting(privacyConfig);
				msg.what = stateTwo; //设置成功
			}
			else
				msg.what = stateOne; //设置失败
		}
		catch(NetworkException e)
		{
			msg.what = stateThree; //获取失败
		} catch (DataException e) {
			msg.what = stateOne; //设置失败
		}	
		
		return msg;
	}
	
	//vip私聊隐私，切换设置值
	private PrivacyConfig toggleSetting(PrivacyConfig privacyConfig)
	{
		// Any value other than 1 becomes 1, so only 1 and 0 come out.
		if(privacyConfig.getVipVisible() == 1)
			privacyConfig.setVipVisible(0);
		else
			privacyConfig.setVipVisible(1);
		return privacyConfig;
	}
	
	private void handleResult(Message msg)
	{
		// A result that arrives after the activity is destroyed is dropped.
		if(msg == null || destroyed)return;
		
		switch(msg.what)
		{
			case stateOne: //设置失败
			{
				MessageHelper.showFailToast(getResources().getString(R.string.notify_msg_set_fail));
				break;
			}
			case stateTwo: //设置成功
			{
				refreshVipButton();
				ResourceTextHelper.saveNotificationSettings(privacyConfig);
				break;
			}
			case stateThree: //获取失败
			{
				MessageHelper.showFailToast(getResources().getString(R.string.get_data_fail));
				break;
			}
		}
	}
	
	//更新VIP显示按钮
	private void refreshVipButton()
	{
		ImageView showLoginStateBtn = (ImageView)findViewById(R.id.showVIPBtn);
		if(privacyConfig.getVipVisible() == 1)
			showLoginStateBtn.setBackgroundResource(R.drawable.online_player_on);
		else
			showLoginStateBtn.setBackgroundResource(R.drawable.online_player_off);
		// The listener is set again on each refresh; onClick dispatches on the view id.
		showLoginStateBtn.setOnClickListener(this);
	}
	
	//初始化标题
	private void initTitleBar()
	{
		TextView tTextView = (TextView)findViewById(R.id.titleTV);
		tTextView.setText("VIP隐私设置");
		View leftBtn = findViewById(R.id.topLeftLayout);
		leftBtn.setVisibility(View.VISIBLE); //设置左面图片可见
		leftBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
			}});
	}
	
	@Override
	public void onClick(View arg0) {
		switch(arg0.getId())
		{
			case R.id.showVIPBtn: //设置隐身状态
			{
				// Each stage of the builder receives the activity as its first argument instead of
				// capturing it.
				final WeakAsyncTask.Builder<VipSetupActivity, Message> task = WeakAsyncTask.Companion.runAsync(this);
				task
				.withPreExecute(activity -> activity.runSetWithDialog(task,activity))
				.withAsyncExec(activity -> activity.requestInBackground(activity))
				.withCallback((activity, msg) -> activity.handleMessageIfActive(activity,msg)).start();
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_privacy_setup_layout); //设置布局对象
		privacyConfig = ResourceTextHelper.loadNotificationSettings(); //读取VIP隐私设置
		initTitleBar(); //初始化标题
		refreshVipButton(); //刷新VIP按钮
	}

	private static void dismissDialog(WeakAsyncTask.Builder<VipSetupActivity, Message> task) {
		task.execute();
	}

	private static void runSetWithDialog(WeakAsyncTask.Builder<VipSetupActivity, Message> task, VipSetupActivity activity) {
		// The progress callback runs dismissDialog, which calls task.execute() on the builder.
		activity.showProgress(() -> dismissDialog(task));
	}

	private static Message requestInBackground(VipSetupActivity activity) {
		return activity.requestVipSetup();
	}

	private static void handleMessageIfActive(VipSetupActivity activity, Message msg) {
		// Progress is left showing when the activity is finishing or destroyed.
		if (activity.isFinishing() || activity.destroyed) {
			return;
		}
		activity.dismissProgress();
		activity.handleResult(msg);
	}
}
