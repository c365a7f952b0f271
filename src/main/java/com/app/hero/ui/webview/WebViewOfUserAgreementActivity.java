/*
 * Shows a web page in one of several styles chosen by the ui-type extra, including an agreement
 * mode and an editor for daily sign-in reminders. onCreate reads the extras and picks the layout,
 * then the top bar and WebView are set up. onStart either builds the WebViewController at once or,
 * for ui types 4 and 17, first reads the agreement text in the background and hands it to the
 * controller as pageUrl. Page callbacks go through onError into messageHandler, which changes the
 * title, blocks or unblocks touches, or sets the top-right action. For action 8 the sign list is
 * fetched and edited in a popup, then saved and turned into repeating alarms when the activity
 * finishes.
 */
package com.app.hero.ui.webview;

import app.api.EventBus;
import app.api.ProtocolService;
import app.async.WeakAsyncTask;
import app.dialog.ConfirmDialog;
import app.download3.SongExporter;
import exception.NetworkException;
import app.network.ApiEndpoint;
import app.network.UrlConfig;
import app.payment.PaymentManager2;
import app.chorus.download.UserSession;
import model.SignItem;
import model.SignListResult;
import app.util.AppUtils;
import app.util.DataCache;
import app.util.DeviceInfo;
import util.Logger;
import app.util.MessageHelper;
import app.util.Prefs;
import app.util.SecureFileUtils;
import app.util.StorageUtil;
import app.util.TextLayout;
import app.ui.gift.SignPopup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hero.ui.PurchaseRecordActivity;
import com.app.hero.ui.context.ActivityStack;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.MyGridView;
import com.app.hero.ui.live.CarMarketActivity;
import com.app.hero.ui.live.SearchCarActivity;
import com.app.hero.ui.service.SignReminderService;
import com.welrafen.kcrypt.KCryptor;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class WebViewOfUserAgreementActivity extends SwipeBackActivity implements WebViewCallback,
		OnClickListener, WebViewController.WebViewCallback, SignTipAdapter.SignTipChangeListener {
	/**
	 * Read once in onCreate; onAgreeClick uses it as the UserSession key for the user's accepted
	 * version, and checkProtocolVersion sends it to the server.
	 */
	private String userToken;
	/**
	 * 当前浏览的网址
	 */
	private String pageUrl = null;
	/**
	 * 页面的样式
	 */
	private int uiType = 0;
	private LinearLayout progressLayout = null;
	private WebView webView = null;
	private LinearLayout loadNewsLayout = null;
	/**
	 * 页面显示的控制器
	 */
	private WebViewController pageController = null;
	/**
	 * 顶部右边按钮
	 */
	private int topRightAction = -1;
	private View topRightLayout = null;
	private View topLeftLayout = null;
	private LinearLayout topBar;

	/**
	 * Codes that loadSignListMessage puts in Message.what; handleResultMessage switches on them.
	 */
	private static final int LIST_LOADED = 1010;
	private static final int LIST_FAILED = 1111;

	private static final int SAVE_SUCCESS = 1212;
	private static final int SAVE_FAILED = 1314;
	/**
	 * Set to true once the page asks for top-right action 8, and stays true; finish() checks it to
	 * decide whether to save the selection and reschedule alarms.
	 */
	private boolean showSignTip = false;
	private FrameLayout rootLayout = null;
	private LinearLayout selectAllLayout = null;
	private RelativeLayout agreementLayout = null;
	private CheckBox selectAllBox = null;
	private SignPopup signPopup = null;
	private View popupView = null;
	private MyGridView signGrid = null;
	private SignTipAdapter signAdapter = null;
	private String reminderText = null;
	private String jumpUrl = null;
	private int reminderOffset = 0;
	/**
	 * Written by loadSignListMessage on the background thread; each item's selected field is 1 or
	 * 0. Grid taps and select-all flip it, and serializeSignStates and getSelectedSignList read
	 * it.
	 */
	private ArrayList<SignItem> signItems = null;
	/**
	 * True while the popup is closed and the icon is shown; false while it is open and the
	 * top-right text reads as done. closeSignPopup relies on callers setting it first.
	 */
	private boolean showEditIcon = true;

	private TextView titleView = null;
	private TextView errorView = null;
	private View shadowView = null;

	/**
	 * Comes from the USERAGREEMENT_TYPE extra and defaults to 3 when missing. With 3 the user must
	 * agree: there is no back button and disagreeing offers to close the app. With 1 the choice is
	 * posted on the event bus and the page closes. With 2 the plain layout is used.
	 */
	private int agreementType = 3;

	@SuppressWarnings("deprecation")
	private Handler messageHandler = new Handler(
			new WeakReference<>(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message m) {
			if(m == null){
				return false;
			}
			if (m.what == 3){
				showSearchTitle((String)m.obj);
			} else if(m.what==7) {
				Object msg = m.obj;
				if(msg!=null) {
					int type = Integer.parseInt((String) msg);
					if (type == 1) {
						setProgressVisible(true);
					} else if (type == 2) {
						setProgressVisible(false);
					}
				}else{
					setProgressVisible(false);
				}
			} else {
				topRightAction = m.what;
				updateTopRightButton(m.what);
			}
			return false;
		}
	}).get());

	@Override
	public void onSignTipChanged() {
		// Keeps the select-all box in step after the adapter changes an item; selectAllBox exists
		// only after showSignPopup has built the popup.
		if(isAllSelected()) {
			selectAllBox.setChecked(true);
		}else{
			selectAllBox.setChecked(false);
		}
	}

	/**
	 * 是否同意用户协议
	 */
	private boolean agreed = false;
	private int agreementVersion = 0;

	/**
	 * Swaps the normal title bar for a search bar that opens SearchCarActivity. A null or blank
	 * title falls back to the string resource.
	 */
	private void showSearchTitle(String title){
		findViewById(com.app.hero.ui.R.id.titleLayout).setVisibility(View.GONE);
		View carTitleLayout = findViewById(com.app.hero.ui.R.id.titleSearchLayout);
		carTitleLayout.setVisibility(View.VISIBLE);
		carTitleLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(WebViewOfUserAgreementActivity.this,
						SearchCarActivity.class));
			}
		});

		TextView tv = (TextView)findViewById(com.app.hero.ui.R.id.carTitleTV);
		if (title != null && title.trim().length() > 0) {
			tv.setText(title);
		}else{
			tv.setText(com.app.hero.ui.R.string.live_room_vip_car);
		}
	}

	/**
	 * The position indexes signItems directly because the adapter is built from the same list. A
	 * tap flips selected between 0 and 1, then refreshes the grid and the select-all box.
	 */
	private AdapterView.OnItemClickListener signItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			if (signItems != null) {
				if (signItems.get(position).selected == 0)
					signItems.get(position).selected = 1;
				else
					signItems.get(position).selected = 0;
				if (signAdapter != null)
					signAdapter.notifyDataSetChanged();

				if (isAllSelected())
					selectAllBox.setChecked(true);
				else
					selectAllBox.setChecked(false);
			}
		}
	};

	/**
	 * Lets the page take touches (true) or blocks them (false) while the sign popup or the page's
	 * own request (message 7) holds it still.
	 */
	private void setProgressVisible(boolean interactive) {
		if (webView != null) {
			webView.setOnTouchListener(interactive ? null : (v, event) -> true);
		}
	}

	/**
	 * A null or empty list returns false, so select-all stays unchecked. For example, 3 items with
	 * 2 selected give a count of 2, which is not 3, so the result is false.
	 */
	private boolean isAllSelected() {
		if (signItems != null && signItems.size() > 0) {
			int selectedCount = 0;
			for (int i = 0; i < signItems.size(); i++) {
				if (signItems.get(i).selected == 1)
					selectedCount++;
			}
			if (selectedCount == signItems.size())
				return true;
		}
		return false;
	}

	/**
	 * Actions 5 and 8 show an icon, and 8 also turns on showSignTip. Actions 1, 2, 4 and 9 show a
	 * text label. Any other value makes the text view visible with whatever text it already holds.
	 * The click itself is resolved later in onClick through the topRightAction field.
	 */
	private void updateTopRightButton(int topRightAction) {
		if (topRightLayout == null) {
			topRightLayout = findViewById(com.app.hero.ui.R.id.topRightLayout);
		}
		topRightLayout.setOnClickListener(this);
		ImageView topRightIView = (ImageView) findViewById(com.app.hero.ui.R.id.topRightIView);
		if (topRightAction == 5
				&& topRightIView != null) {
			topRightIView.setVisibility(View.VISIBLE);
			topRightIView
					.setImageResource(com.app.hero.ui.R.drawable.app_edit_new_wh);
		}else if(topRightAction == 8 && topRightIView != null){
			showSignTip = true;
			topRightIView.setVisibility(View.VISIBLE);
			topRightIView.setImageResource(com.app.hero.ui.R.drawable.sign_tip);
		}else {
			TextView topRightTV = (TextView) findViewById(com.app.hero.ui.R.id.topRightTV);
			if (topRightTV != null) {
				topRightTV.setVisibility(View.VISIBLE);
				if (topRightAction == 1) {
					topRightTV.setText(com.app.hero.ui.R.string.buy_record);
				} else if (topRightAction == 2) {
					topRightTV
							.setText(com.app.hero.ui.R.string.live_room_vip_car_market2);
				} else if (topRightAction == 4) {
					topRightTV.setText(com.app.hero.ui.R.string.live_room_car_info);
				} else if (topRightAction == 9){
					topRightTV.setText("规则");
				}
			}
		}
	}

	/**
	 * The back button is hidden only for the mandatory agreement, meaning ui type 4 or 17 with
	 * agreementType 3. titleView must already be found, since updateTitleText runs here.
	 */
	private void initTopBar() {
		topBar = (LinearLayout)findViewById(com.app.hero.ui.R.id.top);
		updateTitleText();
		topLeftLayout = findViewById(com.app.hero.ui.R.id.topLeftLayout);
		// 必须同意的用户协议页面隐藏返回按钮
		if (uiType == 4
				|| uiType == 17) {
			if (agreementType == 3) {
				topLeftLayout.setVisibility(View.GONE);
			} else {
				topLeftLayout.setVisibility(View.VISIBLE);
				topLeftLayout.setOnClickListener(this);
			}
		} else {
			topLeftLayout.setVisibility(View.VISIBLE);
			topLeftLayout.setOnClickListener(this);
		}
		topRightLayout = findViewById(com.app.hero.ui.R.id.topRightLayout);
	}

	@SuppressLint({ "NewApi", "JavascriptInterface" })
	private void initWebView() {
		progressLayout = (LinearLayout) findViewById(com.app.hero.ui.R.id.lottery_progress);
		webView = (WebView) findViewById(com.app.hero.ui.R.id.webView);
		loadNewsLayout = (LinearLayout) findViewById(com.app.hero.ui.R.id.load_web_news);
		shadowView = findViewById(com.app.hero.ui.R.id.shadowView);
		shadowView.setOnClickListener(null);
		webView.addJavascriptInterface(this, "HTMLOUT");

		// 用户协议页面准备特殊样式
		if ((uiType == 4 || uiType == 17)
				&& agreementType != 2) {
			if (agreementType == 3) {
				setProgressVisible(false);
			}
			agreementLayout = (RelativeLayout) findViewById(com.app.hero.ui.R.id.userAgreement);
			agreementLayout.setVisibility(View.VISIBLE);

			View disAgreeTv = findViewById(com.app.hero.ui.R.id.disAgreeTv);
			View agreeTv = findViewById(com.app.hero.ui.R.id.agreeTv);

			disAgreeTv.setOnClickListener(this::onDisagreeClick);

			agreeTv.setOnClickListener(this::onAgreeClick);
		}

		if (DeviceInfo.getSdkVersion() >= 9)
			webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	/**
	 * With type 3 the stored agreement is cleared and a non-cancellable dialog asks whether to
	 * leave. With type 1 a false result is posted and the page closes. Any other type does
	 * nothing.
	 */
	private void onDisagreeClick(View v) {
		if (agreementType == 3) {
			Prefs.setAgreed(false);
			ConfirmDialog d = new ConfirmDialog(WebViewOfUserAgreementActivity.this,
					WebViewOfUserAgreementActivity::onDisagreeResult);
			d.setCancelable(false);
			d.setContent(AppUtils.getStringRes(com.app.hero.ui.R.string.user_agreement_tipcontent));
			d.setButtons("确定", "取消");
			d.show();
		} else if (agreementType == 1) {
			agreed = false;
			if ((uiType == 4 || uiType == 17)
					&& agreementType == 1) {
				EventBus.getInstance().post("refreshAgreement", agreed);
			}
			finish();
		}
	}

	/**
	 * Result 1 closes every activity in the stack; any other result leaves the agreement page
	 * open.
	 */
	private static void onDisagreeResult(int result) {
		if (result == 1) {
			ActivityStack.getInstance().finishAll();
		}
	}

	/**
	 * With type 1 a true result is posted and the page closes. With type 3 the user's accepted
	 * version, stored per token, is compared with the latest version in prefs. For example, stored
	 * 2 and latest 3 start the server check when a token exists. The check's callback does nothing
	 * once the finish() below has run, so only the request itself takes effect.
	 */
	private void onAgreeClick(View v) {
		agreed = true;
		if ((uiType == 4 || uiType == 17) && agreementType == 1) {
			EventBus.getInstance().post("refreshAgreement", agreed);
			finish();
		} else if ((uiType == 4 || uiType == 17) && agreementType == 3) {
			int userAgreementVersion = UserSession.getInstance().getInt(userToken, 0);
			agreementVersion = Prefs.getInt("KURO_OK_LATEST_USER_PROTOCOL_VERSIOINF", 0);
			if (userToken != null && userToken.trim().length() > 0 && userAgreementVersion < agreementVersion) {
				checkAgreementVersion();
			}
			Prefs.setAgreed(true);
			finish();
		}
	}

	@Override
	public void onError(int type, String msg) {
		Message message = Message.obtain();
		message.what = type;
		message.obj = msg;
		messageHandler.sendMessage(message);
	}

	@Override
	public void onRefresh() {
		shadowView.setVisibility(View.GONE);
		setProgressVisible(true);
	}

	@Override
	public void onClose() {
		shadowView.setVisibility(View.VISIBLE);
		setProgressVisible(false);
	}

	@Override
	public void onStarted(String url) {

	}

	@Override
	public void onFinished(String url) {

	}

	@Override
	public void onBackPressed() {
		if (pageController == null || !pageController.hideCustomView()) {
			super.onBackPressed();
		}
	}

	@Override
	public void onResult(boolean result) {

	}

	@Override
	public void finish() {
		super.finish();
		if (showSignTip) {
			WeakAsyncTask
					.Companion
					.<WebViewOfUserAgreementActivity, Message>create(this)
					.withAsyncExec(WebViewOfUserAgreementActivity::saveSignListTask)
					.withCallback(WebViewOfUserAgreementActivity::handleFinishMessage)
					.start();
			rescheduleSignAlarms();
		}
	}

	/**
	 * These helpers are static, so the task lambdas hold no reference to the activity; the task
	 * passes the activity in as the first argument.
	 */
	private static Message saveSignListTask(WebViewOfUserAgreementActivity self) {
		return self.saveSignListMessage();
	}

	private static void handleFinishMessage(WebViewOfUserAgreementActivity self, Message msg) {
		if (self.isFinishing() || self.destroyed) {
			return;
		}
		self.handleResultMessage(msg);
	}

	/**
	 * 设置闹钟提醒
	 *
	 * @param timeInterval 闹钟比签到时间提前的秒数
	 */
	private void scheduleSignAlarm(int hour, int min, int timeInterval, String tip, int id) {

		Intent signIntent = new Intent(WebViewOfUserAgreementActivity.this,
				SignReminderService.class);
		signIntent.setAction("com.app.hero.ui.service.SignReminderService");
		signIntent.putExtra("title", "K歌达人");
		signIntent.putExtra("content", tip);
		signIntent.putExtra("jumpUrl", jumpUrl);
		signIntent.putExtra("id", id);
		PendingIntent pendingIntent = PendingIntent.getService(
				WebViewOfUserAgreementActivity.this, id, signIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		android.app.AlarmManager alarm = (android.app.AlarmManager) getSystemService(Context.ALARM_SERVICE);

		long current = System.currentTimeMillis();

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(current);
		calendar.setTimeZone(TimeZone.getDefault());
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, min);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		/* 闹钟时间按 timeInterval 提前 */
		calendar.add(Calendar.MINUTE, -timeInterval / 60);

		if (current > calendar.getTimeInMillis())
			// 已经过了当天时间，明天开始提醒
			calendar.add(Calendar.DATE, 1);

		alarm.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
				AlarmManager.INTERVAL_DAY, pendingIntent);
	}

	/**
	 * Runs off the main thread. A null result, a non-zero code or a NetworkException all give
	 * SAVE_FAILED; a server message, when there is one, goes in obj.
	 */
	private Message saveSignListMessage() {
		Message m = Message.obtain();
		/*
		 * 传入当前各签到项的选中状态
		 */
		String selectStr = serializeSignStates();
		SignListResult result = null;
		String token = UserSession.getInstance().getToken();
		try {
			result = pageController.loadSaveSignList(token, selectStr);
			if (result != null) {
				if (result.code == 0) {
					m.what = SAVE_SUCCESS;
				} else {
					m.what = SAVE_FAILED;
					m.obj = result.message;
				}
			} else {
				m.what = SAVE_FAILED;
			}
		} catch (NetworkException e) {
			m.what = SAVE_FAILED;
		}
		return m;
	}

	/**
	 * Result codes for checkProtocolVersion.
	 */
	private static final int PROTOCOL_CHECK_SUCCESS = 0;
	private static final int P_UPDATED = 1;
	private static final int ERROR = -1000;

	/**
	 * Only the exact answer "0" counts as success. Any other answer, including null, and any
	 * NetworkException both give P_UPDATED.
	 */
	private Message checkProtocolVersion() {
		Message m = Message.obtain();
		m.what = ERROR;
		String updateResult;

		try {
			ProtocolService service = new ProtocolService();
			updateResult = service.getPrivacyProtocol(userToken,agreementVersion);
			if ("0".equals(updateResult)) {
				m.what = PROTOCOL_CHECK_SUCCESS;
			} else {
				m.what = P_UPDATED;
			}
		} catch (NetworkException e) {
			e.printStackTrace();
			m.what = P_UPDATED;
		}
		return m;
	}

	/**
	 * The lambdas get the activity through self rather than capturing this, in the same way as the
	 * static helpers.
	 */
	private void checkAgreementVersion(){
		WeakAsyncTask.Companion.<WebViewOfUserAgreementActivity, Message>create(this).withAsyncExec((self) -> {
			return self.checkProtocolVersion();
		}).withCallback((self, result) -> {
			onProtocolChecked(self, result);
		}).start();
	}

	/**
	 * Does nothing once the activity is finishing or destroyed, so it never touches views that are
	 * gone.
	 */
	private static void onProtocolChecked(WebViewOfUserAgreementActivity self, Message result) {
		if (self.isFinishing() || self.destroyed) {
			return;
		}
		self.handleResultMessage(result);
	}

	private static Message loadSignListTask(WebViewOfUserAgreementActivity self) {
		return self.loadSignListMessage();
	}

	private static void onSignListLoaded(WebViewOfUserAgreementActivity self, Message result) {
		if (self.isFinishing() || self.destroyed) {
			return;
		}
		self.handleResultMessage(result);
	}

	private static void showLoading(WebViewOfUserAgreementActivity self) {
		self.showProgress(null);
	}

	/**
	 * Runs on the background thread; showLoading runs first as the pre-execute step.
	 */
	private static String loadAgreementText(WebViewOfUserAgreementActivity self) {
		return self.readAgreementText();
	}

	/**
	 * Non-blank text becomes pageUrl and the controller is built from it. With blank text the
	 * spinner is dismissed and no controller is built, so the page stays empty.
	 */
	private static void onAgreementLoaded(WebViewOfUserAgreementActivity self, String text) {
		if (self.isFinishing() || self.destroyed) {
			return;
		}
		self.dismissProgress();
		if (TextLayout.isNotBlank(text)) {
			self.pageUrl = text;
			self.initWebController();
		}
	}

	/**
	 * Tries the cached decrypted file first, then falls back to the bundled useragreement asset,
	 * decrypted by KCryptor. Any exception is logged and whatever was read so far is returned,
	 * which may be null. The String uses the platform default charset.
	 */
	private String readAgreementText() {
		String result = null;
		try {
			String cachePath = StorageUtil.provider.getAgreementPath();
			DataCache pref = DataCache.INSTANCE;
			if (pref.hasCachedFile(cachePath)) {
				result = pref.readDecryptedText(cachePath);
			}
			if (!TextLayout.isNotBlank(result)) {
				AssetManager asset = getAssets();
				InputStream in = asset.open("useragreement");
				if (in != null) {
					try {
						byte[] data = SecureFileUtils.readStreamFully(in);
						byte[] decryData = KCryptor.decrypt(data);
						result = new String(decryData);
					} finally {
						in.close();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log("agreement","loadAssets error:"+e.getMessage());
		}
		return result;
	}

	/**
	 * Runs off the main thread. On code 0 it stores the reminder text, jump URL, offset and items
	 * in fields that the popup and alarm code read later; failures give LIST_FAILED with the
	 * server message, if any.
	 */
	private Message loadSignListMessage() {
		Message m = Message.obtain();

		SignListResult result = null;
		String token = UserSession.getInstance().getToken();
		try {
			result = pageController.getSignList(token);
			if (result != null) {
				if (result.code == 0) {
					reminderText = result.reminderText;
					jumpUrl = result.jumpUrl;
					reminderOffset = result.reminderOffset;
					signItems = result.items;
					m.what = LIST_LOADED;
				} else {
					m.what = LIST_FAILED;
					m.obj = result.message;
				}
			} else {
				m.what = LIST_FAILED;
			}
		} catch (NetworkException e) {
			m.what = LIST_FAILED;
		}
		return m;
	}

	/**
	 * The popup views are inflated once and reused, but the adapter is rebuilt on every call so it
	 * sees the current list. While the popup is open, the back button's listener is removed and
	 * page touches are blocked; closeSignPopup restores both.
	 */
	private void showSignPopup() {
		if (signItems == null || signItems.size() == 0) {
			MessageHelper.showFailToast("列表获取失败");
			return;
		}
		if (signPopup == null) {
			signPopup = new SignPopup();
			LayoutInflater inflater = LayoutInflater.from(this);
			popupView = inflater.inflate(
					com.app.hero.ui.R.layout.sign_tip_popouwindow_layout,
					null);
			signGrid = (MyGridView) popupView
					.findViewById(com.app.hero.ui.R.id.sign_list_gridview);
			signGrid.setOnItemClickListener(signItemClickListener);
			selectAllLayout = (LinearLayout) popupView.findViewById(com.app.hero.ui.R.id.select_all_cb_layout);
			selectAllLayout.setOnClickListener(this);
			selectAllBox = (CheckBox) popupView.findViewById(com.app.hero.ui.R.id.select_all_cb);
			selectAllBox.setOnClickListener(this);
		}
		// Padding is reset here and worked out again after the popup shows, so an old value never
		// lingers.
		selectAllLayout.setPadding(0, 0, 0, 0);
		if (isAllSelected())
			selectAllBox.setChecked(true);
		signAdapter = new SignTipAdapter(this, signItems, this);
		signGrid.setAdapter(signAdapter);
		signPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		signPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		ColorDrawable dw = new ColorDrawable(0x77000000);
		signPopup.setBackgroundDrawable(dw);
		signPopup.setContentView(popupView);
		topLeftLayout.setOnClickListener(null);

		setProgressVisible(false);
		signPopup.setAnimationStyle(com.app.hero.ui.R.style.popupwindow_style);
		signPopup.showAsDropDown(topBar);

		// getWidth gives the laid-out width, not the measured one, so it is read 50 ms after the
		// popup is shown. The left padding centres the layout in a third of the screen. For
		// example, a 1080 width and a layout 200 wide give (360 - 200) / 2 = 80, minus the scaled
		// 3.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

			@Override
			public void run() {
				if (selectAllLayout != null) {
					int width = View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED);
					int height = View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED);
					selectAllLayout.measure(width, height);
					int left_padding = 3;
					int padding = ScreenAdapter.scaleInt(left_padding);

					int layout_width = selectAllLayout.getWidth();
					layout_width = (ScreenAdapter.screenWidth / 3 - layout_width) / 2
							- padding;

					int topPadding = ScreenAdapter.scaleInt(15);
					selectAllLayout.setPadding(layout_width, topPadding, 0, topPadding);

				}
			}
		}, 50);
	}

	/**
	 * Old alarms are cancelled first, then one alarm is set per selected time, with its request
	 * code being the time's index in the selected list. "$time$" in reminderText is replaced by
	 * the time. Only strings with exactly one colon are used; for example, "21:30" gives hour 21
	 * and minute 30. Non-numeric parts are logged and skipped.
	 */
	private void rescheduleSignAlarms() {
		if (signItems == null)
			return;
		cancelSignAlarms();
		ArrayList<String> selectedTimes = getSelectedSignList();
		try {
			if (selectedTimes != null && selectedTimes.size() > 0) {
				for (int i = 0; i < selectedTimes.size(); i++) {
					String time = selectedTimes.get(i);
					String tip = reminderText;
					if (reminderText != null && reminderText.contains("$time$"))
						tip = reminderText.replace("$time$", time);
					String[] times = time.split(":");
					if (times != null && times.length == 2) {
						try {
							int hour = Integer.parseInt(times[0].trim());
							int min = Integer.parseInt(times[1].trim());
							scheduleSignAlarm(hour, min, reminderOffset, tip, i);
						} catch (NumberFormatException e) {
							Logger.log("sign", "invalid reminder time:" + time);
						}
					}
				}
			} else
				cancelSignAlarms();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log("sign", "schedule reminders error:" + e.getMessage());
		}
	}

	/**
	 * Alarms are matched by intent action and component, since extras don't count, plus request
	 * code. The codes tried run from 0 to the list size minus 1, with at least one. Scheduled
	 * codes index the selected list, which is never longer than signItems, so all of them are
	 * covered.
	 */
	private void cancelSignAlarms() {
		Intent signIntent = new Intent(this, SignReminderService.class);
		signIntent.setAction("com.app.hero.ui.service.SignReminderService");
		android.app.AlarmManager alarm = (android.app.AlarmManager) getSystemService(Context.ALARM_SERVICE);
		int count = signItems != null ? Math.max(signItems.size(), 1) : 1;
		for (int i = 0; i < count; i++) {
			PendingIntent pendingIntent = PendingIntent.getService(this, i,
					signIntent, 0);
			alarm.cancel(pendingIntent);
		}
	}

	/**
	 * 记录当前已经选择的列表 格式 2-0|3-1|5-0
	 */
	private String serializeSignStates() {
		StringBuffer stateBuf = new StringBuffer();
		if (signItems != null && signItems.size() > 0) {
			for (int i = 0; i < signItems.size(); i++) {
				SignItem item = signItems.get(i);
				if (item != null) {
					stateBuf.append(item.id + "-" + item.selected
							+ "|");
				}
			}
			if (stateBuf.toString() != null && !stateBuf.toString().trim().equals(""))
				return stateBuf.toString().substring(0,
						stateBuf.toString().length() - 1);
		}
		return null;
	}

	/**
	 * 获取当前已经选中的列表时间
	 */
	private ArrayList<String> getSelectedSignList() {
		ArrayList<String> selectedIds = new ArrayList<>();
		if (signItems != null && signItems.size() > 0) {
			for (int i = 0; i < signItems.size(); i++) {
				if (signItems.get(i).selected == 1) {
					selectedIds.add(signItems.get(i).time);
				}
			}
		}
		return selectedIds;
	}

	/**
	 * The top-right view is updated from showEditIcon, so callers flip that flag before calling
	 * this.
	 */
	private void closeSignPopup() {
		topLeftLayout.setOnClickListener(this);
		setProgressVisible(true);
		if (signPopup != null)
			signPopup.dismiss();
		updateTopRightIcon();
	}

	/**
	 * Only the list codes are handled; any other code is ignored.
	 */
	private void handleResultMessage(Message msg) {
		if (msg == null)
			return;
		switch (msg.what) {
		case LIST_LOADED:
			showSignPopup();
			break;
		case LIST_FAILED: {
			String message = (String) msg.obj;
			if (message == null || message.trim().length() == 0)
				message = "列表获取失败";
			MessageHelper.showFailToast(message);
		}
			break;
		}
	}

	private void updateTopRightIcon() {
		ImageView topRightIView = (ImageView) findViewById(com.app.hero.ui.R.id.topRightIView);
		TextView topRightTV = (TextView) findViewById(com.app.hero.ui.R.id.topRightTV);
		if (showEditIcon) {
			topRightTV
					.setVisibility(View.GONE);
			topRightIView
					.setVisibility(View.VISIBLE);
		}else {
			topRightIView
					.setVisibility(View.GONE);
			topRightTV.setText("完成");
			topRightTV.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == com.app.hero.ui.R.id.topLeftLayout) {
			if (!PaymentManager2.getInstance().isOrderReady()) {
				finish();
			}
		} else if (v.getId() == com.app.hero.ui.R.id.topRightLayout) {
			if (topRightAction == 1) {
				Intent i = new Intent(this, PurchaseRecordActivity.class);
				startActivity(i);
			} else if (topRightAction == 2) {
				CarMarketActivity.openCarMarket(this,
						UserSession.getInstance().getToken());
			} else if (topRightAction == 4){
				WebViewOfUserAgreementActivity.openPage(this, UrlConfig
						.getUrl(ApiEndpoint.CAR_INFO), 0);
			} else if (topRightAction == 5) {
				if (pageController != null)
					pageController
							.callJsNoArgs("touchHelpBtn");
			} else if (topRightAction == 8) {
				if (showEditIcon) {
					showEditIcon = !showEditIcon;
					if (signItems != null && signItems.size() > 0) {
						showSignPopup();
					} else {
						WeakAsyncTask
								.Companion
								.<WebViewOfUserAgreementActivity, Message>create(this)
								.withAsyncExec(WebViewOfUserAgreementActivity::loadSignListTask)
								.withCallback(WebViewOfUserAgreementActivity::onSignListLoaded)
								.start();
					}
					updateTopRightIcon();
				} else {
					showEditIcon = !showEditIcon;
					closeSignPopup();
				}
			}else if(topRightAction == 9){
				if (pageController != null){
					pageController
							.callJsNoArgs("touchHelpBtn");
				}
			}

		} else if (v.getId() == com.app.hero.ui.R.id.select_all_cb) {
			selectAllSigns(selectAllBox.isChecked());
		} else if (v.getId() == com.app.hero.ui.R.id.select_all_cb_layout) {
			// A tap on the row flips the box itself before applying it, since the row and the box
			// share this handler.
			selectAllBox.setChecked(!selectAllBox.isChecked());
			selectAllSigns(selectAllBox.isChecked());
		}
	}

	/**
	 * Sets every item to 1 or 0 and refreshes the grid; a null or empty list is left alone.
	 */
	private void selectAllSigns(boolean selected) {
		if (signItems != null && signItems.size() > 0) {
			for (int i = 0; i < signItems.size(); i++) {
				if(selected)
					signItems.get(i).selected = 1;
				else signItems.get(i).selected = 0;
			}
		if(signAdapter != null)
			signAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * No USERAGREEMENT_TYPE extra is added, so ui types 4 and 17 opened this way get the mandatory
	 * agreementType 3.
	 */
	public static void openPage(Activity activity, String url, int uiType) {
		Intent webviewIntent = new Intent(activity,
				WebViewOfUserAgreementActivity.class);
		webviewIntent.putExtra("key_url", url);
		webviewIntent.putExtra("key_ui_type", uiType);
		activity.startActivity(webviewIntent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Logger.getInstance().debugLog("WebViewOfBrowseActivity intent.toURI = " + intent.toURI());
		userToken = UserSession.getInstance().getToken();
		pageUrl = intent.getStringExtra("key_url");
		uiType = intent.getIntExtra("key_ui_type", 0);
		agreementType = intent.getIntExtra("USERAGREEMENT_TYPE", 3);

		if (uiType == 14) {
			setFullScreen();
		}
		if ((uiType == 4 || uiType == 17)
				&& agreementType != 2) {
			setContentView(com.app.hero.ui.R.layout.webview_browse_user_agreement_layout);
		} else{
			setContentView(com.app.hero.ui.R.layout.webview_browse_layout);
		}
		rootLayout = (FrameLayout)findViewById(com.app.hero.ui.R.id.rootLayout);
		titleView = (TextView)findViewById(com.app.hero.ui.R.id.titleTV);
		errorView = (TextView)findViewById(com.app.hero.ui.R.id.errorMsgView);
		if(uiType == 14)
			findViewById(com.app.hero.ui.R.id.top).setVisibility(View.GONE);
		else findViewById(com.app.hero.ui.R.id.top).setVisibility(View.VISIBLE);

		initTopBar();
		initWebView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (downloader != null) {
			downloader.cleanup();
		}
		progressLayout.destroyDrawingCache();
		progressLayout = null;
		if (pageController != null)
			pageController.onDestroyView();
		AppUtils.unbindLayout(rootLayout);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (signPopup != null && signPopup.isShowing()) {
				showEditIcon = true;
				closeSignPopup();
				return false;
			} else if((uiType == 4 || uiType == 17)
					&& agreementType == 3) {
				ConfirmDialog d = new ConfirmDialog(this,
						WebViewOfUserAgreementActivity::onExitDialogResult);
				d.setCancelable(false);
				d.setContent(AppUtils.getStringRes(com.app.hero.ui.R.string.user_agreement_tipcontent));
				d.setButtons("确定", "取消");
				d.show();
				return true;
			}else if (pageController != null && pageController.goBack()) {
				finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private static void onExitDialogResult(int result) {
		if (result == 1) {
			ActivityStack.getInstance().finishAll();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (pageController != null)
			pageController.onPauseView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (pageController != null) {
			pageController.onResumeView();
			String result = Prefs
					.getString(
							"web_share_result",
							null);
			if (result != null) {
				String[] results = result.split("\\|");
				if (results != null && results.length == 2) {
					String callback = results[0];
					String status = results[1];
					String argument = UserSession.getInstance().getToken() + "|"
							+ DeviceInfo.getChannelId() + "|" + DeviceInfo.getPlatformCode()
							+ "|" + DeviceInfo.getVersionName() + "|" + Build.VERSION.SDK_INT
							+ "|1818|" + status;
					pageController.callJsFunctionWithTwoArgs(
							"notice_share_result", callback, argument);
				}
				Prefs.remove("web_share_result");
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (pageController == null) {
			if (uiType == 4 || uiType == 17) {
				if (loadingDialog != null) {
					return;
				}
				WeakAsyncTask
						.Companion
						.<WebViewOfUserAgreementActivity, String>create(this)
						.withPreExecute(WebViewOfUserAgreementActivity::showLoading)
						.withAsyncExec(WebViewOfUserAgreementActivity::loadAgreementText)
						.withCallback(WebViewOfUserAgreementActivity::onAgreementLoaded)
						.start();
			} else {
				initWebController();
			}
		}
	}

	/**
	 * The controller gets uiType as its version and uses this activity for both button and page
	 * callbacks.
	 */
	private void initWebController() {
		pageController = new WebViewController(this, webView, pageUrl,
				progressLayout, errorView, titleView, loadNewsLayout, rootLayout, false);
		pageController.setVersion(uiType);
		pageController.setButtonCallback(this);
		pageController.setPageListener(this);
		if (pageController != null) {
			progressLayout.setVisibility(View.VISIBLE);
			pageController.reloadHtmlData();
		}
	}

	/**
	 * Ui types not listed keep the title from the layout.
	 */
	private void updateTitleText() {
		if (titleView != null) {
            switch (uiType) {
                case 1:
                    titleView.setText(AppUtils.getStringRes(com.app.hero.ui.R.string.lucky_lottery));
                    break;
                case 10:
                    titleView.setText(AppUtils.getStringRes(com.app.hero.ui.R.string.app_name));
                    break;
                case 3:
                    titleView.setText(AppUtils.getStringRes(com.app.hero.ui.R.string.privinix_verify));
                    break;
                case 4:
                    titleView.setText(AppUtils.getStringRes(com.app.hero.ui.R.string.user_protocol));
                    break;
                case 6:
                    titleView.setText(AppUtils.getStringRes(com.app.hero.ui.R.string.help_title));
                    break;
                case 7:
                    titleView.setText(AppUtils.getStringRes(com.app.hero.ui.R.string.live_rank));
                    break;
				case 15:
					titleView.setText("活动奖章");
					break;
				case 17:
					titleView.setText(AppUtils.getStringRes(com.app.hero.ui.R.string.private_protocol));
					break;
				case 16:
					titleView.setText("导出歌曲");
					break;
            }
		}
	}

	private SongExporter downloader = null;

	@Override
	public Resources getResources() {
		return HeroApplication.resourcesWithDefaultFontScale(this, super.getResources());
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		Context wrapped = HeroApplication.withDefaultFontScale(newBase);
		super.attachBaseContext(wrapped);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (pageController != null) {
			pageController.handleActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Called only for ui type 14, and before setContentView, so the flag applies when the layout
	 * is first laid out.
	 */
	private void setFullScreen() {
		this.getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
