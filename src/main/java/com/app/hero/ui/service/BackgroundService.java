/*
 * Performs startup maintenance on a worker thread each time the service is started, except for a
 * start that follows a locked activity stack, which only clears the lock. Several cleanup steps
 * run at most once, each guarded by its own Prefs flag. The other steps refresh messages,
 * downloads, push data, server config, ad flags, and account and VIP state on every run. The
 * thread ends by posting message 1 with the account result in arg1 and the VIP status in arg2. The
 * handler then logs the device out on 2, may show the renewal dialog, checks for an update and
 * stops the service.
 */
package com.app.hero.ui.service;

import app.util.DeviceInfo;
import app.util.AppUtils;
import app.util.Logger;
import app.util.Prefs;
import app.util.StorageUtil;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import app.notify.MessageManager;

import com.app.hero.ui.context.ActivityStack;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.dialog.ConfirmDialog2;

import app.model.PagingConfig;

import app.config.AccountSessionManager;
import app.config.ServerConfigManager;

import app.api.AccountApi;
import app.api.ChatManager;
import app.api.SongRemoteRepository;

import app.network.ApiEndpoint;
import app.network.UrlConfig;
import app.network.HttpClientUtil;

import app.chat.ChatMsgStore;

import app.chorus.download.UserSession;
import app.chorus.download.LocalSongStore;
import app.chorus.download.UpdateManager;
import app.chorus.download.WavPathStore;

/**
 * 后台执行一些任务
 *
 */
@SuppressWarnings("deprecation")
public class BackgroundService extends Service {
	/** vip到期弹出框 */
	private ConfirmDialog2 vipDialog = null;
	private final String defaultValue = "0";
	private final int defaultCode = 1;
	/**
	 * 后台任务完成后的消息
	 */
	Handler handler = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if(msg.what == defaultCode){
				if(msg.arg1 == 2){
					AccountSessionManager.getInstance().kickOffDevice();
				}
				int vipStatus = msg.arg2;
				boolean isShowVipRenewal = Prefs.getBoolean("isShowVipRenewal", true);
				// The dialog appears only for VIP status 2001, and only until the user presses the
				// second button, which stores false under isShowVipRenewal.
				if(vipStatus == 2001 && isShowVipRenewal) {
					showVipRenewalDialog();
				}
				UpdateManager.getInstance().checkUpdate();//检测新版本
				stopSelf();
			}
			return false;
		}
	}).get());
	
	public BackgroundService(){

	}
	
	/**
	 * 老的可播放录音列表转换到新的本地歌曲存储
	 */
	private void migrateOldRecords() {
		// Each one-time step checks its flag first and writes it only after the work returns, so
		// an exception leaves the flag unset and the step runs again on the next start.
		if(Prefs.getBoolean("KURO_OK_CHECK_OLD_RECORD_INFO", false)) return;
		System.currentTimeMillis();
		LocalSongStore.getInstance().convertOldRecords();
		Prefs.putBoolean("KURO_OK_CHECK_OLD_RECORD_INFO", true);
	}
	
	/**
	 * 删除无引用的录音文件
	 */
	private void deleteErrorRecordFiles() {
		if(Prefs.getBoolean("KURO_OK_DEL_RECORD_ERROR_FILE", false)) return;
		// Every file and folder under the two record paths is checked against these records; if
		// the list is empty, none count as referenced and all of them are deleted.
		ArrayList<PagingConfig> absoluteRecordList = LocalSongStore.getInstance().getAllRecords();
		
		File localRecordFile = new File(StorageUtil.PathEncoder.INSTANCE.getLocalRecordPath(null));
		if (localRecordFile.exists()) {
			File[] recordFiles = localRecordFile.listFiles();
			if(recordFiles != null)
			for (File recordFile : recordFiles) {
				if (!isReferencedRecord(absoluteRecordList, recordFile.getName())) {
					recordFile.delete();
				}
			}
		}
		File localRecordFileDir = new File(StorageUtil.PathEncoder.INSTANCE.getLocalRecordDirPath(null));
		if (localRecordFileDir.exists()) {
			File[] recordFileDirs = localRecordFileDir.listFiles();
			if(recordFileDirs != null)
			for (File fileDir : recordFileDirs) {
				if (!isReferencedRecord(absoluteRecordList, fileDir.getName())) {
					fileDir.delete();
				}

			}
		}
		Prefs.putBoolean("KURO_OK_DEL_RECORD_ERROR_FILE", true);
	}
	
	/**
	 * 删除歌曲目录中的png图片
	 */
	private void deleteSongDirPngFiles() {
		// Only top-level entries of the song directory are examined, and AppUtils.isPngFile
		// decides which ones are deleted.
		if(Prefs.getBoolean("KURO_OK_DEL_SONG_FILRDIR_PNG", false)) return;
		File songFileDir = new File(StorageUtil.PathEncoder.INSTANCE.getSongDirPath(null));
		if(songFileDir.exists()) {
			File[] songFiles = songFileDir.listFiles();
			if(songFiles != null) {
				for (File file : songFiles) {
					if(AppUtils.isPngFile(file)) {
					file.delete();
					}
				}
			}
		}
		Prefs.putBoolean("KURO_OK_DEL_SONG_FILRDIR_PNG", true);
	}
	
	/**
	 * 获取用户推送设置并保存到本地
	 */
	private void uploadClientInfo(){
		try {
			// Any exception is swallowed so that the remaining steps in the worker thread still
			// run.
			AppUtils.saveNotificationSettings(new ChatManager().getUserPushSet(UserSession.getInstance().getUserId()));
		}catch (Exception e) {
		}
	}
	/**
	 * 同步推送信息
	 */
	private void syncPushInfoIfNeeded() {
		boolean isSuccess = Prefs.getBoolean("KURO_OK_ADD_DEV_INFO_IS_SUCC", false);
		boolean isSuccess2 = Prefs.getBoolean("KURO_OK_PUSHID_UPLOAD_IS_SUCC", false);
		int version = Prefs.getInt("KURO_OK_THE_VERSION_OF_UPLOAD_CLIENTINFO", 0);
		String pushId = Prefs.getString("KURO_OK_PUSH_USERID", null);
		// Because && binds tighter than ||, the upload happens when device info was never added,
		// when the stored version differs from the current version code, or when the push id
		// upload has not succeeded and a non-blank push id is stored.
		if(!isSuccess || version != DeviceInfo.getVersionCode() || !isSuccess2 && pushId != null && pushId.trim().length() > 0) {
			AppUtils.uploadClientInfo(UserSession.getInstance().getUserId());
		}
	}
	
	/** 是否已经清除过大的缓存图片 */
	private  void clearBigBitmapCache() {
		if(Prefs.getBoolean("KURO_OK_CLEAR_CATCH_BIG_BITMAP", false)) return;
		AppUtils.noOp();
		Prefs.putBoolean("KURO_OK_CLEAR_CATCH_BIG_BITMAP", true);
	}
	
	/** 清除错误的缓存图片 */
	private void clearLocalPicCache() {
		if(Prefs.getBoolean("KURO_OK_CLEAR_CATCH_LOCAL_PIC", false)) return;
		AppUtils.resetPlayerCache();
		Prefs.putBoolean("KURO_OK_CLEAR_CATCH_LOCAL_PIC", true);
	}
	
	private boolean isReferencedRecord(ArrayList<PagingConfig> absoluteRecordList, String recordFileName) {
		// Returns false for a null or blank name and for a null or empty list.
		if (recordFileName == null || recordFileName.trim().length() <= 0 || absoluteRecordList == null || absoluteRecordList.size() <= 0) return false;
		for (int i = 0; i < absoluteRecordList.size(); i++) {
			// Matching is by substring: a file named abc_1.m4a counts as referenced by a record
			// whose file name is abc_1.
			if(recordFileName.contains(absoluteRecordList.get(i).getFileName())){
				return true;
			}
		}
		return false;
	}
	
	private void handleLogoutResult() {
		String uid = Prefs.getString("KURO_OK_LOGOUT_IS_SUCC",null);
		// The stored value is a user id; logout handling runs for it with false only when it is
		// set, is not "0", and differs from the current user.
		if(uid != null && !"0".equals(uid)) {
			if(!uid.equals(UserSession.getInstance().getUserId())) {
				AppUtils.handleLogout(uid,false);
			}
		}
	}
	
	/** 显示可续费弹出框 */
	private void showVipRenewalDialog() {
		ConfirmDialog2.ConfirmDialogListener listener = new ConfirmDialog2.ConfirmDialogListener() {
			@Override
			public void onConfirm(boolean isChecked) {
				if(vipDialog != null) {
					vipDialog.dismiss();
				}
			}
			@Override
			public void onCancel() {
				// Only the second button turns the dialog off for good; confirm just dismisses it.
				if(vipDialog != null) {
					vipDialog.dismiss();
					Prefs.putBoolean("isShowVipRenewal", false);
				}
			}
		};
		Activity activity = ActivityStack.getInstance().getTopActivity();
		// With no activity on top, nothing is shown and vipDialog keeps its previous value.
		if(activity != null) {
			vipDialog = new ConfirmDialog2(activity, listener, 0);
			vipDialog.setButtonTexts("确定", "不再提示");
			vipDialog.setMessage("您购买的VIP服务已经到期。如果您想继续享有VIP服务，您可以在我-加入VIP中进行续费！");
			vipDialog.show();
		}
	}
	
	private void updateRemoveAdState() {
		try 
		{
			HttpClientUtil httpClient = new HttpClientUtil();
			// Returns early when there is no network, and on a null reply, leaving the four flags
			// unchanged.
			if(!HttpClientUtil.isNetworkAvailable()){ return ;}
			String urlStr = UrlConfig.getUrlForPath(ApiEndpoint.UPDATE_REMOVE_AD_SERVER) + "?version=" + DeviceInfo.getVersionName() + "&channel_id=" + DeviceInfo.getChannelId();

			String res = httpClient.sendGetForString(urlStr);
			Logger.getInstance().debugLog("\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014UpdateRemoveAdStateService res:" + res);
			if(res == null) {return;}
			// The reply "0" sets all four AppUtils flags to true, and any other non-null reply
			// sets them to false; each flag is then saved to Prefs under its own key.
			if("0".equals(res)){
				AppUtils.isCheckingUpdate = true;
				AppUtils.isSoundEnabled = true;
				AppUtils.isRefreshing = true;
				AppUtils.isVibrateOn = true;
			}else{
				AppUtils.isCheckingUpdate = false;
				AppUtils.isSoundEnabled = false;
				AppUtils.isRefreshing = false;
				AppUtils.isVibrateOn = false;
			}

			Prefs.putBoolean("kurook_is_show_ad_btn_id",AppUtils.isCheckingUpdate);//广告
			Prefs.putBoolean("KURO_OK_IS_REMOVE_RECOMMEND",AppUtils.isSoundEnabled);//推荐
			Prefs.putBoolean("KURO_OK_IS_HIDE_FEE_SONG",AppUtils.isRefreshing);//隐藏
			Prefs.putBoolean("KURO_OK_IS_HIDE_REMOVE_AD_FREE_SONG",AppUtils.isVibrateOn);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	

	@Override
	public void onCreate() {
		super.onCreate();
		System.out.println("BackgroundService    create**********************");
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		System.out.println("BackgroundService start**********************:");
		// A locked stack consumes this start: the lock is cleared and no work is done, so the next
		// start runs normally.
		if(ActivityStack.getInstance().getLocked()){
			ActivityStack.getInstance().setLocked(false);
			System.out.println("BackgroundService isBackFromAlbum**********************:");
			return super.onStartCommand(intent, flags, startId);
		}
		new Thread() {
			public void run() 
			{
				ChatMsgStore.getInstance().init(UserSession.getInstance().getUserId());
				//clean catche big bitmap
				clearBigBitmapCache();
				//clear local picture cache
				clearLocalPicCache();
				deleteSongDirPngFiles();
				//检测是否有新的剪贴板数据
				AppUtils.checkClipboard();
				//检测新消息
				MessageManager.getInstance().fetchNewMsgCount();
				//恢复中断的下载和缓存情况
				WavPathStore.getInstance().restorePaths();
				//删除没有关联的录音文件
				deleteErrorRecordFiles();
				migrateOldRecords();
				uploadClientInfo();
				syncPushInfoIfNeeded();//判断是否需要重新上传推送信息
				handleLogoutResult();

				//获取服务端配置
				ServerConfigManager.getInstance().fetchConfig();
				Logger.getInstance().debugLog("进入后台服务了。。。。");
				updateRemoveAdState();
				
				(new AccountApi()).reset();
				
				AccountSessionManager accountManager = AccountSessionManager.getInstance();
				// Unlike the foreground service, the account state is checked here without first
				// checking the login status.
				int isAccountValid = accountManager.checkAccountState();
				accountManager.checkUserAgreement();//检测用户协议是否有更新
				
				new SongRemoteRepository().refreshPrivinixInfo();//获取K歌信息

				// Stays 0 if the VIP request throws, so a failed request never shows the renewal
				// dialog.
				int vipStatus = 0;
				try{
					vipStatus = (new AccountApi()).getVipStatus();
				}catch (Exception e) {}
				
				Message msg = Message.obtain();
				msg.what = defaultCode;//1
				msg.arg1 = isAccountValid;
				msg.arg2 = vipStatus;
				handler.sendMessage(msg);
			}
		}.start();
		return super.onStartCommand(intent, flags, startId);
	}
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
