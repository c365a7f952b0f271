/*
 * Runs a one-shot refresh each time it is started, unless a run is still marked as running or the
 * activity stack is locked. A worker thread fetches server configuration, initializes ads with the
 * top activity, checks the account and user agreement, and stores the push settings. It then posts
 * message 1 to the handler, with the account result in arg1. The handler forces a device logout
 * when that result is 2, starts tracing if the application is ready, checks for an update and
 * stops the service.
 */
package com.app.hero.ui.service;

import app.util.AppUtils;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import app.trace.Trace;

import com.app.hero.ui.context.ActivityStack;
import com.app.hero.ui.context.HeroApplication;

import java.lang.ref.WeakReference;

import app.config.AccountSessionManager;
import app.config.ServerConfigManager;

import app.api.ChatManager;

import app.chorus.download.UserSession;
import app.chorus.download.UpdateManager;

public class BackToForgroundService extends Service {

	private final int serviceType = 1;
	/**
	 * Set to true by the worker thread and back to false by the handler, so starts that arrive
	 * while a run is underway do nothing.
	 */
	private boolean running = false;
	
	/** 后台任务完成后的消息 */
	Handler handler = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if(msg.what == 1){
				if(msg.arg1 == 2){
					AccountSessionManager.getInstance().kickOffDevice();
				}
				if(HeroApplication.getInstance().ready && !Trace.state.isStarted()) {
					Trace.getInstance().start();
				}
				UpdateManager.getInstance().checkUpdate();//检测新版本
				stopSelf();
				running = false;
			}
			return false;
		}
	}).get());
	
	public BackToForgroundService(){

	}
	
	
	
	/**
	 * 获取用户推送设置并保存到本地
	 */
	private void uploadClientInfo(){
		AppUtils.saveNotificationSettings(new ChatManager().getUserPushSet(UserSession.getInstance().getUserId()));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(!running && !ActivityStack.getInstance().getLocked()){//防止在一短时间频繁调用
			System.out.println("BackToFort groundService    start run**********************");
			new Thread() {
				public void run() {
					running = true;
					//获取服务端配置
					ServerConfigManager.getInstance().fetchConfig();
					ad.AdController.getInstance().init(ActivityStack.getInstance().getTopActivity());
					AccountSessionManager accountManager = AccountSessionManager.getInstance();
					// Defaults to 1 so that, when no user is logged in, the handler never sees 2
					// and skips the logout.
					int isAccountValid = 1;
					if(accountManager.checkLoginStatus()) {
						//带用户的检测
						isAccountValid = accountManager.checkAccountState();
					}
					accountManager.checkUserAgreement();
					uploadClientInfo();
					Message msg = Message.obtain();
					msg.what = 1;
					msg.arg1 = isAccountValid;
					handler.sendMessage(msg);
				}
			}.start();
			return super.onStartCommand(intent, flags, startId);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
