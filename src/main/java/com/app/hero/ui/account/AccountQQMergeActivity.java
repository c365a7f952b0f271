/*
 * Lets the user sign in to QQ twice, once for an "android" slot and once for an "iphone" slot, and
 * then asks the server to merge the two accounts. Tapping a slot row sets currentType and starts
 * that slot's login helper. The login listener saves the open ID and session, fetches the profile
 * into mergeListener, and a background requestMerge stores the server's user in the slot chosen by
 * currentType. The iphone path adds one step: the helper looks up the open ID and answers in
 * onResult. The merge button needs both slots filled; submitMerge saves the returned IDs, and
 * every background result comes back as a Message code handled in handleMergeMessage.
 */
package com.app.hero.ui.account;

import app.api.AccountApi;
import app.async.WeakAsyncTask;
import tencent.TencentApi;
import auth.UiError;
import auth.UiListener;
import app.network.ApiEndpoint;
import app.network.UrlConfig;
import app.dialog.ConfirmDialog;
import app.dialog.DialogClickListener;
import app.share.QZoneShare;
import app.share.QqShare;
import app.util.AppUtils;
import app.util.DataCache;
import app.util.MessageHelper;
import app.util.Prefs;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import image.ImageLoader2;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ActivityStack;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.webview.WebViewOfBrowseActivity;

import model.ThirdPartyLoginResult;
import model.UserInfo;

import exception.NetworkException;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountQQMergeActivity extends SwipeBackActivity implements OnClickListener, QqShare.ShareCallback {

	private final int STATE_IDLE = 1;

	private final int STATE_LOADING = 2;

	private final int STATE_FAILED = 3;

	// 1=android, 2=iphone
	private int currentType = 1;

	/**
	 * Open ID from whichever login finished last, shared by both slots; mergeListener and
	 * requestMerge copy it into the profile, and a confirmed merge success resets it to null.
	 */
	private String openId = null;

	/**
	 * Android-slot helper, made anew on each login tap; onActivityResult only forwards a result to
	 * its listener while this is non-null.
	 */
	private QZoneShare qqLoginHelper = null;

	/**
	 * Iphone-slot helper; also made anew per tap, and released in onDestroy if one was made.
	 */
	private QqShare iphoneAuthHelper = null;

	/**
	 * Non-null means the android slot is filled; onClick then ignores taps on the slot row, and
	 * the merge button needs it.
	 */
	private UserInfo androidUserInfo = null;

	private UserInfo iphoneUserInfo = null; 

	/**
	 * Android-slot login result. An "openid" key that is present and non-blank is stored, the
	 * token and expiry are handed to the helper as a session, and loginSso then sends the profile
	 * to mergeListener. A missing or blank open ID ends with an authorization-failure dialog.
	 */
	private UiListener qqLoginListener = new UiListener() {

		@Override
		public void onComplete(Object response) {
			JSONObject object = (JSONObject) response;
			if (object.has("openid")) {
				try {
					openId = object.getString("openid");
				} catch (JSONException e) {
					e.printStackTrace();
				}
                if (openId == null || openId.trim().length() <= 0) {
                	MessageHelper.showWarningDialog(AccountQQMergeActivity.this, 
                			AppUtils.getStringRes(R.string.acc_auth_fail));
                	return;
				}
                qqLoginHelper.setSession(openId, 
                		object.optString("access_token"), 
                		object.optString("expires_in"));
                qqLoginHelper.loginSso(AccountQQMergeActivity.this, mergeListener);
			} else {
				MessageHelper.showWarningDialog(AccountQQMergeActivity.this, 
						AppUtils.getStringRes(R.string.acc_auth_fail));
			}
		}
		
		@Override
		public void onError(UiError error) {
			if (error != null) {
				MessageHelper.showWarningDialog(AccountQQMergeActivity.this, error.errorMessage);
			} else {
				MessageHelper.showWarningDialog(AccountQQMergeActivity.this, 
						AppUtils.getStringRes(R.string.acc_auth_fail));
			}
		}
		
		@Override
		public void onCancel() {
			MessageHelper.showWarningDialog(AccountQQMergeActivity.this, AppUtils.getStringRes(R.string.acc_auth_cancel));
		}

		@Override
		public void onWarning(int code) {
		}

	};

	/**
	 * Iphone-slot login result. Unlike the android path, the token and expiry are kept in fields
	 * and the helper is asked for the open ID. That answer arrives in onResult, which builds the
	 * session from these fields.
	 */
	private UiListener iphoneLoginListener = new UiListener() {

		@Override
		public void onComplete(Object response) {
			JSONObject object = (JSONObject) response;
			if (object.has("openid")) {
				try {
					openId = object.getString("openid");
				} catch (JSONException e) {
					e.printStackTrace();
				}
                if (openId == null || openId.trim().length() <= 0) {
                	MessageHelper.showWarningDialog(AccountQQMergeActivity.this, 
                			AppUtils.getStringRes(R.string.acc_auth_fail));
                	return;
				}
                accessToken = object.optString("access_token");
                tokenExpiresIn = object.optString("expires_in");
                // accessToken and tokenExpiresIn must be set before this call, because onResult
                // reads them back when the answer comes in.
                iphoneAuthHelper.requestOpenId(accessToken);
			} else {
				MessageHelper.showWarningDialog(AccountQQMergeActivity.this, 
						AppUtils.getStringRes(R.string.acc_auth_fail));
			}
		}
		
		@Override
		public void onError(UiError error) {
			if (error != null) {
				MessageHelper.showWarningDialog(AccountQQMergeActivity.this, error.errorMessage);
			} else {
				MessageHelper.showWarningDialog(AccountQQMergeActivity.this, 
						AppUtils.getStringRes(R.string.acc_auth_fail));
			}
		}
		
		@Override
		public void onCancel() {
			MessageHelper.showWarningDialog(AccountQQMergeActivity.this, AppUtils.getStringRes(R.string.acc_auth_cancel));
		}

		@Override
		public void onWarning(int code) {
		}

	};
	
	private String accessToken = null;
	
	private String tokenExpiresIn = null;
	
	/**
	 * Profile step, shared by both slots. A negative "ret" is a failure. Gender "男" maps to "0"
	 * and any other value to "1". A missing key is skipped; any exception is caught below and shown
	 * as an authorization failure.
	 */
	private UiListener mergeListener = new UiListener() {

		@Override
		public void onError(UiError error) {
			if (error != null) {
				MessageHelper.showWarningDialog(AccountQQMergeActivity.this, error.errorMessage);
			} else {
				MessageHelper.showWarningDialog(AccountQQMergeActivity.this, 
						AppUtils.getStringRes(R.string.acc_auth_fail));
			}
		}

		@Override
		public void onComplete(Object response) {
			try {
				JSONObject jsonObject = (JSONObject) response;
				// For example, "ret" of -1 stops here, while a "ret" of 0 or no "ret" key at all
				// goes on to build the profile.
				if (jsonObject.has("ret") && jsonObject.getInt("ret") < 0) {
					MessageHelper.showWarningDialog(AccountQQMergeActivity.this, 
							AppUtils.getStringRes(R.string.acc_auth_fail));
					return;
				}
				UserInfo userInfo = new UserInfo();
				// Uses the shared openId field, so the profile is tagged with the open ID from the
				// login that ran last.
				userInfo.setOpenId(openId);
				if (jsonObject.has("nickname")) {
					userInfo.setNickname(jsonObject.getString("nickname"));
				}
				if (jsonObject.has("figureurl_qq_2")) {
					userInfo.setAvatarUrl(jsonObject.getString("figureurl_qq_2"));
				}
				if (jsonObject.has("gender")) {
					userInfo.setGender("男".equals(jsonObject.getString("gender")) ? "0" : "1");
				}
				startMergeRequest(userInfo);
			} catch (Exception e) {
				e.printStackTrace();
				MessageHelper.showWarningDialog(AccountQQMergeActivity.this, AppUtils.getStringRes(R.string.acc_auth_fail));
			}
			
		}

		@Override
		public void onCancel() {
			MessageHelper.showWarningDialog(AccountQQMergeActivity.this, AppUtils.getStringRes(R.string.acc_auth_cancel));
		}

		@Override
		public void onWarning(int code) {
		}

	};
	
	private static void cancelTask(WeakAsyncTask.Builder self) {
        self.cancel();
    }

    /**
     * Shows a progress indicator whose cancel action cancels this builder's task. The activity
     * comes in as a parameter from the task's pre-execute callback.
     */
    private static void attachCancelTask(WeakAsyncTask.Builder self, AccountQQMergeActivity activity) {
        activity.showProgress(() -> {
            AccountQQMergeActivity.cancelTask(self);
        });
    }

    private static Message requestMergeMessage(UserInfo userInfo, AccountQQMergeActivity activity) {
        return activity.requestMerge(userInfo);
    }

    private static void cancelSubmitTask(WeakAsyncTask.Builder self) {
        self.cancel();
    }

    /**
     * Same as attachCancelTask, but used by the merge-submit task.
     */
    private static void attachSubmitTask(WeakAsyncTask.Builder self, AccountQQMergeActivity activity) {
        activity.showProgress(() -> {
            AccountQQMergeActivity.cancelSubmitTask(self);
        });
    }

    private static Message submitMergeMessage(AccountQQMergeActivity activity) {
        return activity.submitMerge();
    }

	/**
	 * Runs in the task's background step. It registers the QQ profile through loginThirdParty and
	 * returns a code: 1 when a user came back and was stored, 2 when the result or its user is
	 * null, and 3 on a network error.
	 */
	private Message requestMerge(UserInfo userInfo) {
		final Message msg = Message.obtain();
		// -1000 matches no case in handleMergeMessage; every normal return overwrites it.
		msg.what = -1000;
		try {
			AccountApi accountApi = new AccountApi();
			ThirdPartyLoginResult apiResult = accountApi.loginThirdParty(
					"1", userInfo.getOpenId(), userInfo.getNickname(), 
					userInfo.getGender(), userInfo.getProvince(), userInfo.getCity(),
					userInfo.getYear(), userInfo.getAvatarUrl(), 
					2, true);
			if (apiResult != null) {
				UserInfo mInfo = apiResult.getUserInfo();
				if (mInfo != null) {
					// The server's user takes the client's open ID, because submitMerge later
					// sends that ID for each slot.
					mInfo.setOpenId(openId);
					// The slot is chosen by currentType as it is when the background work runs,
					// which is normally the value set by the tap that started the login.
					if (currentType == 1) {
						androidUserInfo = mInfo;
					} else {
						iphoneUserInfo = mInfo;
					}
					msg.what = 1;
				} else {
					msg.what = 2;
				}
			} else {
				msg.what = 2;
			}
		} catch (NetworkException e) {
			e.printStackTrace();
			msg.what = 3;
		}
		return msg;
	}
	
	/**
	 * Runs in the background. It sends the open IDs of both slots, so both must be non-null;
	 * onClick checks this before it calls startMergeSubmit. It returns 4 when the reply is
	 * non-blank and has been saved, 5 when the reply is null or blank, and 6 on a network error.
	 */
	private Message submitMerge() {
		final Message msg = Message.obtain();
		msg.what = -1000;
		try {
			AccountApi accountApi = new AccountApi();
			String appMergeIds = accountApi.mergeAppAccount(
					androidUserInfo.getOpenId(), iphoneUserInfo.getOpenId());
			if (appMergeIds != null && appMergeIds.trim().length() > 0) {
				saveMergedIds(appMergeIds);
				msg.what = 4;
			} else {
				msg.what = 5;
			}
		} catch (NetworkException e) {
			e.printStackTrace();
			msg.what = 6;
		}
		return msg;
	}

	/**
	 * A single handler serves both tasks: codes 1 to 3 come from requestMerge and 4 to 6 from
	 * submitMerge. Nothing happens once the activity is destroyed or when the message is null.
	 */
	private void handleMergeMessage(Message msg) {
		if (destroyed) {
			return;
		}
		if (msg == null) {
			return;
		}
		switch (msg.what) {
		case 1: {
			refreshMergeViews();
			break;
		}
		case 2: {
			MessageHelper.showWarningDialog(this, 
					AppUtils.getStringRes(R.string.acc_auth_fail));
			break;
		}
		case 3: {
			MessageHelper.showWarningDialog(this, 
					AppUtils.getStringRes(R.string.net_error));
			break;
		}
		case 4: {
			Prefs.putBoolean("ACCOUT_MERGE_STATE", true);
			showMergeSuccess();
			break;
		}
		case 5: {
			MessageHelper.showWarningDialog(this, 
					AppUtils.getStringRes(R.string.acc_qq_merge_fail));
			break;
		}
		case 6: {
			MessageHelper.showWarningDialog(this, 
					AppUtils.getStringRes(R.string.net_error));
			break;
		}
		}
	}
	
	/**
	 * Redraws only the slot chosen by currentType. A filled slot hides the arrow, shows the
	 * "exist" view, the avatar and the nickname. An empty slot restores the arrow, the default
	 * image and the prompt text. To redraw both slots, a caller sets currentType to each value in
	 * turn.
	 */
	private void refreshMergeViews() {
		if (currentType == 1) {
			ImageView ivImage = (ImageView) findViewById(R.id.ivAndroid);
			TextView tvName = (TextView) findViewById(R.id.tvAndroid);
			if (androidUserInfo != null) {
				findViewById(R.id.arrAndroid).setVisibility(View.GONE);
				findViewById(R.id.existAndroid).setVisibility(View.VISIBLE);
				
				loadAvatar(ivImage, androidUserInfo.getAvatarUrl(), androidUserInfo.getOpenId(), R.drawable.qq_merge_android);
				tvName.setText(androidUserInfo.getNickname());
			} else {
				findViewById(R.id.arrAndroid).setVisibility(View.VISIBLE);
				findViewById(R.id.existAndroid).setVisibility(View.GONE);
				ivImage.setImageResource(R.drawable.qq_merge_android);
	            tvName.setText(R.string.acc_qq_android_merge);
			}
		} else {
			ImageView ivImage = (ImageView) findViewById(R.id.iviPhone);
			TextView tvName = (TextView) findViewById(R.id.tviPhone);
			if (iphoneUserInfo != null) {
				findViewById(R.id.arriPhone).setVisibility(View.GONE);
				findViewById(R.id.existiPhone).setVisibility(View.VISIBLE);
				
				loadAvatar(ivImage, iphoneUserInfo.getAvatarUrl(), iphoneUserInfo.getOpenId(), R.drawable.qq_merge_iphone);
				tvName.setText(iphoneUserInfo.getNickname());
			} else {
				findViewById(R.id.arriPhone).setVisibility(View.VISIBLE);
				findViewById(R.id.existiPhone).setVisibility(View.GONE);
				ivImage.setImageResource(R.drawable.qq_merge_iphone);
	            tvName.setText(R.string.acc_qq_iphone_merge);
			}
		}
	}
	
	/**
	 * The local cache path is worked out from the URL alone; defImageId is passed on with it to
	 * the image loader.
	 */
	private void loadAvatar(ImageView imageView, String url, String localKey, int defImageId) {
		String localPath = DataCache.ImageUrlBuilder.getImagePathByUrl(url);
		ImageLoader2.displayImage(imageView, 
				url, 
				localPath, 
				defImageId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_qq_merge_layout);
		bindClickListeners();
		initTitleBar();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy so the layout under rootLayout is unbound last.
		AppUtils.unbindLayout(findViewById(R.id.rootLayout));
		if (iphoneAuthHelper != null) {
			iphoneAuthHelper.release();
		}
	}

	private void initTitleBar() {
		TextView titleTV = (TextView) findViewById(R.id.titleTV);
		titleTV.setText(R.string.acc_qq_merge_tip0);
		View leftLayout = findViewById(R.id.topLeftLayout);
		leftLayout.setVisibility(View.VISIBLE);
		leftLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		View rightLayout = findViewById(R.id.topRightLayout);
		rightLayout.setVisibility(View.VISIBLE);
		rightLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AccountQQMergeActivity.this, 
						AccountQQMergeRecordActivity.class);
				startActivity(intent);
			}
		});
        TextView tvRightTitle = (TextView) findViewById(R.id.topRightTV);
        tvRightTitle.setVisibility(View.VISIBLE);
        tvRightTitle.setText(R.string.acc_qq_merge_record);
	}

	/**
	 * Every clickable view on the screen is routed to this activity's onClick, which tells them
	 * apart by view ID.
	 */
	private void bindClickListeners() {
		View rlAndroid = findViewById(R.id.rlAndroid);
		View rliPhone = findViewById(R.id.rliPhone);
		View btnMerge = findViewById(R.id.btnMerge);
		View tvAndroid = findViewById(R.id.existAndroid);
		View tviPhone = findViewById(R.id.existiPhone);
        View layout_fankui = findViewById(R.id.feedbck_layout);
		rlAndroid.setOnClickListener(this);
		rliPhone.setOnClickListener(this);
		tvAndroid.setOnClickListener(this);
		tviPhone.setOnClickListener(this);
		btnMerge.setOnClickListener(this);
        layout_fankui.setOnClickListener(this);
	}

	/**
	 * Second stage of the iphone path, called back by the helper that loginIphone set up. A
	 * non-blank open ID is paired with the token fields that iphoneLoginListener saved, and
	 * loginSso sends the profile to mergeListener, the same as on the android path.
	 */
	@Override
	public void onResult(String openid) {
		if (openid != null && openid.trim().length() > 0) {
			iphoneAuthHelper.setSession(openid, accessToken, tokenExpiresIn);
			iphoneAuthHelper.loginSso(AccountQQMergeActivity.this, mergeListener);
		} else {
			MessageHelper.showWarningDialog(AccountQQMergeActivity.this, 
					AppUtils.getStringRes(R.string.acc_auth_fail));
		}
	}
	
	/**
	 * Runs requestMerge off the UI thread with a cancelable progress indicator. The result is
	 * handled only if the activity is neither finishing nor destroyed; otherwise both the progress
	 * dismissal and the handler are skipped.
	 */
	private void startMergeRequest(UserInfo userInfo) {
        WeakAsyncTask.Builder<AccountQQMergeActivity, Message> builder = WeakAsyncTask.Companion.runAsync(this);
        builder.onPreExecute(activity -> {
            AccountQQMergeActivity.attachCancelTask(builder, activity);
        }).doInBackground(activity -> {
            return AccountQQMergeActivity.requestMergeMessage(userInfo, activity);
        }).onPostExecute((activity, result) -> {
            if (!activity.isFinishing() && !activity.destroyed ) {
                activity.dismissProgress();
                activity.handleMergeMessage(result);
            }
        }).execute();
	}
	
	/**
	 * Same shape as startMergeRequest, but runs submitMerge. The codes it returns (4 to 6) go to
	 * the same handler.
	 */
	private void startMergeSubmit() {
        WeakAsyncTask.Builder<AccountQQMergeActivity, Message> builder = WeakAsyncTask.Companion.runAsync(this);
        builder.onPreExecute(activity -> {
            AccountQQMergeActivity.attachSubmitTask(builder, activity);
        }).doInBackground(activity -> {
            return AccountQQMergeActivity.submitMergeMessage(activity);
        }).onPostExecute((activity, result) -> {
            if (!activity.isFinishing() && !activity.destroyed ) {
                activity.dismissProgress();
                activity.handleMergeMessage(result);
            }
        }).execute();
	}
	
	private void loginAndroid() {
		// A new helper replaces any earlier one, so a result from an older login is forwarded to
		// the listener of the latest helper.
		qqLoginHelper = new QZoneShare();
		qqLoginHelper.login(this, qqLoginListener);
	}
	
	private void loginIphone() {
		iphoneAuthHelper = new QqShare();
		// Registering this activity is what sends the helper's open-ID answer to onResult.
		iphoneAuthHelper.listener = this;
		iphoneAuthHelper.login(this, iphoneLoginListener);
	}
	
	/**
	 * Puts the new IDs in front of any stored list. For example, stored "a,b" and new "c" gives
	 * "c,a,b"; when nothing is stored or the stored value is blank, it stores just "c". The record
	 * screen reads this key.
	 */
	private void saveMergedIds(String ids) {
		String oldKey = Prefs.getString("KURO_OK_APP_MERGE_IDS", null);
		String outKey = null;
		if (oldKey != null && oldKey.trim().length() > 0) {
			outKey = ids + "," + oldKey;
		} else {
			outKey = ids; 
		}
		Prefs.putString("KURO_OK_APP_MERGE_IDS", outKey);
	}
	
	/**
	 * Once the dialog is confirmed, openId and both slots are cleared, and each slot is redrawn by
	 * setting currentType before refreshMergeViews. currentType ends at 2.
	 */
	private void showMergeSuccess() {
		ConfirmDialog dialog = new ConfirmDialog(this, 
				new DialogClickListener() {
			@Override
			public void onClick(int id) {
				openId = null;
				currentType = 1;
				androidUserInfo = null;
				refreshMergeViews();
				currentType = 2;
				iphoneUserInfo = null;
				refreshMergeViews();
			}
		});
		dialog.setTitle(getResources().getString(R.string.dia_warm_prompt));
		dialog.setMessage(AppUtils.getStringRes(R.string.acc_qq_merge_succ));
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// request code of the QQ login screen
		if (requestCode == 11101) {
			// Exceptions from result handling are swallowed. Neither helper is ever set back to
			// null, so currentType picks which listener receives the result.
			try {
				// With both helpers set, only currentType decides which listener is used: 2 goes
				// to the iphone one and 1 to the android one.
				if(currentType == 2 && iphoneAuthHelper!=null){
					TencentApi.onActivityResultData(requestCode, resultCode, data, iphoneLoginListener);
				}
                else if(currentType == 1 && qqLoginHelper != null)
					TencentApi.onActivityResultData(requestCode, resultCode, data, qqLoginListener);
			} catch (Exception e) {
			}
		}
	}



	/**
	 * A tap on a filled slot row does nothing, while a tap on its "exist" view clears that slot.
	 * Merge checks the android slot first, so with both empty only the android tip is shown.
	 * Feedback opens the web view unless a WebViewOfBrowseActivity is already on top of the
	 * activity stack.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rlAndroid) {
			if (androidUserInfo != null) {
				return;
			}
			currentType = 1;
			loginAndroid();
		} else if (v.getId() == R.id.rliPhone) {
			if (iphoneUserInfo != null) {
				return;
			}
			currentType = 2;
			loginIphone();
		} else if (v.getId() == R.id.existAndroid) {
			androidUserInfo = null;
	    	currentType = 1;
	    	refreshMergeViews();
		} else if (v.getId() == R.id.existiPhone) {
			iphoneUserInfo = null;
	    	currentType = 2;
	    	refreshMergeViews();
		} else if (v.getId() == R.id.btnMerge) {
			if (androidUserInfo == null) {
				MessageHelper.showWarningDialog(AccountQQMergeActivity.this, 
						AppUtils.getStringRes(R.string.acc_qq_android_merge_tip));
				return;
			}
			if (iphoneUserInfo == null) {
				MessageHelper.showWarningDialog(AccountQQMergeActivity.this, 
						AppUtils.getStringRes(R.string.acc_qq_iphone_merge_tip));
				return;
			}
			startMergeSubmit();
		} else if (v.getId() == R.id.feedbck_layout) {
            if(ActivityStack.getInstance().getTopActivity().getClass() != WebViewOfBrowseActivity.class)
                WebViewOfBrowseActivity.openWebView(AccountQQMergeActivity.this, UrlConfig.getUrlForPath(ApiEndpoint.FEED_BACK_HTTP), 0);
        }
	}
}
