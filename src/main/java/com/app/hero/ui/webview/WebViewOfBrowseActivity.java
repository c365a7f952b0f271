/*
 * Shows a web page in a WebView, with its title, layout and top-bar buttons chosen by a ui type
 * extra; types 4 and 17 instead show agreement text, read from a cache or an encrypted asset, with
 * agree and disagree buttons. A WebViewController loads the page and reports back through
 * callbacks; the codes it reports pass through messageHandler and change the top-right button, the
 * title or whether the page takes touches. Top-right action 8 opens a popup grid of sign reminder
 * times, fetched on a background task; on finish the choices are sent to the server and turned
 * into daily repeating alarms. Export links are resolved in the background and the file is
 * downloaded on a worker thread.
 */
package com.app.hero.ui.webview;

import app.api.EventBus;
import app.api.ProtocolService;
import app.api.RecordApi;
import app.async.WeakAsyncTask;
import app.network.ApiEndpoint;
import app.network.UrlConfig;
import app.dialog.ConfirmDialog;
import app.dialog.DialogClickListener;
import app.download3.SongExporter;
import app.login.ActivityNavigator;
import exception.NetworkException;
import popup.ErrorDialog;
import app.payment.PaymentManager2;
import app.ui.gift.SignPopup;
import app.chorus.download.UserSession;
import model.SignItem;
import model.SignListResult;
import app.callback.TaskCallback;
import app.util.AppUtils;
import app.util.DataCache;
import app.util.DeviceInfo;
import util.Logger;
import app.util.MessageHelper;
import app.util.Prefs;
import app.util.SecureFileUtils;
import app.util.StorageUtil;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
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
import com.app.hero.ui.R;
import com.app.hero.ui.account.LoginShowDialogActivity;
import com.app.hero.ui.context.ActivityStack;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.ScreenAdapter;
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

public class WebViewOfBrowseActivity extends HiltWebViewActivity implements WebViewCallback, View.OnClickListener, WebViewController.WebViewCallback, SignTipAdapter.SignTipChangeListener{

	/**
	 * Read from the "key_ui_type" extra. It picks the title, the layout and, for 4 and 17, the
	 * agreement handling; 14 is full screen with no top bar.
	 */
	private int uiType = 0;
	/**
	 * From the "USERAGREEMENT_TYPE" extra, default 3. With 3 the back button is hidden and
	 * declining asks to close every activity; with 1 the choice is posted as a "refreshAgreement"
	 * event; with 2 the page is handled like an ordinary web page.
	 */
	private int agreementType = 3;
	private boolean agreed = false;
	private String pageUrl = null;
	private LinearLayout progressLayout = null;
	private WebView webView = null;
	private LinearLayout loadNewsLayout = null;
	private WebViewController pageController = null;
	/**
	 * Set once the top-right button becomes the sign icon (code 8); finish then saves the
	 * selection states and rebuilds the alarms.
	 */
	private boolean showSignTip = false;
	private LinearLayout topBar = null;
	private View topRightLayout = null;
	/**
	 * Last code from messageHandler's default branch; onClick on the top-right view dispatches on
	 * it, and -1 means no action was set.
	 */
	private int topRightAction = -1;
	private View topLeftLayout = null;
	/**
	 * True while the sign popup is closed and the icon shows; false while it is open and the text
	 * label shows.
	 */
	private boolean showEditIcon = true;
	/**
	 * handleListMessage acts only on listLoadedWhat and listFailedWhat; the two status codes are
	 * produced by fetchSignStatus.
	 */
	private final int listLoadedWhat = 1010;
	private final int listFailedWhat = 1111;
	private final int statusOkWhat = 1212;
	private final int statusFailedWhat = 1314;


	private LinearLayout selectAllLayout = null;

	private RecordApi cipherClient;
	private String userToken;

	private RelativeLayout agreementLayout = null;

	// 是否全选
	private CheckBox selectAllBox = null;
	//签到弹窗
	private SignPopup signPopup = null;
	private View popupView = null;
	private int popupState = 0;
	private MyGridView signGrid = null;
	private SignTipAdapter signAdapter = null;
	/**
	 * Reminder text template; rescheduleSignAlarms replaces each "$time$" in it with the alarm's
	 * time string.
	 */
	private String reminderText = null;
	private String jumpUrl = null;
	/**
	 * scheduleSignAlarm divides this by 60 and moves the alarm that many minutes earlier, so 600
	 * gives 10 minutes.
	 */
	private int reminderOffset = 0;
	/**
	 * Written by fetchSignList on a worker thread and read on the UI thread; each item's selected
	 * is 0 or 1.
	 */
	private ArrayList<SignItem> signItems = null;
	private View shadowView = null;

	@Override
	public void onSignTipChanged() {
		if (isAllSelected()) {
			selectAllBox.setChecked(true);
		} else {
			selectAllBox.setChecked(false);
		}
	}

	@Override
	public void onResult(boolean removeHeader) {
	}

	// 最新的用户协议版本号
	private int agreementVersion = 0;

	/**
	 * Handles UI messages posted from the page callbacks.
	 */
	private Handler messageHandler = new Handler(
			new WeakReference<Handler.Callback>(
					new Handler.Callback() {
						@Override
						public boolean handleMessage(Message msg) {
							if(msg==null)
								return false;
		        			
		        			// Code 3 swaps in the car search title with msg.obj as its text, and
		        			// code 7 turns touch on or off. Every other code goes to the top-right
		        			// button.
		        			switch(msg.what)
		        			{
		        			case 3:
		        				showCarTitle((String)msg.obj);
		        				break;
		        			case 7:
		        				String value = (String)msg.obj;
		        				if(value!=null)
		        				{
		        					// "1" lets the page take touches again and "2" blocks them;
		        					// any other number leaves the touch state as it is.
		        					int intVal=Integer.parseInt(value);
		            				if(intVal == 1)	// 客户端将禁止滚动效果取消
		            				{
		            					setPageInteractive(true);
		            				}
		            				else if(intVal == 2)	// 客户端将禁止滚动
		            				{
		            					setPageInteractive(false);
		            				}
		        				}
		        				else
		        				{
		        					setPageInteractive(false);	// 客户端将禁止滚动
		        				}
		        				break;
		        				
		        			// Codes such as 1, 2, 4, 5, 8 and 9 are kept in topRightAction so that
		        			// a later click on the top-right view knows which action to run.
		        			default:
		        				topRightAction = msg.what;
			        			updateTopRightButton(msg.what);
			        			break;
		        			}

                            return false;
                        }
                    }).get());

    /**
     * Each tap flips the tapped item between 0 and 1, redraws the grid and then rechecks whether
     * every item is now selected.
     */
    AdapterView.OnItemClickListener signItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (signItems != null) {
				if (signItems.get(position).selected == 0) {
					signItems.get(position).selected = 1;
				} else {
					signItems.get(position).selected = 0;
				}

				if (signAdapter != null) {
					signAdapter.notifyDataSetChanged();
				}
				if (isAllSelected()) {
					selectAllBox.setChecked(true);
				} else {
					selectAllBox.setChecked(false);
				}
			}
		}
	};

	//下载器
	private SongExporter downloader = null;

    /**
     * Collects the time strings of the items with selected == 1, in list order. Example: times
     * "08:00", "12:00", "20:00" with flags 1, 0, 1 give ["08:00", "20:00"]. A null or empty list
     * gives an empty result.
     */
    private ArrayList<String> getSelectedSignList() {
		ArrayList<String> list = new ArrayList<>();
		if (signItems != null) {
			if (signItems.size() > 0) {
				for (int i = 0; i < signItems.size(); i++) {
					if (signItems.get(i).selected == 1) {
						list.add(signItems.get(i).time);
					}
				}
			}
		}

		return list;
	}

    /**
     * A loaded list opens the popup. On failure the server's message is shown, or the fixed text
     * when it is null or blank. Other codes are ignored.
     */
    private void handleListMessage(Message msg) {
		if (msg != null) {
			if (msg.what == listLoadedWhat) {
				showSignPopup();
			} else if (msg.what == listFailedWhat) {
				String host = (String)msg.obj;
				if (host == null || host.trim().length() == 0) {
					MessageHelper.showFailToast("列表获取失败");
				} else {
					MessageHelper.showFailToast(host);
				}
			}
		}
	}

    /**
     * Code 5 shows the edit image and code 8 the sign icon; codes 1, 2, 4 and 9 set the text
     * label. Other codes make the text view visible without changing its text. If the image view
     * is missing, codes 5 and 8 fall through to the text branch.
     */
    private void updateTopRightButton(int what) {
		if (topRightLayout == null) {
			topRightLayout = findViewById(R.id.topRightLayout);
		}
		topRightLayout.setOnClickListener(this);
		ImageView ivImageView = (ImageView)findViewById(R.id.topRightIView);
		if (what == 5 && ivImageView != null) {
			ivImageView.setVisibility(View.VISIBLE);
			ivImageView.setImageResource(R.drawable.app_edit_new_wh);
		} else if (what == 8 && ivImageView != null) {
			showSignTip = true;
			ivImageView.setVisibility(View.VISIBLE);
			ivImageView.setImageResource(R.drawable.sign_tip);
		} else {
			TextView textView = (TextView)findViewById(R.id.topRightTV);
			if (textView != null) {
				textView.setVisibility(View.VISIBLE);
				if (what == 1) {
					textView.setText(R.string.buy_record);
				} else if (what == 2) {
					textView.setText(R.string.live_room_vip_car_market2);
				} else if (what == 4) {
					textView.setText(R.string.live_room_car_info);
				} else if(what == 9) {
					textView.setText("规则");
				}
			}
		}
	}

    /**
     * On agreement pages that demand consent (type 3) the back button is hidden, so leaving goes
     * only through the agree, disagree or back-key paths.
     */
    private void initTopBar() {
		topBar = (LinearLayout)findViewById(R.id.top);
		updateTitle();
		topLeftLayout = findViewById(R.id.topLeftLayout);
		if ((uiType == 4 || uiType == 17) && agreementType == 3) {
			topLeftLayout.setVisibility(View.GONE);
		} else {
			topLeftLayout.setVisibility(View.VISIBLE);
			topLeftLayout.setOnClickListener(this);
		}
		topRightLayout = findViewById(R.id.topRightLayout);
	}

	/**
	 * Registers this activity as the page's "HTMLOUT" JavaScript object. For agreement types other
	 * than 2 it wires the agree and disagree buttons, hides their bar for type 1, and blocks page
	 * touches for type 3 until the page is shown.
	 */
	@SuppressLint({ "NewApi", "JavascriptInterface" })
	private void initWebView(String url) {
		progressLayout = (LinearLayout)findViewById(R.id.lottery_progress);
		webView = (WebView)findViewById(R.id.webView);
		loadNewsLayout = (LinearLayout)findViewById(R.id.load_web_news);
		shadowView = findViewById(R.id.shadowView);
		// Android marks a view clickable even when given a null listener, so while visible the
		// shadow takes taps that would otherwise reach the page.
		shadowView.setOnClickListener(null);
		webView.addJavascriptInterface(this, "HTMLOUT");
		if (uiType == 4 || uiType == 17) {
			if (agreementType != 2) {
				if (agreementType == 3) {
					setPageInteractive(false);
				}
				agreementLayout = (RelativeLayout) findViewById(R.id.userAgreement);
				if (agreementType == 1) {
					agreementLayout.setVisibility(View.GONE);
				} else {
					agreementLayout.setVisibility(View.VISIBLE);
				}
				findViewById(R.id.disAgreeTv).setOnClickListener(view -> onDisagreeClick(view));
				findViewById(R.id.agreeTv).setOnClickListener(view -> onAgreeClick(view));
			}
		}

		// Over-scroll modes exist only from API level 9.
		if (DeviceInfo.getSdkVersion() >= 9) {
			webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
		}
	}

    /**
     * True only when the list is non-empty and every item has selected == 1. Example: 3 items with
     * 2 selected give 2 < 3, so false. A null or empty list also gives false.
     */
    private boolean isAllSelected() {
		boolean result = false;

		if (signItems != null) {
			int size = signItems.size();
			int defineSize = 0;

			if (size > 0) {
				for (int i = 0; i < signItems.size(); i++) {
					if (signItems.get(i).selected == 1) {
						defineSize++;
					}
				}

				if (defineSize >= size) {
					result = true;
				}
			}
		}
		return result;
	}

    /**
     * Runs on the background thread of startDownloadFlow. It asks RecordApi to export the link
     * with the current user token and returns null if anything throws.
     */
    private String transformUrl(String url, WebViewOfBrowseActivity screen){
    	String result = null;
    	try {
			result = getCipherClient().exportRecord(url, UserSession.getInstance().getUserToken());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
    }
    
    /**
     * Static, so it reaches only the activity handed back by the weak task, and it does nothing
     * once that activity is finishing or destroyed. The resolved link becomes the download URL and
     * the original link is passed as the file name.
     */
    private static void onUrlResolved(String url, WebViewOfBrowseActivity screen, String result){
    	if (screen.isFinishing()||screen.destroyed) {
			return;
		}
    	// 去除缓冲转圈
    	screen.dismissProgress();
    	screen.startDownload(result, url);
    }

    /**
     * Callback for the save started in finish. Its status codes fall through handleListMessage,
     * which acts only on the list codes.
     */
    private static void onStatusMessage(WebViewOfBrowseActivity screen, Message msg){
    	if (screen.isFinishing()||screen.destroyed) {
			return;
		}
    	screen.handleListMessage(msg);
    }

    /**
     * Type 3 records refusal and opens a dialog that cannot be cancelled, where button 1 finishes
     * every activity on the stack. Type 1 posts the refusal and closes this screen. Any other type
     * does nothing.
     */
    private void onDisagreeClick(View view) {
        if (agreementType == 3) {
        	//记录用户未同意协议
        	Prefs.setAgreementAccepted(false);
        	
			ConfirmDialog confirmDialog = new ConfirmDialog(WebViewOfBrowseActivity.this, new DialogClickListener() {
				@Override
				public void onClick(int which) {
					if (which == 1) {
						ActivityStack.getInstance().finishAll();
					}
				}
			});
			confirmDialog.setCancelable(false);
			confirmDialog.setMessage(AppUtils.getStringRes(R.string.user_agreement_tipcontent));
			confirmDialog.setButtons("确定", "取消");
			confirmDialog.show();
		} else if (agreementType == 1) {
			agreed = false;
			
			// agreementType is already 1 in this branch, so only the ui type decides whether the
			// event is posted.
			if((uiType == 4 || uiType == 17) && agreementType == 1)
			{
				EventBus.getInstance().post("refreshAgreement", agreed);
			}
			finish();
		}
    }

    /**
     * Type 1 posts acceptance and closes. Type 3 compares the version this user last agreed to
     * with the latest stored version. Only for a logged-in user whose version is older (say 2
     * against 3) is the server check started. Acceptance is then stored and the screen closes.
     */
    private void onAgreeClick(View view) {
		agreed = true;
		if ((uiType == 4 || uiType == 17) && agreementType == 1) {
			EventBus.getInstance().post("refreshAgreement", agreed);
			finish();
		} else if ((uiType == 4 || uiType == 17) && agreementType == 3) {
			int localVersion = UserSession.getInstance().getAgreedVersion(userToken, 0);
			agreementVersion = Prefs.getInt("KURO_OK_LATEST_USER_PROTOCOL_VERSIOINF", 0);
			if (userToken != null && userToken.trim().length() > 0 && localVersion < agreementVersion) {
				// Started just before finish; the weak task runs its callback only if the activity
				// is not yet finishing or destroyed.
				checkSignReminder();
			}

			// 记录用户同意了协议
			Prefs.setAgreementAccepted(true);
			finish();
		}
	}

    /**
     * Static, so only the weakly held activity is touched; the message is dropped once it is
     * finishing or destroyed.
     */
    private static void onSignCheckMessage(WebViewOfBrowseActivity screen, Message msg){
    	if (screen.isFinishing()||screen.destroyed) {
			return;
		}
		screen.handleListMessage(msg);
    }

    private static void onListFetchMessage(WebViewOfBrowseActivity screen, Message msg){
    	if (screen.isFinishing()||screen.destroyed) {
			return;
		}
		screen.handleListMessage(msg);
    }

    /**
     * Called with the agreement text, not a link. The text is stored in pageUrl and handed to a
     * new controller, built with the extra false argument, which loads it through reloadHtmlData.
     * Null or blank text creates no controller.
     */
    private void loadPageUrl(String url, TextView tv1, TextView tv2) {
		if (url != null && !url.trim().isEmpty()) {
			pageUrl = url;
			pageController = new WebViewController(this, webView, pageUrl, progressLayout, tv1, tv2, loadNewsLayout, (FrameLayout) findViewById(R.id.rootLayout), false);
            pageController.setVersion(uiType);
			pageController.setButtonCallback(this);
			pageController.setPageListener(this);
			if (pageController != null) {
				progressLayout.setVisibility(View.VISIBLE);
				pageController.reloadHtmlData();
			}
		}
	}

    /**
     * Runs on the worker thread started in onStart. Decrypted cached text under the storage cache
     * key is used first; if it is missing or blank, the bundled "useragreement" asset is decrypted
     * with KCryptor. Building the controller is posted back to the main thread. Any exception ends
     * the method silently, so no page is loaded.
     */
    private void loadLocalAgreement(TextView tv1, TextView tv2) {
        try {
            String content;
            String cacheKey = StorageUtil.INSTANCE.getCacheKey();
            DataCache cache = DataCache.INSTANCE;
            if (cache.hasCachedFile(cacheKey)) {
                 content = cache.readDecryptedText(cacheKey);
             } else {
                 content = null;
             }
             if (content == null || content.trim().length() <= 0) {
				try (InputStream inputStream = getAssets().open("useragreement")) {
					if (inputStream != null) {
						byte[] codeByte = KCryptor.decrypt(SecureFileUtils.readStreamFully(inputStream));
						// No charset is named, so Android's default, UTF-8, decodes the bytes.
						content = new String(codeByte);
					}
				}
			}
			String pageContent = content;
			HeroApplication.postToMainThread(() -> loadPageUrl(pageContent, tv1, tv2));
		} catch (Exception e) {
        }
	}

    /**
     * Runs checkProtocolVersion off the UI thread and hands its message to onSignCheckMessage.
     */
    private void checkSignReminder() {
        WeakAsyncTask.Companion.<WebViewOfBrowseActivity, Message>runAsync(this)
                .withAsyncExec(screen -> {
                    return screen.checkProtocolVersion();
                }).withCallback((screen, msg) -> {
                    onSignCheckMessage(screen, msg);
                })
                .start();
    }

    /**
     * Runs off the UI thread. A "0" reply gives what = 0, any other reply or a NetworkException
     * gives 1; other exceptions are not caught here.
     */
    private Message checkProtocolVersion() {
        Message msg = Message.obtain();
        msg.what = -1000;
        try {
            if ("0".equals(new ProtocolService().getPrivacyProtocol(userToken, agreementVersion))) {
                msg.what = 0;
            } else {
                msg.what = 1;
            }
        } catch (NetworkException e) {
            e.printStackTrace();
            msg.what = 1;
        }
        return msg;
    }

    /**
     * Hides the normal title and shows the search bar instead; tapping it opens SearchCarActivity.
     * A null or blank message falls back to the default car title.
     */
    private void showCarTitle(String message) {
		findViewById(R.id.titleLayout).setVisibility(View.GONE);
		View searchBtn = findViewById(R.id.titleSearchLayout);
		searchBtn.setVisibility(View.VISIBLE);
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WebViewOfBrowseActivity.this, SearchCarActivity.class);
				startActivity(intent);
			}
		});

		TextView tv = (TextView)findViewById(R.id.carTitleTV);

		if (message != null && message.trim().length() > 0) {
			tv.setText(message);
		} else {
			tv.setText(R.string.live_room_vip_car);
		}

	}

    /**
     * The id is both an extra and the PendingIntent request code, so each time gets its own alarm
     * and FLAG_UPDATE_CURRENT refreshes its extras. The first trigger is today at hour:minute less
     * reminderOffset / 60 minutes, moved to tomorrow if already past, and then it repeats every
     * day. Example: now 21:00, time 20:30, offset 600 gives 20:20, which is past, so the alarm
     * starts tomorrow at 20:20.
     */
    private void scheduleSignAlarm(int hour, int minute, int reminderOffset, String content, int id) {
		Intent intent = new Intent(this, SignReminderService.class);
		intent.setAction("com.app.hero.ui.service.SignReminderService");
		String title = "K歌达人";
		intent.putExtra("title", title);
		intent.putExtra("content", content);
		intent.putExtra("jumpUrl", jumpUrl);
		intent.putExtra("id", id);
		PendingIntent sender = PendingIntent.getService(this, id,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		long firstTime = System.currentTimeMillis();
		// 86,400,000 ms still fits in an int.
		int MSECOND_DAY = 24 * 60 * 60 * 1000;
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(firstTime);
		calendar.setTimeZone(TimeZone.getDefault());
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.add(Calendar.MINUTE, -(reminderOffset / 60));

		if (firstTime > calendar.getTimeInMillis()) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), MSECOND_DAY, sender);
	}

    /**
     * Ui types not listed here keep the title text from the layout.
     */
    private void updateTitle() {
		TextView tv = (TextView)findViewById(R.id.titleTV);
		if (tv != null) {
			if (uiType == 1) {
				tv.setText(AppUtils.getStringRes(R.string.lucky_lottery));
			} else if (uiType == 6) {
				tv.setText(AppUtils.getStringRes(R.string.help_title));
			} else if (uiType == 4) {
				tv.setText(AppUtils.getStringRes(R.string.user_protocol));
			} else if (uiType == 17) {
				tv.setText(AppUtils.getStringRes(R.string.private_protocol));
			} else if (uiType == 3) {
				tv.setText(AppUtils.getStringRes(R.string.privinix_verify));
			} else if (uiType == 7) {
				tv.setText(AppUtils.getStringRes(R.string.live_rank));
			} else if (uiType == 15) {
				tv.setText("活动奖章");
			} else if (uiType == 10) {
				tv.setText(AppUtils.getStringRes(R.string.app_name));
			} else if(uiType == 16){
				tv.setText("导出歌曲");
			}
		}
	}

	private void showMessageDialog(String message) {
		ErrorDialog d = new ErrorDialog(this, message);
		d.show();
	}

    /**
     * Without items it only shows the failure toast. The popup and its views are created on the
     * first call and reused; the adapter is rebuilt every time on the current list. While it is
     * open, back clicks and page touches are blocked until dismissSignPopup restores them.
     */
    private void showSignPopup() {
		if (signItems == null || signItems.size() == 0) {
			MessageHelper.showFailToast("列表获取失败");
			return;
		}

		if (signPopup == null) {
			signPopup = new SignPopup();
			popupView = LayoutInflater.from(WebViewOfBrowseActivity.this).inflate(
					R.layout.sign_tip_popouwindow_layout, null);
			signGrid = (MyGridView)popupView.findViewById(R.id.sign_list_gridview);
			signGrid.setOnItemClickListener(signItemClickListener);

			selectAllLayout = (LinearLayout)popupView.findViewById(R.id.select_all_cb_layout);
			selectAllLayout.setOnClickListener(this);
			selectAllBox = (CheckBox)popupView.findViewById(R.id.select_all_cb);
			selectAllBox.setOnClickListener(this);
		}
		// Clears the padding from an earlier showing before the delayed runnable measures the
		// layout again.
		selectAllLayout.setPadding(0, 0, 0, 0);


		// The box is only ever checked here; when not every item is selected it keeps whatever
		// state it had before.
		boolean selectAll = isAllSelected();
		if (selectAll) {
			selectAllBox.setChecked(true);
		}

		signAdapter = new SignTipAdapter(WebViewOfBrowseActivity.this, signItems,
				WebViewOfBrowseActivity.this);
		signGrid.setAdapter(signAdapter);

		signPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		signPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		int color = 0x77000000;
		ColorDrawable dw = new ColorDrawable(color);
		signPopup.setBackgroundDrawable(dw);

		signPopup.setContentView(popupView);
		topLeftLayout.setOnClickListener(null);
		setPageInteractive(false);
		signPopup.setAnimationStyle(R.style.popupwindow_style);
		// Anchored to the top bar, so the popup opens just below it.
		signPopup.showAsDropDown(topBar);

		// 手动设置选择全部按钮的位置
		new Handler(Looper.getMainLooper()).postDelayed(
				new Runnable() {

					@Override
					public void run() {
						// Runs 50 ms later so the layout has a width. It centres the select-all
						// control in the first third of the screen, less scaleInt(3). Example:
						// screenWidth 1080, width 200 and scaleInt(3) = 3 give (360 - 200) / 2 - 3
						// = 77 px of left padding; top and bottom padding become scaleInt(15).
						if (selectAllLayout != null) {
							int paddingLeft = 0, paddingRight = 0, paddingTop = 0, paddingBottom = 0;
							int w = View.MeasureSpec.makeMeasureSpec(0,
									View.MeasureSpec.UNSPECIFIED);
							int h = View.MeasureSpec.makeMeasureSpec(0,
									View.MeasureSpec.UNSPECIFIED);
							selectAllLayout.measure(w, h);

							paddingTop = ScreenAdapter.scaleInt(3);

							int tmpWidth = selectAllLayout.getWidth();

							paddingLeft = (ScreenAdapter.screenWidth / 3
									- tmpWidth) / 2
									- paddingTop;

							paddingTop = paddingBottom = ScreenAdapter.scaleInt(15);
							selectAllLayout.setPadding(paddingLeft,
									paddingTop, paddingRight, paddingBottom);
						}
					}
				}, 50);
	}

	/**
	 * The url and type become the "key_url" and "key_ui_type" extras that onCreate reads.
	 */
	public static void openWebView(Activity context, String url, int type) {
		Intent intent = new Intent(context, WebViewOfBrowseActivity.class);
		intent.putExtra("key_url", url);
		intent.putExtra("key_ui_type", type);
		context.startActivity(intent);
	}

	/**
	 * Needs a top activity and a non-null url. A logged-in user gets the page opened with type 0;
	 * otherwise login opens, unless the login dialog activity is already on top.
	 */
	public static void openUrlIfLoggedIn(String url) {
		Activity nav = ActivityStack.getInstance().getTopActivity();
		if (nav != null && url != null) {
			String t1 = UserSession.getInstance().getUserToken();
			boolean isLoggedIn = UserSession.getInstance().isLoggedIn(t1);
			if (isLoggedIn) {
				Intent i = new Intent(nav, WebViewOfBrowseActivity.class);
				i.putExtra("key_url", url);
				i.putExtra("key_ui_type", 0);
				nav.startActivity(i);
			} else {
				if (ActivityStack.getInstance().getTopActivity().getClass() != LoginShowDialogActivity.class) {
					ActivityNavigator navigator = new ActivityNavigator(nav);
					navigator.openLogin(false);
				}
			}
		}
	}

    /**
     * Cancels every slot before scheduling, so times that are no longer selected lose their
     * alarms. Request codes are positions in the selected list. A time must split on ":" into two
     * integers, so "08:30" gives 8 and 30; non-numeric parts are logged and skipped, and other
     * shapes are skipped silently.
     */
    private void rescheduleSignAlarms() {
		if (signItems == null) {
			return;
		}
		cancelSignAlarms();
		ArrayList<String> list = getSelectedSignList();
		try {
			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					String time = list.get(i);
					String content = reminderText;
					String cur = "$time$";
					if (content != null && content.contains(cur)) {
						content = content.replace(cur, time);
					}
					String[] arr = time.split(":");
					if (arr != null && arr.length == 2) {
						try {
							scheduleSignAlarm(Integer.parseInt(arr[0].trim()), Integer.parseInt(arr[1].trim()),
									reminderOffset, content, i);
						} catch (NumberFormatException e) {
							Logger.log("sign", "invalid reminder time:" + time);
						}
					}
				}
			} else {
				cancelSignAlarms();
			}
		} catch (Exception e) {

        }
	}

    /**
     * Cancels request codes 0 to count - 1, with count = max(size, 1). Scheduled codes are
     * positions in the selected list, which is never longer than signItems, so this range covers
     * them. PendingIntent matching ignores extras, so the bare intent matches the scheduled ones.
     */
    private void cancelSignAlarms() {
		int count = signItems != null ? Math.max(signItems.size(), 1) : 1;
		AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
		for (int i = 0; i < count; i++) {
			Intent intent = new Intent(this, SignReminderService.class);
			intent.setAction("com.app.hero.ui.service.SignReminderService");
			PendingIntent sender = PendingIntent.getService(this, i,
					intent, 0);

			alarm.cancel(sender);
		}
	}

    /**
     * Sets every item to 1 or 0 and redraws the grid; the box itself is left to the caller.
     */
    private void selectAllSigns(boolean select) {
		if (signItems != null) {
			if (signItems.size() > 0) {
				for (int i = 0; i < signItems.size(); i++) {
					if (select) {
						signItems.get(i).selected = 1;
					} else {
						signItems.get(i).selected = 0;
					}
				}
				if (signAdapter != null) {
					signAdapter.notifyDataSetChanged();
				}
			}
		}
	}

    /**
     * Edit mode shows the image; while the popup is open the text label is shown instead.
     */
    private void updateSignButton() {
		ImageView topImage = (ImageView)findViewById(R.id.topRightIView);
		TextView topText = (TextView)findViewById(R.id.topRightTV);
		if (showEditIcon) {
			topText.setVisibility(View.GONE);
			topImage.setVisibility(View.VISIBLE);
		} else {
			topImage.setVisibility(View.GONE);
			topText.setText("完成");
			topText.setVisibility(View.VISIBLE);
		}
	}

    /**
     * Back clicks and page touches come back before the popup closes; the button then returns to
     * whatever showEditIcon now says.
     */
    private void dismissSignPopup() {
		topLeftLayout.setOnClickListener(this);
		setPageInteractive(true);
		if (signPopup != null) {
			signPopup.dismiss();
		}

		updateSignButton();
	}

    /**
     * Created on first use and then reused.
     */
    private RecordApi getCipherClient(){
    	if(cipherClient == null){
    		cipherClient = new RecordApi();
    	}
		return cipherClient;
	}

    /**
     * Joins "id-selected" pairs with "|", then drops the trailing separator. Example: ids 5 and 7
     * with flags 1 and 0 give "5-1|7-0". Null items are skipped; null is returned when there are
     * no items or all are null.
     */
    private String serializeSignStates() {
		StringBuffer sb = new StringBuffer();

		if(signItems != null && signItems.size() > 0) {
			for(int i=0; i< signItems.size(); i++) {
				SignItem si = signItems.get(i);
				if(si !=null) {
					sb.append(String.valueOf(si.id)+"-"+String.valueOf(si.selected)+"|");
				}
			}
			if(sb.toString() == null || sb.toString().trim().equals("")) {
				return null;
			}
			return sb.toString().substring(0, sb.toString().length()-1);
		}
    	return null;
	}

	/**
	 * Passes the controller's code and text to messageHandler, so the top bar and touch state
	 * change on that handler's thread.
	 */
	@Override
	public void onError(int errorcode, String msg) {
		Message message = Message.obtain();
		message.what = errorcode;
		message.obj = msg;
		messageHandler.sendMessage(message);
	}

	/**
	 * The reverse of onClose: hides the shadow and lets the page take touches again.
	 */
	@Override
	public void onRefresh() {
		shadowView.setVisibility(View.GONE);
		setPageInteractive(true);
	}

	/**
	 * For agreement pages type 4 calls the page's showPage with "2" and type 17 with "1". The web
	 * view is made visible 500 ms later, after onFinished has hidden it.
	 */
	@Override
	public void onStarted(String url) {
		if ((uiType == 4 || uiType == 17) && agreementType != 2) {
			if (uiType == 4) {
				pageController.callJsFunction("showPage", "2");
			} else {
				pageController.callJsFunction("showPage", "1");
			}
			HeroApplication.postToMainThreadDelayed(() -> showWebView(), 500);
		}
	}

	public void refreshWebView() {
        Logger.kLog("webview refreshWebView 1");
		if (pageController != null) {
            Logger.kLog("webview refreshWebView 2");
			pageController.refresh();
		}
        Logger.kLog("webview refreshWebView 3");
	}

	/**
	 * Runs super.finish first. If the sign icon was ever shown, the selection states are sent to
	 * the server in the background and the alarms are rebuilt here, both from the current
	 * signItems.
	 */
	@Override
	public void finish() {
        Logger.kLog("webView finish 1");
		super.finish();
        Logger.kLog("webView finish 2");
		if (showSignTip) {
            Logger.kLog("webView finish 3");
			WeakAsyncTask.Companion.<WebViewOfBrowseActivity, Message>runAsync(this)
					.withAsyncExec(screen -> {
						return screen.fetchSignStatus();
					}).withCallback((screen, msg) -> {
						onStatusMessage(screen, msg);
					})
					.start();
            Logger.kLog("webView finish 4");
			rescheduleSignAlarms();
		}
        Logger.kLog("webView finish 5");
	}

    /**
     * Each resource lookup goes through the application's default font scale, so system font size
     * changes do not resize this screen.
     */
    @Override
    public Resources getResources() {
		return HeroApplication.resourcesWithDefaultFontScale(this, super.getResources());
    }

    @Override
	public void onFinished(String url) {
		if ((uiType == 4 || uiType == 17) && agreementType != 2) {
			webView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
        Logger.getInstance().debugLog("webview-->>> WebViewOfBrowseActivity onActivityResult");
		if(pageController != null) {
			pageController.handleActivityResult(requestCode, resultCode, intent);
		}
	}

	/**
	 * When the controller closes a custom (full-screen) view, back stops there and the activity
	 * stays open.
	 */
	@Override
	public void onBackPressed() {
		Logger.getInstance().debugLog("webview-->>> WebViewOfBrowseActivity onBackPressed");
		if(pageController!=null&&pageController.hideCustomView()){
			Logger.getInstance().debugLog("webview-->>> WebViewOfBrowseActivity onBackPressed none");
		}else{
			Logger.getInstance().debugLog("webview-->>> WebViewOfBrowseActivity onBackPressed back");
			super.onBackPressed();
		}
		
	}

	/**
	 * While the payment manager reports an order ready, the back button does nothing. If the
	 * controller says it can go back in the page, the activity stays open; otherwise it finishes.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.topLeftLayout) {
			if(PaymentManager2.getInstance().isOrderReady()) {
				return;
			}
			boolean back = false;
			if(pageController!=null && pageController.canGoBackInWeb()){
				back = true;
			}
			if(!back) {
				Logger.getInstance().debugLog("webview-->>> WebViewOfBrowseActivity 栈顶 onBackPressed back");
				finish();
			}
			
		} else if (v.getId() == R.id.topRightLayout) {
			if (topRightAction == 1) {
				Intent intent = new Intent(this, PurchaseRecordActivity.class);
				startActivity(intent);
			} else if(topRightAction == 2) {
				CarMarketActivity.openCarMarket(this, UserSession.getInstance().getUserToken());
			} else if(topRightAction == 4) {
				WebViewOfBrowseActivity.openWebView(this, UrlConfig.getUrl(ApiEndpoint.CAR_INFO), 0);
			} else if(topRightAction == 5) {
				if (pageController != null) {
					pageController.callJsNoArgs("touchHelpBtn");
				}
			} else if(topRightAction == 8) {
				// Opening uses the cached list or fetches it in the background before showing; the
				// button then switches to the text label. A second tap closes the popup and
				// restores the icon.
				if (showEditIcon) {
					showEditIcon = !showEditIcon;
					if (signItems != null && signItems.size() > 0) {
						showSignPopup();
					} else {
						WeakAsyncTask.Companion.<WebViewOfBrowseActivity, Message>runAsync(this)
								.withAsyncExec(screen -> {
									return screen.fetchSignList();
								}).withCallback((screen, msg) -> {
									onListFetchMessage(screen, msg);
								})
								.start();
					}
					updateSignButton();
				} else {
					showEditIcon = !showEditIcon;
					dismissSignPopup();
				}

			} else if(topRightAction == 9) {
				if (pageController != null) {
					pageController.callJsNoArgs("touchHelpBtn");
				}
			}
		} else if (v.getId() == R.id.select_all_cb) {
			selectAllSigns(selectAllBox.isChecked());
		} else if (v.getId() == R.id.select_all_cb_layout) {
			selectAllBox.setChecked(!selectAllBox.isChecked());
			selectAllSigns(selectAllBox.isChecked());
		}
    }

	/**
	 * Runs on a worker thread from finish. Code 0 gives statusOkWhat. Any other code, a null
	 * result or a NetworkException gives statusFailedWhat, with the server message when one came
	 * back.
	 */
	protected Message fetchSignStatus() {
		Message msg = Message.obtain();
		String userToken = UserSession.getInstance().getUserToken();
		try {
			SignListResult r1 = pageController.loadSaveSignList(userToken, serializeSignStates());
			if (r1 != null) {
				if (r1.code == 0) {
					msg.what = statusOkWhat;
				} else {
					msg.what = statusFailedWhat;
					msg.obj = r1.message;
				}
			} else {
				msg.what = statusFailedWhat;
			}
		} catch (NetworkException throwable) {
			msg.what = statusFailedWhat;
		}
		return msg;
	}

	/**
	 * Runs on a worker thread. On code 0 the reminder template, jump link, offset and items are
	 * stored before the message is returned, so the UI callback sees them. Other codes and
	 * failures return listFailedWhat, carrying any server message.
	 */
	private Message fetchSignList() {
		Message msg = Message.obtain();
		String userToken = UserSession.getInstance().getUserToken();
		try {
			SignListResult r1 = pageController.getSignList(userToken);
			if (r1 != null) {
				switch (r1.code) {
					case 0:
						reminderText = r1.reminderText;
						jumpUrl = r1.jumpUrl;
						reminderOffset = r1.reminderOffset;
						signItems = r1.items;
						msg.what = listLoadedWhat;
						break;
					default:
						msg.what = listFailedWhat;
						msg.obj = r1.message;
				}
			} else {
				msg.what = listFailedWhat;
			}
		} catch (NetworkException throwable) {
			msg.what = listFailedWhat;
		}
		return msg;
	}

  /**
   * Exporter callbacks may come from the worker thread, so each one hops to the UI thread for
   * progress text and dialogs. A finished file is added to the external audio media store with its
   * path, and a scan broadcast is sent for the returned URI; DATE_ADDED is in seconds.
   */
  private void startDownload(String url, String fileName) {
        showProgressWithMessage(null, "开始下载...");
        
        downloader = new SongExporter(new SongExporter.ExportListener() {
            @Override
            public void onProgress(int progress) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateProgressMessage("下载中..." + progress + "%");
                    }
                });
            }
            
            @Override
            public void onComplete(String filePath) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        showMessageDialog(null);
                        
                        // 刷新媒体库
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Audio.Media.TITLE, AppUtils.getStringRes(R.string.app_name));
                        values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
                        values.put(MediaStore.Audio.Media.DATA, filePath);
                        values.put(MediaStore.Audio.Media.DATE_ADDED, System.currentTimeMillis() / 1000);

                        Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    }
                });
            }
        });
        
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Any exception from the export closes the progress and shows its message in a
                // dialog.
                try {
                    downloader.exportSong(url, fileName);
                } catch (final Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                            showMessageDialog(e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

	/**
	 * Full-screen flags are set before setContentView, and agreement pages other than type 2 get
	 * their own layout. The controller is not built here but in onStart, which runs after
	 * onCreate.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Be sure to call the super class.
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
        Logger.getInstance().debugLog("WebViewOfBrowseActivity intent.toURI = "+ intent.toURI());
		
		userToken = UserSession.getInstance().getUserToken();
		pageUrl = intent.getStringExtra("key_url");
		uiType = intent.getIntExtra("key_ui_type", 0);
		agreementType = intent.getIntExtra("USERAGREEMENT_TYPE", 3);

		if (uiType == 14) {
			setFullScreen();
		}
		if ((uiType == 4 || uiType == 17) && agreementType != 2) {
			setContentView(R.layout.webview_browse_user_agreement_layout);
		} else {
			setContentView(R.layout.webview_browse_layout);
		}

		if (uiType == 14) {
			findViewById(R.id.top).setVisibility(View.GONE);
		} else {
			findViewById(R.id.top).setVisibility(View.VISIBLE);
		}
		initTopBar();
		initWebView(pageUrl);
		if (pageController != null) {
			progressLayout.setVisibility(View.VISIBLE);
			pageController.reloadUrl();
		}
		// When this extra is true a warning dialog is shown over the page.
		boolean flag = intent.getBooleanExtra("youngstersWJMM", false);
		if(flag)
		{
			MessageHelper.showWarningDialog(this, "手机号未绑定或验证失败，请联系客服");
		}
	}

	/**
	 * Releases the exporter and the controller, then unbinds the root layout's views.
	 */
	@Override
	protected void onDestroy() {
        Logger.kLog("webview onDeestroy 1");
		super.onDestroy();
        Logger.kLog("webview onDeestroy 2");
		if (downloader != null) {
			downloader.cleanup();
		}

        Logger.kLog("webview onDeestroy 3");
		progressLayout.destroyDrawingCache();
		progressLayout = null;
        Logger.kLog("webview onDeestroy 4");
		if (pageController != null) {
			pageController.onDestroyView();
		}

        Logger.kLog("webview onDeestroy 5");
		AppUtils.unbindLayout(findViewById(R.id.rootLayout));
        Logger.kLog("webview onDeestroy 6");
	}

	/**
	 * Back first closes an open sign popup. Type 3 agreement pages then ask, in a dialog that
	 * cannot be cancelled, whether to close every activity. Otherwise the screen finishes when the
	 * controller's goBack returns true, and other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (signPopup != null) {
				if (signPopup.isShowing()) {
					showEditIcon = true;
					dismissSignPopup();
					return false;
				}
			}

			if ((uiType == 4 || uiType == 17) && agreementType == 3) {
				ConfirmDialog confirmDialog = new ConfirmDialog(WebViewOfBrowseActivity.this, new DialogClickListener() {
					@Override
					public void onClick(int which) {
						if (which == 1) {
							ActivityStack.getInstance().finishAll();
						}
					}
				});
				confirmDialog.setCancelable(false);

				confirmDialog.setMessage(AppUtils.getStringRes(R.string.user_agreement_tipcontent));
				confirmDialog.setButtons("确定", "取消");
				confirmDialog.show();
				return true;
			} else if (pageController != null && pageController.goBack()) {
				finish();
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}

		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
        Logger.kLog("webView onPause 1");
		if (pageController != null) {
			pageController.onPauseView();
		}
        Logger.kLog("webView onPause 2");
	}

	/**
	 * A share result is stored as "feedbackId|resultCode". A pipe-joined string of token, channel,
	 * platform code, version name, SDK level, a fixed value and the result code is passed to the
	 * page's notice_share_result. The preference is removed either way, so each result reaches the
	 * page once and malformed ones are dropped.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (pageController != null) {
			pageController.onResumeView();
			String value = Prefs.getString("web_share_result", null);
			if (value != null) {
				String[] arr = value.split("\\|");
				if (arr != null && arr.length == 2) {
					String feedbackId = arr[0];
					String resultCode = arr[1];
					String sign = UserSession.getInstance().getUserToken() + "|" + DeviceInfo.getChannelId() + "|" + DeviceInfo.getPlatformCode() + "|" + DeviceInfo.getVersionName() + "|" + Build.VERSION.SDK_INT + "|" + "1818" + "|" + resultCode;

					pageController.callJsFunctionWithTwoArgs("notice_share_result", feedbackId, sign);
				}
				Prefs.remove("web_share_result");
			}
		}
	}

	/**
	 * Builds the controller only once. Agreement pages load their text on a new thread; other
	 * pages get a controller on pageUrl and start loading at once.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (pageController == null) {
			TextView tv1 = (TextView)findViewById(R.id.titleTV);
			TextView tv2 = (TextView)findViewById(R.id.errorMsgView);
			if (uiType == 4 || uiType == 17) {
				new Thread(() -> loadLocalAgreement(tv2, tv1)).start();
			} else {
				pageController = new WebViewController(this, webView, pageUrl, progressLayout, tv2, tv1, loadNewsLayout, (FrameLayout) findViewById(R.id.rootLayout));
                pageController.setVersion(uiType);
                pageController.setButtonCallback(this);
				pageController.setPageListener(this);
				if (pageController != null) {
					progressLayout.setVisibility(View.VISIBLE);
					pageController.reloadUrl();
				}
			}
		}
	}

	/**
	 * Shows the shadow, which takes taps, and blocks page touches until onRefresh.
	 */
	@Override
	public void onClose() {
		shadowView.setVisibility(View.VISIBLE);
		setPageInteractive(false);
	}
	
	/**
	 * Shows a progress view whose cancel action stops the task, resolves the link off the UI
	 * thread, then starts the download only if the activity is still alive.
	 */
	public void startDownloadFlow(final String url){
		final WeakAsyncTask.Builder<WebViewOfBrowseActivity, String> builder = WeakAsyncTask.Companion.<WebViewOfBrowseActivity, String>runAsync(this);
		builder.withPreExecute((TaskCallback<WebViewOfBrowseActivity>) screen -> showCancelableProgress(builder, screen))
				.withAsyncExec(screen -> {
					return transformUrl(url, screen);
				}).withCallback((screen, result) -> {
					onUrlResolved(url, screen, result);
				})
				.start();
	}
	
	private static void finishTask(WeakAsyncTask.Builder<WebViewOfBrowseActivity, String> builder) {
		builder.cancel();
	}

	/**
	 * The progress cancel callback holds only the builder and cancels it through finishTask.
	 */
	private static void showCancelableProgress(WeakAsyncTask.Builder<WebViewOfBrowseActivity, String> builder, WebViewOfBrowseActivity screen) {
		screen.showProgress(() -> finishTask(builder));
	}
	
	/**
	 * Lets the page take touches and scroll (true) or blocks them (false) while the sign popup or
	 * the page's own request (message 7) holds it still.
	 */
	private void setPageInteractive(boolean interactive) {
		if (webView != null) {
			// A listener that returns true takes every touch event, so the page neither scrolls
			// nor receives taps; null restores normal touch handling.
			webView.setOnTouchListener(interactive ? null : (v, event) -> true);
		}
	}

	private void showWebView(){
		webView.setVisibility(View.VISIBLE);
	}
	
	private void setFullScreen(){
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Wraps the base context with the default font scale, in step with getResources.
	 */
	@Override
	protected void attachBaseContext(Context context) {
		super.attachBaseContext(HeroApplication.withDefaultFontScale(context));
	}
}
