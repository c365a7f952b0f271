/*
 * Shows a user's privacy switches and lets them toggle each one, keeping a cached PrivacyConfig in
 * step with the server and with local storage. Each server call is built with WeakAsyncTask: the
 * pre-execute step shows a progress indicator whose callback starts the work, the exec step
 * returns a Message, and a static callback drops that Message if the activity is finishing or
 * destroyed. Otherwise the callback dismisses progress and hands the Message to handleMessage.
 * handleMessage is the single dispatcher that turns Message.what codes into view refreshes, local
 * saves, toasts or the private-chat choice sheet. Settings are reloaded on every resume, and most
 * refresh methods need privacySettings loaded first.
 */
package com.app.hero.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ChatManager;

import app.async.WeakAsyncTask;

import app.callback.TaskCallback;

import app.choice.ChoiceListAdapter;
import app.choice.OptionListener;

import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.kotlin.user_privacy.NoSeeHimRoomListActivity;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

import model.PrivacyConfig;

import app.login.ActivityNavigator;

import exception.NetworkException;

import org.json.JSONObject;

import app.payment.PaymentManager2;

import app.chorus.download.UserSession;

import app.util.AppUtils;
import app.util.AppUtilsKt;
import app.util.Holder;
import util.Logger;
import app.util.MessageHelper;

public class SetupPrivacyActivity extends SwipeBackActivity implements View.OnClickListener {
	/**
	 * Cached settings, null until the first load or updateOption fills it. Every refresh method
	 * except the no-see and private-chat ones dereferences it without a null check.
	 */
	private PrivacyConfig privacySettings = null;
	/**
	 * Created lazily by whichever load or update method runs first.
	 */
	private ChatManager chatManager = null;
	/**
	 * Option codes that updateOption and handleCarOption use to choose which switch to flip.
	 */
	private final int vipOpType = 0, presentOpType = 1, rewardOpType = 2, carPromptOpType = 3;
	private final int carEffectOpType = 4, customShowOpType = 5, buyModeOpType = 6;
	/**
	 * Message.what codes read by handleMessage. The -1000 default set in updateOption matches none
	 * of them, so such a Message falls through the switch and does nothing.
	 */
	private final int msgError = -1, msgVipSaved = 0, msgPresentSaved = 2, msgRewardSaved = 4;
	private final int msgCarPromptSaved = 6, msgCarEffectSaved = 8, msgSaveFailed = 9, msgCustomShowSaved = 10, msgBuyModeSaved = 11, msgInitData = -100, msgWhiteList = 12;
	private final int msgChatOption = 13;
	/**
	 * Looked up in onCreate. refreshBuyModeView only touches the buy-mode button while this layout
	 * is visible.
	 */
	private LinearLayout buyModeLayout = null;

	/**
	 * Opens the no-see list. Because onResume reloads settings, the count shown here is refreshed
	 * on return.
	 */
	private void openNoSeeList(final View v) {
		Intent intent = new Intent(this, NoSeeHimRoomListActivity.class);
		startActivity(intent);
	}
	/**
	 * Flips the car prompt or car effect flag directly on the cache, with no server call: 1
	 * becomes 0 and any other value becomes 1. The result then goes straight to handleMessage,
	 * which refreshes the views and saves the settings locally.
	 */
	private void handleCarOption(int i) {
		Message resultMsg = Message.obtain();
		switch (i) {
			case carPromptOpType: {
				privacySettings.setCarPrompt(privacySettings.getCarPrompt() == 1 ? 0 : 1);
				resultMsg.what = msgCarPromptSaved;
			}
			break;

			case carEffectOpType: {
				privacySettings.setCarEffect(privacySettings.getCarEffect() == 1 ? 0 : 1);
				resultMsg.what = msgCarEffectSaved;
			}
			break;
		}
		handleMessage(resultMsg);
	}
	/**
	 * Skipped once the activity is finishing or destroyed, since its views may be gone. Otherwise
	 * it dismisses the progress shown in the pre-execute step before dispatching the result.
	 */
	private static void onFirstResult(final SetupPrivacyActivity setupPrivacyActivity, final Message result) {
		if (setupPrivacyActivity.isFinishing() || setupPrivacyActivity.destroyed) {
			return;
		}
		setupPrivacyActivity.dismissProgress();
		setupPrivacyActivity.handleMessage(result);
	}
	/**
	 * Runs updateOption(i) as a WeakAsyncTask. The work starts only when showProgress invokes the
	 * lambda set up in bindOptionTask.
	 */
	private void runOptionTask(int i) {
		final WeakAsyncTask.Builder<SetupPrivacyActivity, Message> task = WeakAsyncTask.Companion.runAsync(this);
		task.withPreExecute((TaskCallback<SetupPrivacyActivity>) activity -> bindOptionTask(task, activity))
				.withAsyncExec(activity -> updateOptionTask(i, activity))
				.withCallback((activity, message) -> onFirstResult(activity, message))
				.start();
	}
	/**
	 * Same guard and dispatch as onFirstResult, used for the white-list task.
	 */
	private static void onSecondResult(final SetupPrivacyActivity setupPrivacyActivity, final Message result) {
		if (setupPrivacyActivity.isFinishing() || setupPrivacyActivity.destroyed) {
			return;
		}
		setupPrivacyActivity.dismissProgress();
		setupPrivacyActivity.handleMessage(result);
	}
	/**
	 * Same guard and dispatch as onFirstResult, used for saving the chat option.
	 */
	private static void onChatOptionSaved(final SetupPrivacyActivity setupPrivacyActivity, final Message result) {
		if (setupPrivacyActivity.isFinishing() || setupPrivacyActivity.destroyed) {
			return;
		}
		setupPrivacyActivity.dismissProgress();
		setupPrivacyActivity.handleMessage(result);
	}
	/**
	 * Fetches the private-chat choices. The reply, tagged msgWhiteList, opens the choice sheet.
	 */
	private void runWhiteListTask() {
		final WeakAsyncTask.Builder<SetupPrivacyActivity, Message> task = WeakAsyncTask.Companion.runAsync(this);
		task.withPreExecute((TaskCallback<SetupPrivacyActivity>) activity -> bindWhiteListTask(task, activity))
				.withAsyncExec(activity -> (activity).loadWhiteList())
				.withCallback((activity, message) -> onSecondResult(activity, message))
				.start();
	}
	/**
	 * Sends the chosen key str. By the time this runs, pendingChatOption already holds the
	 * matching title, so msgChatOption can either commit it or discard it.
	 */
	private void saveChatOption(final String str) {
		final WeakAsyncTask.Builder<SetupPrivacyActivity, Message> task = WeakAsyncTask.Companion.runAsync(this);
		task.withPreExecute((TaskCallback<SetupPrivacyActivity>) activity -> bindChatOptionTask(task, activity))
				.withAsyncExec(activity -> loadChatOptionTask(str, activity))
				.withCallback((activity, message) -> onChatOptionSaved(activity, message))
				.start();
	}
	/**
	 * Returns msgChatOption carrying the reply payload. When the holder is null, obj stays null
	 * and handleMessage reports a failure.
	 */
	private Message loadChatOption(final String str) {
		Message mess = Message.obtain();
		mess.what = msgChatOption;
		if (chatManager == null) {
			chatManager = new ChatManager();
		}
		Holder h = chatManager.updatePrivateChatSet(str);
		if (h != null) {
			mess.obj = h.payload;
		}
		return mess;
	}
	/**
	 * obj is whatever getUserPushSet returns. handleMessage accepts it only if it is a
	 * PrivacyConfig and otherwise shows the failure dialog.
	 */
	private Message loadPrivacyConfig() {
		Message mess = Message.obtain();
		mess.what = msgInitData;
		if (chatManager == null) {
			chatManager = new ChatManager();
		}
		mess.obj = chatManager.getUserPushSet(UserSession.getInstance().getUserId());
		return mess;
	}
	/**
	 * As in loadChatOption, a null holder leaves obj null, which handleMessage treats as a
	 * failure.
	 */
	private Message loadWhiteList() {
		Message mess = Message.obtain();
		mess.what = msgWhiteList;
		if (chatManager == null) {
			chatManager = new ChatManager();
		}
		Holder h = chatManager.getPrivateChatConfig();
		if (h != null) {
			mess.obj = h.payload;
		}
		return mess;
	}
	/**
	 * Toggles one server-backed switch and turns the outcome into a Message code. If i matches no
	 * case, the copy is sent unchanged and, on success, what stays -1000.
	 */
	private Message updateOption(int i) {
		Message resultMsg = Message.obtain();
		resultMsg.what = -1000;
		if (chatManager == null) {
			chatManager = new ChatManager();
		}

		// Falls back to the locally saved settings when the server load has not filled the cache
		// yet.
		if (privacySettings == null) {
			privacySettings = AppUtils.loadNotificationSettings();
		}

		try {
			// Edits a copy so that the cache changes only if the server accepts the change.
			PrivacyConfig ntfSetupInfo = privacySettings.copy();
			switch (i) {
				case vipOpType:
					ntfSetupInfo.setVip(ntfSetupInfo.getVip() == 1 ? 0 : 1);
					break;

				case presentOpType:
					ntfSetupInfo.setPresent(ntfSetupInfo.getPresent() == 1 ? 0 : 1);
					break;

				case rewardOpType:
					ntfSetupInfo.setReward(ntfSetupInfo.getReward() == 1 ? 0 : 1);
					break;

				case customShowOpType:
					ntfSetupInfo.setCustomShow(ntfSetupInfo.getCustomShow() == 1 ? 0 : 1);
					break;

				case buyModeOpType:
					ntfSetupInfo.setBuyMode(ntfSetupInfo.getBuyMode() == 1 ? 0 : 1);
					break;
			}

			// On success the copy replaces the cache. Example: vip is 1, the copy is set to 0,
			// setPush returns true, so the cache's vip becomes 0 and what becomes msgVipSaved.
			if (chatManager.setPush(UserSession.getInstance().getUserId(), ntfSetupInfo)) {
				privacySettings = ntfSetupInfo;
				switch (i) {
					case vipOpType:
						resultMsg.what = msgVipSaved;
						break;

					case presentOpType:
						resultMsg.what = msgPresentSaved;
						break;

					case rewardOpType:
						resultMsg.what = msgRewardSaved;
						break;

					case customShowOpType:
						resultMsg.what = msgCustomShowSaved;
						break;

					case buyModeOpType:
						resultMsg.what = msgBuyModeSaved;
						break;
				}
			} else {
				resultMsg.what = msgSaveFailed;
			}
		}
		catch (NetworkException e) {
			// A NetworkException is caught ahead of the general branch and maps to msgError, which
			// shows the get_data_fail toast. Any other exception maps to msgSaveFailed.
			resultMsg.what = msgError;
		}
		catch (Exception e) {
			resultMsg.what = msgSaveFailed;
		}

		return resultMsg;
	}
	private void loadSettings() {
		final WeakAsyncTask.Builder<SetupPrivacyActivity, Message> task = WeakAsyncTask.Companion.runAsync(this);
		// The load result arrives as msgInitData in onSettingsLoaded.
		task.withPreExecute((TaskCallback<SetupPrivacyActivity>) activity -> bindLoadTask(task, activity))
				.withAsyncExec(activity -> (activity).loadPrivacyConfig())
				.withCallback((activity, message) -> onSettingsLoaded(activity, message))
				.start();
	}
	private static void onSettingsLoaded(final SetupPrivacyActivity setupPrivacyActivity, final Message result) {
		if (setupPrivacyActivity.isFinishing() || setupPrivacyActivity.destroyed) {
			return;
		}
		setupPrivacyActivity.dismissProgress();
		setupPrivacyActivity.handleMessage(result);
	}
	/**
	 * Reached from the static callbacks after their guards, and also called synchronously from
	 * handleCarOption. A null Message or a destroyed activity ends it early.
	 */
	private void handleMessage(Message msg) {
		if(msg == null){
			return;
		}
		if(destroyed){
			return;
		}
		switch (msg.what) {
			case msgChatOption: {
				if (msg.obj instanceof JSONObject) {
					JSONObject jo = (JSONObject)msg.obj;
					// The server reports success only when o equals "0". On failure the pending
					// title is dropped, so chatOption keeps its old value.
					if (!AppUtilsKt.isEqualValue(AppUtilsKt.optString(jo, "o"), "0")) {
						if (privacySettings != null) {
							privacySettings.pendingChatOption = "";
						}
						MessageHelper.showFailToast("网络异常");
						return;
					}
					if (privacySettings != null) {
						// On success the pending title is promoted to chatOption and then cleared.
						privacySettings.chatOption = privacySettings.pendingChatOption;
						privacySettings.pendingChatOption = "";
					}
					refreshAllViews();
				} else {
					MessageHelper.showFailToast("网络异常");
				}
			}
			break;

			case msgWhiteList: {
				if (msg.obj instanceof JSONObject) {
					JSONObject jo = (JSONObject)msg.obj;
					if (!AppUtilsKt.isEqualValue(AppUtilsKt.optString(jo, "o"), "0")) {
						MessageHelper.showFailToast("网络异常");
						return;
					}
					// The reply's data holds the selected key plus a title map from key to display
					// text.
					JSONObject data2 = AppUtilsKt.optJsonObject(jo, "data");
					String selectKey = AppUtilsKt.optString(data2, "selected");
					JSONObject titles = AppUtilsKt.optJsonObject(data2, "title");
					// Keys are sorted by comparing their integer values with getToInt.
					List<String> keys = new ArrayList<>(AppUtilsKt.sortWith(AppUtilsKt.keysList(titles), (a, b) -> (AppUtilsKt.getToInt(a) < AppUtilsKt.getToInt(b))));
					// choices runs parallel to keys: choices[i] is the title for keys[i]. Example:
					// titles {"2":"B","0":"A","1":"C"} gives keys 0,1,2 and choices A,C,B.
					ArrayList<String> choices = new ArrayList();
					for (int i = 0; i < keys.size(); ++i) {
						String k = keys.get(i);
						String val = AppUtilsKt.optString(titles, k);
						choices.add(val);
					}

					final BottomSheetDialog dialog = AppUtilsKt.createBottomSheetWithLayout(this, R.layout.user_white_choose_list_layout);
					RecyclerView list = dialog.findViewById(R.id.user_white_choose_list);
					TextView choose_title = dialog.findViewById(R.id.user_white_choose_title);
					LinearLayout cancel_view = dialog.findViewById(R.id.user_white_choose_cancel);
					if (choose_title != null) {
						choose_title.setText(AppUtilsKt.concatToString("谁能给我发私聊"));
						((View) choose_title.getParent()).setVisibility(View.VISIBLE);
					}
					if (cancel_view != null) {
						cancel_view.setVisibility(View.VISIBLE);
						cancel_view.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								dialog.dismiss();
							}
						});
					}
					if (list != null) {
						LinearLayoutManager lm = new LinearLayoutManager(this);
						lm.setOrientation(LinearLayoutManager.VERTICAL);
						list.setLayoutManager(lm);
						// The initial selection is the position of the selected key, or -1 when
						// that key is not in the list.
						final ChoiceListAdapter choiceListAdapter = new ChoiceListAdapter(this, choices, keys.indexOf(selectKey));
						choiceListAdapter.showDivider = true;
						list.setAdapter(choiceListAdapter);
						choiceListAdapter.setListener(new OptionListener() {
							@Override
							public void onSelect(String opt) {
								dialog.dismiss();
								if (privacySettings != null) {
									// Picking the current option just closes the sheet.
									if (AppUtilsKt.isEqualValue(privacySettings.chatOption, opt)) {
										return;
									}
									// The title is mapped back to its key through the parallel
									// lists. In the example above, picking C gives idx 1 and sends
									// key "1".
									int idx = choices.indexOf(opt);
									if (idx >= 0) {
										privacySettings.pendingChatOption = opt;
									}
									saveChatOption(keys.get(idx));
								}
							}
						});
					}
					dialog.show();
				} else {
					MessageHelper.showFailToast("网络异常");
				}
			}
			break;

			case msgVipSaved: {
				// Each saved case refreshes only its own view, then persists the already updated
				// cache locally.
				refreshVipView();
				AppUtils.saveNotificationSettings(privacySettings);
			}
			break;

			case msgPresentSaved: {
				refreshPresentView();
				AppUtils.saveNotificationSettings(privacySettings);
			}
			break;

			case msgRewardSaved: {
				refreshRewardView();
				AppUtils.saveNotificationSettings(privacySettings);
			}
			break;

			case msgBuyModeSaved: {
				refreshBuyModeView();
				AppUtils.saveNotificationSettings(privacySettings);
			}
			break;

			case msgSaveFailed: {
				MessageHelper.showFailToast(getResources().getString(R.string.notify_msg_set_fail));
			}
			break;

			case msgError: {
				MessageHelper.showFailToast(getResources().getString(R.string.get_data_fail));
			}
			break;

			case msgCustomShowSaved: {
				refreshCustomShowView();
				AppUtils.saveNotificationSettings(privacySettings);
			}
			break;

			case msgInitData: {
				if (msg.obj instanceof PrivacyConfig) {
					// A successful load replaces the whole cache.
					privacySettings = (PrivacyConfig)msg.obj;
					// 根据数据刷新页面
					refreshAllViews();
				} else {
					SetupPrivacyActivity activity = this;
					// Any other payload means the load failed. Dismissing the dialog finishes the
					// activity through onLoadFailed.
					MessageHelper.showOkDialog(this, "获取隐私配置失败", code -> activity.onLoadFailed(code));
				}
			}
			break;

			case msgCarPromptSaved: {
				// Car effect is refreshed as well, because its button is enabled only while car
				// prompt is 1.
				refreshCarPromptView();
				refreshCarEffectView();
				AppUtils.saveNotificationSettings(privacySettings);
			}
			break;

			case msgCarEffectSaved: {
				refreshCarEffectView();
				AppUtils.saveNotificationSettings(privacySettings);
			}
			break;
		}
	}
	/**
	 * Needs privacySettings to be non-null, since most of the methods it calls dereference it. It
	 * is reached only after a load or a chat-option save succeeds.
	 */
	private void refreshAllViews() {
		refreshVipView();
		refreshPresentView();
		refreshRewardView();
		refreshCarPromptView();
		refreshCarEffectView();
		refreshCustomShowView();
		refreshBuyModeView();
		refreshNoSeeView();
		refreshPrivateChatView();
	}
	private void refreshBuyModeView() {
		// buyModeLayout's visibility is fixed in onCreate from supPrivateBuy.
		if(buyModeLayout.getVisibility()== View.VISIBLE) {
			ImageView imageView = (ImageView)findViewById(R.id.setup_privacy_buy_mode_btn);
			imageView.setSelected(privacySettings.getBuyMode() == 1);
			imageView.setOnClickListener(this);
		}
	}
	/**
	 * Shows its state through background drawables, unlike the other switches, which use
	 * setSelected.
	 */
	private void refreshCarEffectView() {
		ImageView btn = findViewById(R.id.showCarEffectBtn);
		if (privacySettings.getCarEffect() == 1) {
			btn.setBackgroundResource(R.drawable.checkbox_login_pressed);
		}
		else {
			btn.setBackgroundResource(R.drawable.checkbox_normal);
		}
		btn.setOnClickListener(this);
	}
	private void refreshCarPromptView() {
		ImageView btn = findViewById(R.id.showCarPromptBtn);
		ImageView btnc = findViewById(R.id.showCarEffectBtn);
		btn.setSelected(privacySettings.getCarPrompt() == 1);
		// The effect switch can only be tapped while the prompt switch is on.
		btnc.setEnabled(privacySettings.getCarPrompt() == 1);
		btn.setOnClickListener(this);
	}
	private void refreshNoSeeView() {
		LinearLayout noseeBack = findViewById(R.id.setup_privacy_no_see_back);
		// Tolerates a missing view and null settings, which is why onCreate can call it before any
		// load.
		if (noseeBack != null) {
			noseeBack.setVisibility(View.VISIBLE);
			if (privacySettings != null) {
				TextView noSeenCountView = findViewById(R.id.setup_privacy_no_see_count);
				if (noSeenCountView != null) {
					noSeenCountView.setText(AppUtilsKt.concatToString(privacySettings.noSeeCount));
				}
			}
			noseeBack.setOnClickListener(view -> openNoSeeList(view));
		}
	}
	private void refreshPresentView() {
		ImageView btn = findViewById(R.id.showPresentBtn);
		btn.setSelected(privacySettings.getPresent() == 1);
		btn.setOnClickListener(this);
	}
	private void refreshPrivateChatView() {
		LinearLayout privateChatBack = findViewById(R.id.change_private_chat_op_back);
		if (privateChatBack != null) {
			privateChatBack.setVisibility(View.VISIBLE);
			if (privacySettings != null) {
				TextView opTextView = (TextView)findViewById(R.id.change_private_chat_op);
				// Falls back to a fixed default label when chatOption is empty.
				String op = (opTextView != null && AppUtilsKt.isNotEmptyValue(privacySettings.chatOption)) ?
								privacySettings.chatOption :
								"所有人";
				if (opTextView != null) {
					opTextView.setText(AppUtilsKt.concatToString(op));
				}
			}
			privateChatBack.setOnClickListener(view -> onPrivateChatClick(view));
		}
	}
	private void refreshCustomShowView() {
		ImageView btn = findViewById(R.id.closeCustomShowState);
		btn.setSelected(privacySettings.getCustomShow() == 1);
		btn.setOnClickListener(this);
	}
	private void refreshRewardView() {
		ImageView btn = findViewById(R.id.showRewardBtn);
		btn.setSelected(privacySettings.getReward() == 1);
		btn.setOnClickListener(this);
	}
	private void initTitleBar() {
		((TextView)findViewById(R.id.titleTV)).setText("隐私");
		View btn = findViewById(R.id.topLeftLayout);
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(v -> onBackClick(v));
	}
	/**
	 * The index from the dialog is ignored; any dismissal closes the screen.
	 */
	private void onLoadFailed(int index) {
		finish();
	}
	private void onPrivateChatClick(View view) {
		runWhiteListTask();
	}
	private void refreshVipView() {
		ImageView btn = findViewById(R.id.showVIPBtn);
		btn.setSelected(privacySettings.getVip() == 1);
		btn.setOnClickListener(this);
	}
	private void onBackClick(View view) {
		finish();
	}

	/**
	 * Used by the option task's pre-execute step. The task body runs only once showProgress calls
	 * back, and the three bind methods below follow the same pattern.
	 */
	private static void bindOptionTask(WeakAsyncTask.Builder builder, SetupPrivacyActivity activity) {
		activity.showProgress(() -> builder.execute());
	}

	private static Message updateOptionTask(int i, SetupPrivacyActivity activity) {
		return activity.updateOption(i);
	}

	private static void bindWhiteListTask(WeakAsyncTask.Builder builder, SetupPrivacyActivity activity) {
		activity.showProgress(() -> builder.execute());
	}

	private static void bindChatOptionTask(WeakAsyncTask.Builder builder, SetupPrivacyActivity activity) {
		activity.showProgress(() -> builder.execute());
	}

	private static Message loadChatOptionTask(String str, SetupPrivacyActivity activity) {
		return activity.loadChatOption(str);
	}

	private static void bindLoadTask(WeakAsyncTask.Builder builder, SetupPrivacyActivity activity) {
		activity.showProgress(() -> builder.execute());
	}
	@Override
	public void onClick(View v) {
		// The listed switches require a user id; without one, the user is sent to
		// ActivityNavigator with the start_activity_state extra instead.
		String userId = UserSession.getInstance().getUserId();
		if ((v.getId() == R.id.showVIPBtn ||
						v.getId() == R.id.showPresentBtn ||
						v.getId() == R.id.showCarPromptBtn ||
						v.getId() == R.id.showCarPromptBtn ||
						v.getId() == R.id.showCarEffectBtn || v.getId() == R.id.setup_privacy_buy_mode_btn) && AppUtilsKt.isEmptyValue(userId)) {
			ActivityNavigator navigator = new ActivityNavigator(this);
			navigator.putExtra("start_activity_state", Boolean.TRUE);
			navigator.navigate(false, 200);
			return;
		}

		if (v.getId() == R.id.showVIPBtn) {
			runOptionTask(vipOpType);
		}
		else if (v.getId() == R.id.showPresentBtn) {
			runOptionTask(presentOpType);
		}
		else if (v.getId() == R.id.showRewardBtn) {
			runOptionTask(rewardOpType);
		}
		else if (v.getId() == R.id.showCarPromptBtn) {
			// Car switches are handled locally through handleCarOption. Every other switch goes
			// through runOptionTask and the server.
			handleCarOption(carPromptOpType);
		}
		else if (v.getId() == R.id.showCarEffectBtn) {
			handleCarOption(carEffectOpType);
		}
		else if (v.getId() == R.id.closeCustomShowState) {
			runOptionTask(customShowOpType);
		}
		else if (v.getId() == R.id.setup_privacy_buy_mode_btn) {
			runOptionTask(buyModeOpType);
		}
	}
	/**
	 * Sets buyModeLayout's visibility before any refresh. Only the two null-tolerant rows are
	 * drawn here; the rest wait for loadSettings in onResume.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup_privacy_layout);
		initTitleBar();

		buyModeLayout = findViewById(R.id.setup_privacy_buy_mode_layout);

		Logger.kLog("buymode--->>> onCreate isSupPrivateBuy:" + UserSession.getInstance().supPrivateBuy);


		if (UserSession.getInstance().supPrivateBuy) {
			buyModeLayout.setVisibility(View.VISIBLE);
		} else {
			buyModeLayout.setVisibility(View.GONE);
		}
		refreshNoSeeView();
		refreshPrivateChatView();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinds the root layout after the superclass has torn down.
		AppUtils.unbindLayout(findViewById(R.id.rootLayout));
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed, and does nothing, while PaymentManager2 reports an order
		// ready.
		if (keyCode == KeyEvent.KEYCODE_BACK && PaymentManager2.getInstance().isOrderReady()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so changes made on other screens show up when the user returns.
		loadSettings();
	}
}
