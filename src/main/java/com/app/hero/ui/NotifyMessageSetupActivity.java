/*
 * Shows and edits notification preferences on one settings screen. The six server-backed switches
 * (present, message, comment, kroom, star song, zan) go through runToggle. Its async step flips a
 * copy of the held PrivacyConfig, sends that copy with ChatManager.setPush, and flips the held
 * settings only when the call succeeds. The result code then drives handleSaveResult, which
 * repaints the switches and stores the settings locally. Sound, vibrate, waiting-sing and
 * auto-start are kept only in Prefs and change directly in onClick, while onResume re-reads
 * whether push is enabled.
 */
package com.app.hero.ui;

import app.api.ChatManager;
import app.async.WeakAsyncTask;
import app.chorus.download.UserSession;
import app.dialog.ActionMenu;
import app.util.AppUtils;
import app.util.DialogManager;
import app.util.MessageHelper;
import app.util.Prefs;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hero.ui.context.SwipeBackActivity;

import java.util.ArrayList;

import menu.MenuItem;

import model.PrivacyConfig;

import exception.DataException;
import exception.NetworkException;

import app.callback.TaskCallback;

/**
 * 消息提醒
 */
public class NotifyMessageSetupActivity extends SwipeBackActivity implements View.OnClickListener {
	
	private final int viewTypeOne = 1;
	private final int viewTypeTwo = 2;
	private final int viewTypeThree = 3;
	/**
	 * Item keys passed from onClick through runToggle into toggleItem to pick which switch to
	 * flip; the six values must stay distinct or two switches would flip together.
	 */
	private final int presentItemId = 1;
	private final int msgItemId = 2;
	private final int commentItemId = 3;
	private final int kroomItemId = 4;
	private final int starSongItemId = 5;
	private final int zanItemId = 6;
	/**
	 * Held notification config; changed only after the server accepts a change, and reloaded from
	 * AppUtils wherever it is found null.
	 */
	private PrivacyConfig settings = null;			//提醒设置
	/**
	 * Created lazily in buildSaveMessage on the first save.
	 */
	private ChatManager settingsService = null;
	private ImageView presentBtn = null;
	private TextView autoLaunchStateTxt = null;
	private ImageView msgBtn = null;
	private ImageView zanBtn = null;
	private ImageView commentBtn = null;
	private ImageView starSongBtn = null;
	private ImageView kroomBtn = null;
	private ImageView soundBtn = null;
	private ImageView vibrateBtn = null;
	private ImageView kroomWaitingSingBtn = null;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notify_msg_layout);
		// Loaded before initViews so that its call to refreshSwitches paints each switch from
		// these values.
		settings = AppUtils.loadNotificationSettings();
		
		initTitleBar();
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppUtils.unbindLayout(findViewById(R.id.rootLayout));
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Re-read on every resume, because the push permission can change in the system screen
		// that openNotificationSettings opens.
		refreshPushSwitch();
	}
	
	/**
	 * 刷新推送开关状态
	 */
	private void refreshPushSwitch() {
		TextView pushSwitchStateTxt = (TextView) findViewById(R.id.pushSwitchStateTxt);
		// Enabled shows "已开启" in dark gray; disabled shows "已关闭" in red to draw attention.
		if (DialogManager.isPushEnabled()) {
			pushSwitchStateTxt.setText("已开启");
			pushSwitchStateTxt.setTextColor(Color.DKGRAY);
		} else {
			pushSwitchStateTxt.setText("已关闭");
			pushSwitchStateTxt.setTextColor(Color.RED);
		}
		
		RelativeLayout pushSwitchLayout = (RelativeLayout) findViewById(R.id.pushSwitchLayout);
		// A view holds a single click listener, so setting it again on each resume replaces the
		// previous one.
		pushSwitchLayout.setOnClickListener((v) -> openNotificationSettings(v));
	}

	/**
	 * init title bar
	 */
	private void initTitleBar() {
		TextView titleTxt = (TextView) findViewById(R.id.titleTV);;
		titleTxt.setText(R.string.notify_msg_set);
		
		View imageViewLeft = findViewById(R.id.topLeftLayout);
		imageViewLeft.setVisibility(View.VISIBLE);
		imageViewLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
	}
	
	/**
	 * Picks the system screen by API level: 8.0 and up open this app's notification settings using
	 * the package extra, 5.0 to 7.1 use the same action with the app_package and app_uid extras,
	 * and older versions fall back to this package's app details page.
	 */
	private void openNotificationSettings(View v) {
		Intent intent = new Intent();
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
	        //android 8.0引导
	        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
	        intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
	    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	        //android 5.0-7.1
	        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
	        intent.putExtra("app_package",getPackageName());
	        intent.putExtra("app_uid",getApplicationInfo().uid);
	    } else {
	        //其他
	        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
	        intent.setData(Uri.fromParts("package", getPackageName(), null));
	    }
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    startActivity(intent); 
	}
	
	/**
	 * index is the MenuItem id chosen in the auto-start menu: 0 stores true and shows "允许", 1
	 * stores false and shows "不允许", and any other value changes nothing.
	 */
	private void setAutoLaunch(int index) {
		
		if (index == 0) {
			Prefs.setBoolean("KURO_OK_IS_ALLOW_AUTO_START", true);
			autoLaunchStateTxt.setText("允许");
		} else if (index == 1) {
			Prefs.setBoolean("KURO_OK_IS_ALLOW_AUTO_START", false);
			autoLaunchStateTxt.setText("不允许");
		}
	}
	
	/**
	 * 更改设置
	 * @param toggleViewId		要变更的设置项
	 */
	private void runToggle(final int toggleViewId) {
		final WeakAsyncTask.Builder<NotifyMessageSetupActivity, Message> asyncBuilder = WeakAsyncTask.Companion.builder(this);
		asyncBuilder.withPreExecute((TaskCallback<NotifyMessageSetupActivity>) (notifyMessageSetupActivity) -> notifyMessageSetupActivity.showProgress(() -> asyncBuilder.execute()))
				.withAsyncExec(notifyMessageSetupActivity -> notifyMessageSetupActivity.buildSaveMessage(toggleViewId))
				.withCallback((notifyMessageSetupActivity, message) -> {
					// The result is applied only while the activity is neither finishing nor
					// destroyed, so a late reply does not touch a closed screen's views.
					if (!notifyMessageSetupActivity.isFinishing() && !notifyMessageSetupActivity.destroyed) {
						notifyMessageSetupActivity.dismissProgress();

						notifyMessageSetupActivity.handleSaveResult(message);
					}
				}).start();
	}

	/**
	 * Returns a Message whose what code tells handleSaveResult what happened: 2 accepted, 1
	 * refused or data error, 3 network error. Example: msgSwitch is 1 and the server accepts, so
	 * the copy sent has msgSwitch 0, this.settings is flipped to 0 as well, and what is 2. If
	 * setPush returns false, settings stays at 1 and what is 1.
	 */
	private Message buildSaveMessage(int toggleViewId) {
		Message ret = Message.obtain();
		ret.what = -1000;

		if (this.settingsService == null) {
			this.settingsService = new ChatManager();
		}
		if (this.settings == null) {
			this.settings = AppUtils.loadNotificationSettings();
		}

		try {
			UserSession session = UserSession.current();
			// A copy is flipped and sent, so the held settings keep their old value whenever the
			// server refuses or an exception is thrown.
			if(settingsService.setPush(session.getUserId(), toggleItem(toggleViewId, settings.copy()))) {
				// Applying the same flip to the held object makes it match what the server
				// accepted.
				this.settings = toggleItem(toggleViewId, this.settings);
				ret.what = 2;
			} else {
				ret.what = 1;
			}
		} catch (NetworkException e) {
			e.printStackTrace();
			ret.what = 3;
		} catch (DataException e) {
			e.printStackTrace();
			ret.what = 1;
		}

		return ret;
	}

	/**
	 * Flips one switch in place and returns the same object: 1 becomes 0, and any other value, 0
	 * included, becomes 1. A null model, or an id outside 1 to 6, comes back unchanged.
	 */
	private PrivacyConfig toggleItem(int toggleViewId, PrivacyConfig model) {
		if (model != null) {
			if (toggleViewId == msgItemId) {
				if (model.getMsgSwitch() == 1) {
					model.setMsgSwitch(0);
				} else {
					model.setMsgSwitch(1);
				}
			} else if (toggleViewId == presentItemId) {
				if (model.getPresentSwitch() == 1) {
					model.setPresentSwitch(0);
				} else {
					model.setPresentSwitch(1);
				}
			} else if (toggleViewId == commentItemId) {
				if (model.getCommentSwitch() == 1) {
					model.setCommentSwitch(0);
				} else {
					model.setCommentSwitch(1);
				}
			} else if (toggleViewId == kroomItemId) {
				if (model.getKroomSwitch() == 1) {
					model.setKroomSwitch(0);
				} else {
					model.setKroomSwitch(1);
				}
			} else if (toggleViewId == starSongItemId) {
				if (model.getStarSongSwitch() == 1) {
					model.setStarSongSwitch(0);
				} else {
					model.setStarSongSwitch(1);
				}
			} else if (toggleViewId == zanItemId) {
				if (model.getZanSwitch() == 1) {
					model.setZanSwitch(0);
				} else {
					model.setZanSwitch(1);
				}
			}
		}
		return model;
	}
	
	private void handleSaveResult(Message msg) {
		if (msg == null) {
			return;
		}
		
		if (this.destroyed) {
			return;
		}
		
		// Code 2 repaints the switches and then persists the accepted settings. Codes 1 and 3 show
		// different failure toasts, and any other code is ignored.
		switch (msg.what) {
		case 1:
			MessageHelper.showFailToast(getResources().getString(R.string.notify_msg_set_fail));
			break;
		case 2:
			refreshSwitches();
			AppUtils.saveNotificationSettings(this.settings);
			break;
		case 3:
			MessageHelper.showFailToast(getResources().getString(R.string.get_data_fail));
			break;
		}
	}
	
	/**
	 * 刷新开关状态
	 */
	private void refreshSwitches() {
		// Each server switch shows on only when its value is 1. Waiting-sing comes from AppUtils,
		// and auto-start is read from Prefs with allowed as the default when it was never set.
		if (settings == null) {
			settings = AppUtils.loadNotificationSettings();
		}
		
		if (settings.getPresentSwitch() == 1) {
			presentBtn.setBackgroundResource(R.drawable.online_player_on);
		} else {
			presentBtn.setBackgroundResource(R.drawable.online_player_off);
		}
		
		if (settings.getMsgSwitch() == 1) {
			msgBtn.setBackgroundResource(R.drawable.online_player_on);
		} else {
			msgBtn.setBackgroundResource(R.drawable.online_player_off);
		}
		
		if (settings.getZanSwitch() == 1) {
			zanBtn.setBackgroundResource(R.drawable.online_player_on);
		} else {
			zanBtn.setBackgroundResource(R.drawable.online_player_off);
		}
		
		if (settings.getCommentSwitch() == 1) {
			commentBtn.setBackgroundResource(R.drawable.online_player_on);
		} else {
			commentBtn.setBackgroundResource(R.drawable.online_player_off);
		}
		
		if (settings.getStarSongSwitch() == 1) {
			starSongBtn.setBackgroundResource(R.drawable.online_player_on);
		} else {
			starSongBtn.setBackgroundResource(R.drawable.online_player_off);
		}
		
		if (settings.getKroomSwitch() == 1) {
			kroomBtn.setBackgroundResource(R.drawable.online_player_on);
		} else {
			kroomBtn.setBackgroundResource(R.drawable.online_player_off);
		}
		
		if (AppUtils.getWaitingSingSetting() == 1) {
			kroomWaitingSingBtn.setBackgroundResource(R.drawable.online_player_on);
		} else {
			kroomWaitingSingBtn.setBackgroundResource(R.drawable.online_player_off);
		}
		
		boolean isAllow = Prefs.getBoolean("KURO_OK_IS_ALLOW_AUTO_START", true);
		if (isAllow) {
			autoLaunchStateTxt.setText("允许");
		} else {
			autoLaunchStateTxt.setText("不允许");
		}
	}
	
	/**
	 * Local-only switches: each one shows on when its AppUtils getter returns 1, and off
	 * otherwise.
	 */
	private void refreshSoundVibrate() {
		int valueSound = AppUtils.getNotifySoundSetting();
		if (valueSound == 1) {
			soundBtn.setBackgroundResource(R.drawable.online_player_on);
		} else {
			soundBtn.setBackgroundResource(R.drawable.online_player_off);
		}
		
		int valueVibrate = AppUtils.getNotifyVibrateSetting();
		if (valueVibrate == 1) {
			vibrateBtn.setBackgroundResource(R.drawable.online_player_on);
		} else {
			vibrateBtn.setBackgroundResource(R.drawable.online_player_off);
		}
	}

	/**
	 * Every switch field must be bound before refreshSwitches and refreshSoundVibrate run, because
	 * both use those fields without null checks.
	 */
	private void initViews() {
		((TextView)findViewById(R.id.commentTV)).setText("动态&评论");
		
		this.presentBtn = (ImageView) findViewById(R.id.presentBtn);
		this.msgBtn = (ImageView) findViewById(R.id.msgBtn);
		
		this.autoLaunchStateTxt = (TextView) findViewById(R.id.autoLaunchSwitchStateTxt);
		
		this.zanBtn = (ImageView) findViewById(R.id.zanBtn);
		this.commentBtn = (ImageView) findViewById(R.id.commentBtn);
		this.starSongBtn = (ImageView) findViewById(R.id.star_song_Btn);
		this.kroomBtn = (ImageView) findViewById(R.id.iv_kroom);
		this.soundBtn = (ImageView) findViewById(R.id.soundBtn);
		this.vibrateBtn = (ImageView) findViewById(R.id.vibrateBtn);
		this.kroomWaitingSingBtn = (ImageView) findViewById(R.id.iv_kroom_waiting_sing);
		
		this.presentBtn.setOnClickListener(this);
		this.msgBtn.setOnClickListener(this);
		this.zanBtn.setOnClickListener(this);
		this.commentBtn.setOnClickListener(this);
		this.starSongBtn.setOnClickListener(this);
		this.kroomBtn.setOnClickListener(this);
		this.soundBtn.setOnClickListener(this);
		this.vibrateBtn.setOnClickListener(this);
		this.kroomWaitingSingBtn.setOnClickListener(this);
		
		View autoLaunchSwitchStateLayout= findViewById(R.id.autoLaunchSwitchStateLayout);
		autoLaunchSwitchStateLayout.setOnClickListener(this);
		
		refreshSwitches();
		refreshSoundVibrate();
	}
	
	@Override
	public void onClick(View v) {
		// The six server switches go through runToggle. Sound and vibrate flip their int pref and
		// repaint from the AppUtils getters. Waiting-sing flips its pref and sets its image
		// directly.
		if (v.getId() == R.id.presentBtn) {
			runToggle(presentItemId);
		} else if (v.getId() == R.id.msgBtn) {
			runToggle(msgItemId);
		} else if (v.getId() == R.id.commentBtn) {
			runToggle(commentItemId);
		} else if (v.getId() == R.id.iv_kroom) {
			runToggle(kroomItemId);
		} else if (v.getId() == R.id.star_song_Btn) {
			runToggle(starSongItemId);
		} else if (v.getId() == R.id.zanBtn) {
			runToggle(zanItemId);
		} else if (v.getId() == R.id.soundBtn) {
			int value = AppUtils.getNotifySoundSetting();
			if (value == 1) {
				Prefs.setInt("KURO_OK_NOTIFICATION_REMIND_SOUND_SET", 0);
			} else {
				Prefs.setInt("KURO_OK_NOTIFICATION_REMIND_SOUND_SET", 1);
			}
			
			refreshSoundVibrate();
		} else if (v.getId() == R.id.vibrateBtn) {
			int value = AppUtils.getNotifyVibrateSetting();
			if (value == 1) {
				Prefs.setInt("KURO_OK_NOTIFICATION_REMIND_VIBRATE_SET", 0);
			} else {
				Prefs.setInt("KURO_OK_NOTIFICATION_REMIND_VIBRATE_SET", 1);
			}
			
			refreshSoundVibrate();
		} else if (v.getId() == R.id.iv_kroom_waiting_sing) {
			int value = AppUtils.getWaitingSingSetting();
			if (value == 1) {
				Prefs.setInt("KURO_OK_KROOM_WIAITING_SING_SET", 0);
				kroomWaitingSingBtn.setBackgroundResource(R.drawable.online_player_off);
			} else {
				Prefs.setInt("KURO_OK_KROOM_WIAITING_SING_SET", 1);
				kroomWaitingSingBtn.setBackgroundResource(R.drawable.online_player_on);
			}
		} else if (v.getId() == R.id.autoLaunchSwitchStateLayout) {
			// The MenuItem ids 0 and 1 are the index values setAutoLaunch expects.
			ActionMenu menu = new ActionMenu(this, index -> setAutoLaunch(index));
			ArrayList<MenuItem> items = new ArrayList<MenuItem>();
			items.add(new MenuItem(0, "允许"));
			items.add(new MenuItem(1, "不允许"));
			menu.setItems(items);
			menu.show();
			
			// Repaints the label from the value stored when the menu opens; a choice made in the
			// menu updates the label in setAutoLaunch.
			boolean isAllow = Prefs.getBoolean("KURO_OK_IS_ALLOW_AUTO_START", true);
			if (isAllow) {
				autoLaunchStateTxt.setText("允许");
			} else {
				autoLaunchStateTxt.setText("不允许");
			}
		}
	}
}
