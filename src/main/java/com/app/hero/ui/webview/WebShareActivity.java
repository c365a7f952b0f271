/*
 * Builds a share image and hands it to ShareManager. onCreate reads shareType, dataType and a
 * ByteUtil-decoded content string, fills the layout and dispatches: shareType 1 or 2 takes the
 * WeChat path, 3 the QQ path, and 4 stops without further action. With dataType 0 the user's
 * profile is fetched, the avatar is downloaded and the share layout is captured as a bitmap; with
 * dataType 1, content names a picture to download instead. The bitmap is saved on a WeakAsyncTask
 * and the share is requested. onShareResult or finishWithError then records the outcome in Prefs
 * or in the activity result before finishing.
 */
package com.app.hero.ui.webview;

import app.util.AppUtils;
import app.util.BitmapLoader;
import app.util.ByteUtil;
import app.util.DataCache;
import app.util.MessageHelper;
import app.util.Prefs;
import app.util.StorageUtil;

import app.api.AccountApi;
import app.chorus.download.ShareManager;
import app.qrcode.QrCodeBitmap;
import app.share.QqShare;

import tencent.TencentApi;
import auth.UiError;
import auth.UiListener;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.BaseActivity;
import com.app.hero.ui.context.HeroApplication;

import poster.ImageSaveCallback;

import kotlin.Unit;

import model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import app.async.WeakAsyncTask;

public class WebShareActivity extends BaseActivity implements ImageSaveCallback{

	private final int msgWhatSuccess = 1;
	private final int msgWhatFail = 2;
	private String shareType = null;
	private String dataType = null;
	private String content = null;
	private String weChatAppId = null;
	private String weChatCode = null;
	private RelativeLayout shareImgLayout = null;
	private LinearLayout songNumLayout = null;
	private TextView songNumView = null;
	private ImageView userIconView = null;
	private TextView nicknameView = null;
	private ImageView qrCodeView = null;
	private ImageView picView = null;
	private Bitmap shareBitmap = null;
	private ShareManager shareManager = null;

	private QqShare qqShare = null;
	private String openId = null;

	/**
	 * Handles the QQ profile reply requested from loginListener. Every failure path ends the
	 * activity through finishWithError.
	 */
	private UiListener userInfoListener = new UiListener() {
		@Override
		public void onCancel() {
			finishWithError(AppUtils.getStringRes(R.string.acc_auth_cancel));
		}

		@Override
		public void onComplete(Object response) {
			try {
				JSONObject jsonObj = (JSONObject) response;
				// A negative ret counts as failure; a reply with no ret at all counts as success.
				if (jsonObj.has("ret") && jsonObj.getInt("ret") < 0) {
					finishWithError(AppUtils.getStringRes(R.string.acc_auth_fail));
					return;
				}
				UserInfo userInfo = new UserInfo();
				userInfo.setOpenId(openId);
				String nickName;
				if (jsonObj.has("nickname")) {
					nickName = jsonObj.getString("nickname");
					userInfo.setNickname(nickName);
				}
				String picUrl;
				if (jsonObj.has("figureurl_qq_2") || jsonObj.has("figureurl")) {
					// Prefers figureurl_qq_2 and falls back to figureurl when only that key is
					// present.
					picUrl = jsonObj.optString("figureurl_qq_2", jsonObj.optString("figureurl"));
					userInfo.setAvatarUrl(picUrl);
				}
				if (jsonObj.has("gender")) {
					String sex = jsonObj.getString("gender");
					// Only the exact value 男 maps to 0; any other gender string, for example 女,
					// maps to 1.
					sex = "男".equals(sex) ? "0" : "1";
					userInfo.setGender(sex);
				}
				showUserInfo(userInfo);
			} catch (Exception e) {
				finishWithError(AppUtils.getStringRes(R.string.acc_auth_fail));
			}
		}

		@Override
		public void onError(UiError e) {
			if (e != null) {
				finishWithError(e.errorMessage);
			} else {
				finishWithError(AppUtils.getStringRes(R.string.acc_auth_fail));
			}
		}

		@Override
		public void onWarning(int resultCode) {

		}
	};

	/**
	 * First step of QQ sign-in: stores the session from the login reply, then asks for the profile
	 * with userInfoListener.
	 */
	UiListener loginListener = new UiListener() {
		@Override
		public void onCancel() {
			finishWithError(AppUtils.getStringRes(R.string.acc_auth_cancel));
		}

		@Override
		public void onComplete(Object obj) {
			JSONObject response = (JSONObject) obj;
			if (response.has("openid")) {
				try {
					openId = response.getString("openid");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// A missing or whitespace-only openid fails. optString supplies empty strings when
				// access_token or expires_in are absent.
				if (openId != null && openId.trim().length() > 0) {
					qqShare.setSession(openId, response.optString("access_token"), response.optString("expires_in"));	
					//获取openId获取用户信息
					qqShare.loginSso(WebShareActivity.this, userInfoListener);
				} else {
					finishWithError(AppUtils.getStringRes(R.string.acc_auth_fail));
				}
			} else {
				finishWithError(AppUtils.getStringRes(R.string.acc_auth_fail));
			}
		}

		@Override
		public void onError(UiError e) {
			if (e != null) {
				finishWithError(e.errorMessage);
			} else {
				finishWithError(AppUtils.getStringRes(R.string.acc_auth_fail));
			}
		}

		@Override
		public void onWarning(int resultCode) {

		}
	};

	/**
	 * Runs as the async step. what 1 carries the UserInfo when its code is 0; what 2 carries the
	 * server message, or no object when the call returned null or threw.
	 */
	private Message buildUserInfoMessage(String openId, String accessToken) {
		Message msg = Message.obtain();
		AccountApi userApi = new AccountApi();
		try {
			UserInfo userInfo = userApi.getWechatUserInfo(openId, accessToken);
			if(userInfo != null){
				if(userInfo.code == 0) {
					msg.obj = userInfo;
					msg.what = 1;
				}else{
					msg.obj = userInfo.message;
					msg.what = 2;
				}
			}else{
				msg.what = 2;
			}
		} catch (Exception e) {
			msg.what = 2;
		}
		return msg;
	}

	private void queryUserInfo(String openId, String accessToken) {
		WeakAsyncTask.Companion.<WebShareActivity, Message>with(this).withAsyncExec(activity -> activity.buildUserInfoMessage(openId, accessToken))
				.withCallback(WebShareActivity::onUserInfoResult).start();
	}

	private static void onUserInfoResult(WebShareActivity activity, Message msg) {
		// Skips handling when the activity finished or was destroyed during the request.
		if (! activity.isFinishing() && ! activity.destroyed) {
			activity.handleUserInfoMessage(msg);
		}
	}

	private void handleUserInfoMessage(Message msg) {
		if (msg == null) {
			return;
		}
		if (msg.what == 1) {
			UserInfo userInfo = (UserInfo) msg.obj;
			showUserInfo(userInfo);
		} else if (msg.what == 2) {
			finishWithError("用户信息获取失败！");
		}
	}

	/**
	 * shareType 4 returns without starting any load, so the screen stays open and no share is
	 * requested.
	 */
	private void startShare() {
		if ("1".equals(shareType) || "2".equals(shareType)) {
			weChatAppId = this.getIntent().getStringExtra("weChatAppId");
			weChatCode = this.getIntent().getStringExtra("weChatCode");
			startAuth();
			return;
		}
		if ("3".equals(shareType)) {
			startWebShare();
			return;
		}
		if ("4".equals(shareType)) {

			return;
		}
		finishWithError("分享失败");
	}
	
	private void startAuth() {
		// The WeChat app id and code extras are passed here as the openId and accessToken
		// arguments.
		if ("0".equals(dataType)) {
			queryUserInfo(weChatAppId, weChatCode);
			return;
		}
		if ("1".equals(dataType)) {
			if (content != null) {
				loadSongShare(content);
			} else {
				finishWithError("分享失败");
			}
			return;
		}
		finishWithError("分享失败");
	}
	
	private void startWebShare() {
		if ("0".equals(dataType)) {
			startQqAuth();
			return;	
		}
		if ("1".equals(dataType)) {
			if (content != null) {
				loadSongShare(content);	
			} else {
				finishWithError("分享失败");
			}
			return;	
		}
		finishWithError("分享失败");
	}
	
	private void showUserInfo(UserInfo userInfo) {
		nicknameView.setText(userInfo.getNickname());
		loadPicShare(userInfo.getAvatarUrl());
	}
	
	private void bindViews() {
		shareImgLayout = (RelativeLayout) findViewById(R.id.share_img_layout);
		picView = (ImageView) findViewById(R.id.web_share_pic_iv);
		
		songNumLayout = (LinearLayout) findViewById(R.id.web_share_song_num_layout);
		songNumView = (TextView) findViewById(R.id.web_share_song_num_tv);
		
		userIconView = (ImageView) findViewById(R.id.web_share_user_icon_iv);
		nicknameView = (TextView) findViewById(R.id.web_share_user_nickname_tv);

		qrCodeView = (ImageView) findViewById(R.id.web_share_qrcode_iv);

		// Example: 1|12|a|b|link splits into five parts, shows the count layout with 12 and a QR
		// code for link, while 0|12|a|b|link hides the count. String.split drops trailing empty
		// parts, so 1||| yields one part and nothing here is set.
		if ("0".equals(dataType) && content != null) {
			String[] datas = content.split("\\|");
			if (datas != null && datas.length == 5) {
				String isShowNum = datas[0];
				if ("0".equals(isShowNum)) {
					picView.setImageResource(R.drawable.web_img_share_icon_bg1);
					songNumLayout.setVisibility(View.GONE);
				} else {
					picView.setImageResource(R.drawable.web_img_share_icon_bg);
					songNumLayout.setVisibility(View.VISIBLE);
					String songNum = datas[1];
					if (songNum != null) {
						songNumView.setText(songNum);
					}				
				}
				
				String qrCodeText = datas[4];
				if (qrCodeText != null) {
					try {
						// QR creation failures are swallowed, leaving the QR view unchanged.
						int qrcodeSize = AppUtils.getDimenPixels(R.dimen.web_share_qrcode_size);
						Bitmap qrCodeBitmap = QrCodeBitmap.createQrBitmap(qrCodeText, qrcodeSize);
						qrCodeView.setImageBitmap(qrCodeBitmap);	
					} catch (Exception e) {
					}
				}
			}
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去除系统分享界面切入动画
		this.overridePendingTransition(0, 0);
		setContentView(R.layout.web_share_activity_layout);
		Intent intent = this.getIntent();
		shareType = intent.getStringExtra("shareType");
		dataType = intent.getStringExtra("dataType");
		String content = intent.getStringExtra("content");
		// The decoded text is what bindViews splits and what loadSongShare downloads.
		if(content !=null) {
			content= ByteUtil.decode(content);
		}
		this.content = content;
		// bindViews must run before startShare, because the share paths later write into the views
		// it binds.
		bindViews();
		startShare();
	}

	/**
	 * A successful download is decoded into shareBitmap and saved; a failed one ends the share.
	 * The null return satisfies the Kotlin Unit callback type.
	 */
	private Unit onSongPicReady(String url, String filePath, Boolean success) {
		if (success) {
			shareBitmap = BitmapFactory.decodeFile(filePath);
			saveShareImageAsync();
		} else {
			finishWithError("分享失败");
		}
		return null;
	}
	
	private void loadSongShare(String jsonData) {
		DataCache dataCache = DataCache.instance;
		// The content string serves both as the download source and as the key for its local cache
		// path.
		String picUrl = dataCache.getLocalPath(jsonData);
		dataCache.download(jsonData, picUrl, this::onSongPicReady);
	}

	private Unit onSharePicReady(String url, String filePath, Boolean success) {
		if (success) {
			Bitmap picBitmap = BitmapFactory.decodeFile(filePath);
			userIconView.setImageBitmap(picBitmap);
			
			// The avatar is set first, so the captured drawing cache includes it together with the
			// nickname set in showUserInfo.
			shareImgLayout.buildDrawingCache();
			shareBitmap = Bitmap.createBitmap(shareImgLayout.getDrawingCache());
			shareImgLayout.destroyDrawingCache();
			saveShareImageAsync();
		} else {
			finishWithError("分享失败");
		}
		return null;
	}

	private void loadPicShare(String picUrl) {
		DataCache dataCache = DataCache.instance;
		String outputFile = dataCache.getLocalPath(picUrl);
		dataCache.download(picUrl, outputFile, this::onSharePicReady);
	}
	
	private void startQqAuth() {
		qqShare = new QqShare();
		qqShare.login(this, loginListener);
	}

	private Void saveShareImage(WebShareActivity activity) {
		DataCache dataCache = DataCache.instance;
		StorageUtil.ContextProvider contextProvider = StorageUtil.provider;
		// Any earlier share image is deleted before shareBitmap is written to the same path.
		if (dataCache.fileExists(contextProvider.getShareImagePath())) {
			dataCache.deleteFile(contextProvider.getShareImagePath());
		}
		BitmapLoader.saveBitmap(dataCache.getFile(contextProvider.getShareImagePath()), shareBitmap);
		return null;
	}

	private void showShareDialog(WebShareActivity activity, Void v) {
		if (! activity.isFinishing() && ! activity.destroyed) {
			if (activity.shareManager == null) {
				// Created once and registered with this activity as its ImageSaveCallback, so the
				// save outcome comes back through onShareResult.
				activity.shareManager = new ShareManager(this);
				activity.shareManager.setImageSaveCallback(this);
			}
			// Each shareType maps to its own pair of arguments for requestShare; any other value
			// ends with an error.
			if ("1".equals(shareType)) {
				activity.shareManager.requestShare(4, 7);
			} else if ("2".equals(shareType)) {
				activity.shareManager.requestShare(5, 8);
			} else if ("3".equals(shareType)) {
				activity.shareManager.requestShare(2, 6);
			} else if ("4".equals(shareType)) {
				activity.shareManager.requestShare(0, 2);
			} else {
				activity.finishWithError("分享失败");
			}
		}
	}

	private void saveShareImageAsync() {
		WebShareActivity activity = this;
		WeakAsyncTask.Companion.<WebShareActivity, Void>with(this).withAsyncExec(WebShareActivity.this::saveShareImage)
				.withCallback(activity::showShareDialog)
				.start();
	}

	@Override
	public void onShareResult(boolean saved) {
		if (saved) {
			if ("1".equals(shareType) || "2".equals(shareType)) {
				// The WeChat paths report through the web_share_result preference, 1|0 here and
				// 0|0 in finishWithError. The QQ path returns state 1 in the activity result.
				Prefs.putString("web_share_result", "1|0");
			}else if("3".equals(shareType)){
				Intent intent = new Intent();  
				intent.putExtra("state","1");//分享结果
				intent.putExtra("shareType","1");//分享类型
				this.setResult(-1,intent);  
			}
			finish();
		} else {
			finishWithError("分享失败");
		}
	}
	
	private void finishWithError(String errorMsg) {
		// After the first call, finish() makes isFinishing true, so later failures from other
		// callbacks show no second toast.
		if (! destroyed && ! isFinishing()) {
			MessageHelper.showFailToast(errorMsg);
			if ("1".equals(shareType) || "2".equals(shareType)) {
				Prefs.putString("web_share_result", "0|0");
			} else if ("3".equals(shareType)) {
				Intent intent = new Intent();
				intent.putExtra("state","0");//分享结果
				intent.putExtra("shareType","1");//分享类型
				// -1 is RESULT_OK in both outcomes; the state extra, 0 or 1, carries success or
				// failure.
				this.setResult(-1,intent);
			}
			finish();			
		}
	}
	
	@Override
	protected void attachBaseContext(Context base) {
		// Context and resources both go through HeroApplication's default-font-scale helpers, so
		// the two stay consistent.
		Context context = HeroApplication.withDefaultFontScale(base);

		super.attachBaseContext(context);
	}

	@Override
	public Resources getResources() {
		return HeroApplication.resourcesWithDefaultFontScale(this, super.getResources());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, 
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only this request code is passed to TencentApi, together with loginListener. Exceptions
		// thrown there are ignored.
		if (requestCode == 11101) {
			try {
				TencentApi.onActivityResultData(requestCode, resultCode, data, loginListener);
			} catch (Exception e) {
			}
		}
	}
}
