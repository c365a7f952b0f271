/*
 * Lets a user edit a family room's settings and send them to the server. Every edit is written
 * straight into the RoomInfo that arrived with the launching intent. Unsaved changes are tracked
 * by the isModified flag and by comparing the current authType with the value read at start.
 * Saving the settings and switching the server each run as a WeakAsyncTask that returns a Message,
 * and handleResult acts on it by its what code: 1 network error, 2 save succeeded, 3 save failed,
 * 4 and 5 server switch succeeded or failed. A successful outcome returns the edited RoomInfo to
 * the caller through setResult and closes the screen.
 */
package com.app.hero.ui.family;

import app.util.AppUtils;
import app.util.BitmapLoader;
import app.util.DataCache;
import util.Logger;
import app.util.Prefs;
import app.util.SecureFileUtils;
import util.ToastHelper;
import app.util.AppUtilsKt;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.api.FamilyApi;
import app.api.RoomApi;
import app.async.WeakAsyncTask;
import app.callback.TaskCallback;
import app.chorus.download.AvatarPicker;
import app.chorus.download.UserSession;
import app.dialog.ActionMenu;
import app.dialog.ConfirmDialog;
import app.dialog.DialogClickListener;
import app.dialog.ItemSelectListener;
import app.gift2.RoomInfo;
import app.hero.model.PagingInfo;

import com.app.hero.ui.R;
import com.app.hero.ui.account.TalentEditInfoActivity;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.page.live.backgroundSet.LiveBackgroundSetActivity;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

import menu.MenuItem;

import exception.DataException;
import exception.NetworkException;

import error.ErrorChecker;

import image.ImageLoader2;

/**
 * 家族房间设置
 */
public class FamilyRoomSetupActivity extends SwipeBackActivity implements View.OnClickListener, ItemSelectListener {

	// 更改家族信息请求码
	private final int REQUEST_EDIT_NAME = 1109;
	/**
	 * Request codes passed to TalentEditInfoActivity and matched in onActivityResult; any other
	 * code falls through to the avatar picker.
	 */
	private final int REQUEST_EDIT_POST = 1110;
	private final int REQUEST_EDIT_PASSWORD = 1111;

	// 权限类型
	private final int AUTH_TYPE_1 = 1;
	/**
	 * onItemSelected writes these into familyInfo.authType; getAuthText shows 2 and 3 as array
	 * entries 1 and 2, and any other value as entry 0.
	 */
	private final int AUTH_TYPE_2 = 2;
	private final int AUTH_TYPE_3 = 3;

	// 服务器设置
	private final int SERVER_TYPE_1 = 4;
	private final int SERVER_TYPE_2 = 5;

	// 是否是管理者
	private boolean isAdmin = false;
	// 是否修改
	private boolean isModified = false;
	// 初始权限类型
	private int authType = 0;

	/**
	 * Read from the launching intent; all edits mutate it in place, it supplies the save
	 * arguments, and it is the object finishWithResult hands back.
	 */
	private RoomInfo familyInfo = null;
	private ConfirmDialog promptDialog = null;
	/**
	 * Set only when a picked file decodes; stays null if no new avatar was chosen, and that null
	 * is what buildSaveMessage sends and applyIconPath checks.
	 */
	private Bitmap iconBitmap = null;
	/**
	 * Raw path from the picker, used only for the size check in saveAndSubmit; it is stored even
	 * when decoding the file fails.
	 */
	private String iconPath = null;

	private AvatarPicker avatarPicker = null;
	private FamilyApi roomSettingService = null;
	private RoomApi familyService = null;
	private ExecutorService executor = null;	
	/**
	 * Runs on the main looper, so any message posted here reaches handleResult on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			handleResult(msg);
		}

	};

	/**
	 * Created once and reused for both the auth list and the server list; setItems replaces its
	 * entries before each show.
	 */
	private ActionMenu menuDialog = null;

	/**
	 * MenuItem ids; 1 to 3 come from the auth list and 4 to 5 from the server list, which lets one
	 * onItemSelected serve both menus.
	 */
	private final int OPTION_1 = 1;
	private final int OPTION_2 = 2;
	private final int OPTION_3 = 3;
	private final int OPTION_4 = 4;
	private final int OPTION_5 = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData dereferences familyInfo at once, so the INTENT_DATA extra must be present.
		familyInfo = (RoomInfo) getIntent().getSerializableExtra("INTENT_DATA");
		setContentView(R.layout.family_room_setup_layout);
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The result code is checked first, so cancelled edits and cancelled avatar-picker results
		// are both dropped here.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		switch (requestCode) {
			case REQUEST_EDIT_NAME:
				// Only a non-null value that differs from the current one counts; returning an
				// unchanged name leaves isModified false, so Done just finishes.
				String newName = data.getExtras().getString("RESULT_EDIT_INFO");
				if (newName != null) {
					if (familyInfo.name == null || !newName.equals(familyInfo.name)) {
						familyInfo.name = newName;
						updateName();
						isModified = true;
					}
				}
				break;

			case REQUEST_EDIT_POST:
				String newPost = data.getExtras().getString("RESULT_EDIT_INFO");
				if (newPost != null) {
					if (familyInfo.post == null || !newPost.equals(familyInfo.post)) {
						familyInfo.post = newPost;
						updatePost();
						isModified = true;
					}
				}
				break;

			case REQUEST_EDIT_PASSWORD:
				String newPassword = data.getExtras().getString("RESULT_EDIT_INFO");
				if (newPassword != null) {
					if (familyInfo.password == null || !newPassword.equals(familyInfo.password)) {
						familyInfo.password = newPassword;
						updatePassword();
						isModified = true;
					}
				}
				break;

			default:
				// Unmatched request codes go to the picker, which exists only after pickAvatar has
				// run once.
				if (avatarPicker != null) {
					avatarPicker.onActivityResult(requestCode, resultCode, data);
				}
				break;
		}
	}

	@Override
	public void onClick(View v) {
		// Handled ahead of the switch and returns early; the background screen is not started for
		// a result and does not touch isModified.
		if (v.getId() == R.id.switch_backgrounds) {
			startActivity(new Intent(FamilyRoomSetupActivity.this, LiveBackgroundSetActivity.class));
			return;
		}

		switch (v.getId()) {

			case R.id.topRightLayout:// 完成
				// Saves only when hasChanges reports an edit; otherwise it finishes without
				// setting a result.
				if (hasChanges()) {
					saveAndSubmit();
				} else {
					this.finish();
				}
				break;

			case R.id.headLayout:// 头像
				pickAvatar();
				break;

			case R.id.nameLayout:// 昵称
				TalentEditInfoActivity.launch(this, "", AppUtils.getStringRes(R.string.family_upate_name_tip), 15, familyInfo.name, REQUEST_EDIT_NAME, 0, 0);
				break;

			case R.id.postLayout:// 公告
				TalentEditInfoActivity.launch(this, "", AppUtils.getStringRes(R.string.family_upate_post_tip), 140, familyInfo.post, REQUEST_EDIT_POST, 1, 0);
				break;

			case R.id.authLayout:// 权限
				showMenu(true);
				break;

			case R.id.passwordLayout:// 进房密码
				TalentEditInfoActivity.launch(this, "", AppUtils.getStringRes(R.string.family_upate_pwd_tip), 8, familyInfo.password, REQUEST_EDIT_PASSWORD, 0, 0);
				break;

			case R.id.serverSetLayout:// 服务器设置
				showMenu(false);
				break;

			case R.id.passwordSetBtn:// 加密
				// Each toggle flips the flag, redraws and marks the screen modified; toggling
				// twice restores the value but hasChanges still reports a change.
				familyInfo.passwordEnabled = !(familyInfo.passwordEnabled);
				updatePassword();
				isModified = true;
				break;

			case R.id.honourSetBtn:// 开启荣誉
				familyInfo.honourEnabled = !(familyInfo.honourEnabled);
				updateHonour();
				isModified = true;
				break;

			case R.id.blackListLayout:// 入黑名单
				// A null or blank family id leaves the click without effect.
				if (familyInfo == null || familyInfo.familyId == null || familyInfo.familyId.trim().length() <= 0) {
					break;
				} else {
					FamilyBackListActivity.launch(this, familyInfo.familyId);
				}
				break;

			case R.id.publicGuideAuthArrowView:
				familyInfo.publicGuideAuth = !familyInfo.publicGuideAuth;
				updatePublicGuide();
				isModified = true;
				break;

			case R.id.masterSetPushSwitch:
				familyInfo.masterPushEnabled = !familyInfo.masterPushEnabled;
				isModified = true;
				updateMasterPush();
				break;
		}
	}

	/**
	 * On success the caller receives RESULT_OK with the edited RoomInfo under INTENT_RESULT_DATA,
	 * as set in finishWithResult.
	 */
	public static void launch(Activity playParent, RoomInfo data, int requestCode) {
		Intent intent = new Intent(playParent, FamilyRoomSetupActivity.class);
		intent.putExtra("INTENT_DATA", data);
		playParent.startActivityForResult(intent, requestCode);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key, so the default finish never runs; exiting is left to
		// checkUnsavedAndExit.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			checkUnsavedAndExit();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onItemSelected(int idx) {
		// Auth choices do not set isModified; hasChanges detects them by comparing with the value
		// captured in initData. For example, start at 1 and pick 3 for a change, then pick 1 again
		// and it is gone.
		switch (idx) {
			case OPTION_1:
				familyInfo.authType = AUTH_TYPE_1;
				updateAuthText();
				break;

			case OPTION_2:
				familyInfo.authType = AUTH_TYPE_2;
				updateAuthText();
				break;

			case OPTION_3:
				familyInfo.authType = AUTH_TYPE_3;
				updateAuthText();
				break;

			case OPTION_4: {
				// A server choice needs confirmation only when it differs from the current one,
				// and it is sent at once through runSetServer, not with the other settings.
				if (familyInfo.serverType != 0) {
					confirmServerChange(0);
				}
				break;
			}

			case OPTION_5: {
				if (familyInfo.serverType != 1) {
					confirmServerChange(1);
				}
				break;
			}
		}
	}

	/**
	 * 检查需要保存设置并且退出控制器
	 */
	private void checkUnsavedAndExit() {
		// Returns early while the prompt is already showing, so repeated back presses do not stack
		// dialogs.
		if (hasChanges()) {
			if (promptDialog != null) {
				if (promptDialog.isShowing()) {
					return;
				}
			}
			
			// The dialog is built once and reused; button index 1 saves, and any other index
			// finishes without setting a result.
			if (promptDialog == null) {
				promptDialog = new ConfirmDialog(this, new DialogClickListener() {
					@Override
					public void onClick(int idx) {
						switch (idx) {
							case 1:
								saveAndSubmit();
								break;

							default:
								finish();
								break;
						}
					}
				});
			}
			
			promptDialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
			promptDialog.setMessage(AppUtils.getStringRes(R.string.save_live_room_info));
			promptDialog.setButtons(AppUtils.getStringRes(R.string.save_btn_str), AppUtils.getStringRes(R.string.dia_cancel_str));

			// destroyed comes from the superclass; the dialog is not shown on a destroyed
			// activity.
			if (this.destroyed) {
				return;
			}

			promptDialog.show();
		} else {
			this.finish();
		}
	}

	/**
	 * 修改服务器选择
	 * 
	 * @param isAuth 如果为true则为权限 否则为服务器设置
	 */
	private void showMenu(boolean isAuth) {
		if (menuDialog == null) {
			menuDialog = new ActionMenu(this, this);
		}

		if (isAuth) {
			menuDialog.setItems(getAuthMenuItems());
		} else {
			menuDialog.setItems(getServerMenuItems());
		}

		menuDialog.show();
	}

	private void updateIcon() {
		ImageView iconImageView = (ImageView) findViewById(R.id.iconImageView);
		// iconType 1 shows headUrl, otherwise iconUrl; applyIconPath writes the new path into the
		// same field.
		String imgUrl = (familyInfo.iconType == 1) ? familyInfo.headUrl : familyInfo.iconUrl;
		ImageLoader2.loadImage(iconImageView, imgUrl,
				DataCache.Images.getImagePathByUrl(imgUrl), R.drawable.user_default_icon);
	}

	private void updateName() {
		TextView nameTextView = (TextView) findViewById(R.id.nameView);
		nameTextView.setText(familyInfo.name);
	}

	private void updatePost() {
		TextView postView = (TextView) findViewById(R.id.postView);
		postView.setText(familyInfo.post);
	}

	private void updatePassword() {
		ImageView passwordImageView = (ImageView) findViewById(R.id.passwordSetBtn);
		View changePwdLyt = findViewById(R.id.passwordLayout);
		passwordImageView.setSelected(familyInfo.passwordEnabled);
		// The password row and its text are visible only while the password flag is on.
		if (familyInfo.passwordEnabled) {
			changePwdLyt.setVisibility(View.VISIBLE);
			TextView passwordView = (TextView) findViewById(R.id.passwordView);
			passwordView.setText(familyInfo.password);
		} else {
			changePwdLyt.setVisibility(View.GONE);
		}
	}

	private void updateAuthText() {
		TextView authTextView = (TextView) findViewById(R.id.authTextView);
		authTextView.setText(getAuthText(familyInfo.authType));
	}

	private void updateHonour() {
		ImageView honourSetImageView = (ImageView) findViewById(R.id.honourSetBtn);
		honourSetImageView.setSelected(familyInfo.honourEnabled);
	}

	private void updateServerText() {
		TextView serverSetTextView = (TextView) findViewById(R.id.serverSetTextView);
		serverSetTextView.setText(getServerText(familyInfo.serverType));
	}

	private void updateMasterPush() {
		View serverSetlayout = findViewById(R.id.masterSetPushLayout);
		Logger.kLog("createUserId" + "    " + familyInfo.createUserId + "    getSelfUserId    " + UserSession.getInstance().getUserId());
		// The push row is hidden unless the room's creator id equals the current user id; the
		// switch's selected state is still updated.
		if (!AppUtilsKt.isEqualValue(familyInfo.createUserId, UserSession.getInstance().getUserId())) {
			serverSetlayout.setVisibility(View.GONE);
		}
		ImageView postView = (ImageView) findViewById(R.id.masterSetPushSwitch);
		if (postView != null) {
			postView.setSelected(familyInfo.masterPushEnabled);
		}
	}

	private void initTitleBar() {
		TextView t1 = (TextView) findViewById(R.id.titleTV);
		t1.setText(AppUtils.getStringRes(R.string.setup));

		View topLeftLayout = findViewById(R.id.topLeftLayout);
		topLeftLayout.setVisibility(View.VISIBLE);
		topLeftLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (hasChanges()) {
					checkUnsavedAndExit();
				} else {
					finish();
				}
			}

		});

		View topRightLayout = findViewById(R.id.topRightLayout);
		topRightLayout.setVisibility(View.VISIBLE);
		topRightLayout.setOnClickListener(this);

		TextView t2 = (TextView) findViewById(R.id.topRightTV);
		t2.setVisibility(View.VISIBLE);
		t2.setText(R.string.complete_str);
	}

	private void initData() {
		// 判断是否是管理者
		if (familyInfo.role == 1 || familyInfo.role == 2) {
			isAdmin = true;
		} else {
			isAdmin = false;
		}

		// Snapshot that hasChanges compares against to notice auth type changes.
		authType = familyInfo.authType;

		initTitleBar();
		initViews();
	}

	private void runSetServer(final int type) {
		// The pre-execute step shows progress, and the task runs only once showProgress invokes
		// its callback. The static helpers take the activity as a parameter, so these lambdas
		// capture only task and type.
		WeakAsyncTask.Builder<FamilyRoomSetupActivity, Message> task = WeakAsyncTask.Companion.runAsync(this);
		task.withPreExecute((TaskCallback<FamilyRoomSetupActivity>) act -> runServerSetWithProgress(task, act))
				.withAsyncExec(act -> doServerSet(type, act))
				.withCallback((act, msg) -> onServerSetResult(act, msg))
				.start();
	}

	private static void runServerSetWithProgress(WeakAsyncTask.Builder<FamilyRoomSetupActivity, Message> task, FamilyRoomSetupActivity act) {
		act.showProgress(() -> executeServerSetTask(task));
	}

	private static void executeServerSetTask(WeakAsyncTask.Builder<FamilyRoomSetupActivity, Message> task) {
		task.execute();
	}

	private static Message doServerSet(int type, FamilyRoomSetupActivity act) {
		return act.buildServerSetMessage(type);
	}

	private static void onServerSetResult(FamilyRoomSetupActivity act, Message msg) {
		// The result is dropped if the activity is finishing or destroyed; otherwise progress is
		// dismissed and the Message is handled.
		if (!act.isFinishing() && !act.destroyed) {
			act.dismissProgress();
			act.handleResult(msg);
		}
	}

	protected Message buildServerSetMessage(int type) {
		Message msg = Message.obtain();
		// -1000 is a default that handleResult has no case for, so a path that never sets a code
		// shows nothing.
		msg.what = -1000;
		try {
			String serverUrl = getFamilyService().updateLiverLink(
					UserSession.getInstance().getSessionId(),
					familyInfo.roomId, type);
			// A non-blank link means success, and the new type and link are written into
			// familyInfo on the worker thread before handleResult runs. A null or blank link gives
			// 5, as does a DataException, and a NetworkException gives 1.
			if (serverUrl != null && serverUrl.trim().length() > 0) {
				familyInfo.serverType = type;
				familyInfo.serverLink = serverUrl;
				msg.what = 4;
			} else {
				msg.what = 5;
			}
		} catch (NetworkException e) {
			msg.what = 1;
		} catch (DataException e) {
			msg.what = 5;
		}
		return msg;
	}

	private static void runSaveWithProgress(WeakAsyncTask.Builder<FamilyRoomSetupActivity, Message> task, FamilyRoomSetupActivity act) {
		act.showProgress(() -> executeSaveTask(task));
	}

	private static void executeSaveTask(WeakAsyncTask.Builder<FamilyRoomSetupActivity, Message> task) {
		task.execute();
	}

	private static Message doSave(FamilyRoomSetupActivity act) {
		return act.buildSaveMessage();
	}

	private static void onSaveResult(FamilyRoomSetupActivity act, Message msg) {
		if (!act.isFinishing() && !act.destroyed) {
			act.dismissProgress();
			act.handleResult(msg);
		}
	}

	protected Message buildSaveMessage() {
		Message msg = Message.obtain();
		msg.what = -1000;
		try {
			// Booleans are encoded for the server: publicGuideAuth as 1 or 0, masterPushEnabled as
			// 2 when on and 1 when off.
			PagingInfo paging = getRoomSettingService().updateFamilyInfo(familyInfo.familyId,
					iconBitmap,
					familyInfo.name,
					familyInfo.post,
					familyInfo.passwordEnabled,
					familyInfo.password,
					familyInfo.authType,
					familyInfo.honourEnabled,
					familyInfo.publicGuideAuth ? 1 : 0, familyInfo.masterPushEnabled ? 2 : 1);
			if (paging != null) {
				// currentPage 0 gives code 2 and any other value gives 3. In both cases nextUrl
				// travels in msg.obj, as the new icon path for applyIconPath or as an error text
				// for showUpdateError.
				if (paging.getCurrentPage() == 0) {// 更新头像成功
					msg.what = 2;
					msg.obj = paging.getNextUrl();
				} else {// 其他更新失败
					msg.what = 3;
					msg.obj = paging.getNextUrl();
				}
			} else {
				msg.what = 3;
			}
		} catch (NetworkException e) {
			msg.what = 1;
		} catch (Exception e) {
			// Other exceptions give code 3 only when ErrorChecker.check returns true; otherwise
			// the message keeps -1000 and the user sees nothing beyond the progress closing.
			if (ErrorChecker.getInstance().check(e.getMessage(), false)) {
				msg.what = 3;
			}
		}
		return msg;
	}

	private void initViews() {
		// Non-admins see the current values, but none of these rows responds to taps.
		if (isAdmin) {
			findViewById(R.id.headLayout).setOnClickListener(this);
			findViewById(R.id.nameLayout).setOnClickListener(this);
			findViewById(R.id.postLayout).setOnClickListener(this);
			findViewById(R.id.authLayout).setOnClickListener(this);
			findViewById(R.id.passwordLayout).setOnClickListener(this);
			findViewById(R.id.passwordSetBtn).setOnClickListener(this);
			findViewById(R.id.serverSetLayout).setOnClickListener(this);
			findViewById(R.id.honourSetBtn).setOnClickListener(this);
			findViewById(R.id.blackListLayout).setOnClickListener(this);
			findViewById(R.id.switch_backgrounds).setOnClickListener(this);
			findViewById(R.id.publicGuideAuthArrowView).setOnClickListener(this);
			findViewById(R.id.masterSetPushSwitch).setOnClickListener(this);
		}

		// 处理家族服务器设置的显示
		if (familyInfo.serverSetEnabled) {
			findViewById(R.id.serverSetLayout).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.serverSetLayout).setVisibility(View.GONE);
		}

		// Fills every row from familyInfo; these same methods run again after each edit to refresh
		// a single row.
		updateIcon();
		updateName();
		updatePost();
		updatePassword();
		updateMasterPush();
		updateAuthText();
		updateHonour();
		updateServerText();
		updatePublicGuide();
	}

	private void updatePublicGuide() {
		ImageView publicGuideImageView = (ImageView) findViewById(R.id.publicGuideAuthArrowView);
		publicGuideImageView.setSelected(familyInfo.publicGuideAuth);
	}

	private void saveAndSubmit() {
		if (iconPath != null) {
			// The limit comes from preferences with a default of 3145728 bytes, which is 3 MiB; a
			// picked file of at least that size is refused with a toast before any request starts.
			long longpic = Prefs.getLong(AppUtils.getStringRes(R.string.SP_KEY_LIVEROOM_BG_SIZE), 3145728L);
			if (SecureFileUtils.isFileAtLeast(longpic, iconPath)) {
				ToastHelper.showFailToast("图片太大，请重新选择！");
				return;
			}
		}
		WeakAsyncTask.Builder<FamilyRoomSetupActivity, Message> task = WeakAsyncTask.Companion.runAsync(this);
		task.withPreExecute((TaskCallback<FamilyRoomSetupActivity>) act -> runSaveWithProgress(task, act))
				.withAsyncExec(act -> doSave(act))
				.withCallback((act, msg) -> onSaveResult(act, msg))
				.start();
	}

	private boolean hasChanges() {
		// True when a tracked edit happened or the auth type differs from its value at start.
		return (isModified || authType != familyInfo.authType);
	}

	private void applyIconPath(String iconPath) {
		// The returned path replaces the icon URL only when a new bitmap was uploaded; in either
		// case a successful save finishes with the result.
		if (iconBitmap != null) {
			if (familyInfo.iconType == 1) {
				familyInfo.headUrl = iconPath;
			} else {
				familyInfo.iconUrl = iconPath;
			}
		}
		this.finishWithResult();
	}

	private void pickAvatar() {
		if (avatarPicker == null) {
			avatarPicker = new AvatarPicker(this, new AvatarPicker.AvatarPickListener() {

				@Override
				public void onPicked(String filePath) {
					iconPath = filePath;
					// If decoding fails, the previous bitmap and isModified stay as they were, so
					// the pick counts as no change.
					Bitmap bmp = BitmapLoader.decodeFile(filePath);
					if (bmp != null) {
						isModified = true;
						iconBitmap = bmp;
						((ImageView) findViewById(R.id.iconImageView)).setImageBitmap(iconBitmap);
					}
				}
			});
		}
		avatarPicker.pick();
	}

	private String getAuthText(int authType) {
		// Maps authType 2 to entry 1, 3 to entry 2 and anything else, for example 0, to entry 0,
		// so the array needs at least three entries.
		String[] authMenus = AppUtils.getStringArray2(R.array.family_add_song_auth_menu);
		String authText = null;
		if (authType == 2) {
			authText = authMenus[1];
		} else if (authType == 3) {
			authText = authMenus[2];
		} else {
			authText = authMenus[0];
		}
		return authText;
	}

	private String getServerText(int serverType) {
		String[] serverMenus = AppUtils.getStringArray2(R.array.family_server_set_menu);
		String serverText = null;
		// Type 0 shows entry 0 and any other value shows entry 1.
		if (serverType == 0)
			serverText = serverMenus[0];
		else
			serverText = serverMenus[1];

		return serverText;
	}

	// 家族权限列表
	private ArrayList<MenuItem> getAuthMenuItems() {
		// Pairs ids 1 to 3 with array entries 0 to 2, the same order getAuthText uses.
		ArrayList<MenuItem> items = new ArrayList<MenuItem>();
		String[] authMenus = AppUtils.getStringArray2(R.array.family_add_song_auth_menu);

		items.add(new MenuItem(OPTION_1, authMenus[0]));
		items.add(new MenuItem(OPTION_2, authMenus[1]));
		items.add(new MenuItem(OPTION_3, authMenus[2]));

		return items;
	}

	// 家族设置服务器列表
	private ArrayList<MenuItem> getServerMenuItems() {
		ArrayList<MenuItem> items = new ArrayList<MenuItem>();
		String[] serverMenus = AppUtils.getStringArray2(R.array.family_server_set_menu);

		items.add(new MenuItem(OPTION_4, serverMenus[0]));
		items.add(new MenuItem(OPTION_5, serverMenus[1]));

		return items;
	}

	private RoomApi getFamilyService() {
		// Created lazily on first use and kept for the activity's lifetime; getRoomSettingService
		// does the same.
		if (familyService == null) {
			familyService = new RoomApi();
		}

		return familyService;
	}

	private FamilyApi getRoomSettingService() {
		if (roomSettingService == null) {
			roomSettingService = new FamilyApi();
		}

		return roomSettingService;
	}

	private void confirmServerChange(final int serverType) {
		// A new dialog is built each time; only button index 1 starts the server change, and any
		// other index does nothing.
		ConfirmDialog serverChangeDialog = new ConfirmDialog(this, new DialogClickListener() {

			@Override
			public void onClick(int which) {
				switch (which) {
					case 1:
						runSetServer(serverType);
						break;

					default:
						break;
				}

			}

		});
		serverChangeDialog.setButtons(AppUtils.getStringRes(R.string.family_setver_set_tip2), AppUtils.getStringRes(R.string.dia_cancel_str));
		serverChangeDialog.setTitle(AppUtils.getStringRes(R.string.dia_warm_prompt));
		serverChangeDialog.setMessage(AppUtils.getStringRes(R.string.family_setver_set_tip3));
		serverChangeDialog.show();
	}

	private void handleResult(Message msg) {
		// Ignores results once the activity is destroyed or when no message arrives.
		if (destroyed) {
			return;
		}

		if (msg == null) {
			return;
		}

		switch (msg.what) {
			case 3:
				showUpdateError((String) msg.obj);
				break;

			case 1:
				ToastHelper.showWarningToast(AppUtils.getStringRes(R.string.net_error));
				break;

			case 2:
				applyIconPath((String) msg.obj);
				break;

			case 4: {// 设置家族服务器成功
				updateServerText();
				// familyInfo is also the edit buffer, so a successful server switch also returns
				// any unsaved edits to the caller.
				finishWithResult();
				ToastHelper.showWarningToast(AppUtils.getStringRes(R.string.family_setver_set_succ));
				break;
			}

			case 5: {// 设置家族服务器失败
				ToastHelper.showWarningToast(AppUtils.getStringRes(R.string.family_setver_set_fail));
				break;
			}
		}
	}

	private void showUpdateError(final String msg) {
		// A null or blank server message falls back to the generic update-failed text.
		if (msg != null && msg.trim().length() > 0) {
			ToastHelper.showWarningToast(msg);
		} else {
			ToastHelper.showWarningToast(AppUtils.getStringRes(R.string.family_update_fail));
		}
	}

	/**
	 * Hands back the same familyInfo instance the screen edited, with RESULT_OK, then closes the
	 * screen.
	 */
	private void finishWithResult() {
		Intent intent = new Intent();
		intent.putExtra("INTENT_RESULT_DATA", familyInfo);
		setResult(Activity.RESULT_OK, intent);
		this.finish();
	}
}
