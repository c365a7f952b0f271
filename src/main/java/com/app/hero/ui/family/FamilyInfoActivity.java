/*
 * Shows one family's page: a header built from a FamilyDetail and a list whose rows come from
 * displayList, which mirrors one of three tab lists (currentTab 1 is allList, 2 is statusList, 3
 * is msgList). List loads run on a single-thread executor. Each load captures the tab it started
 * on and posts a Message to uiHandler, whose callback sends every result into handleResult on the
 * main thread. Menu, dialog and header actions go through runAction: dispatchAction shows
 * progress, buildActionMessage picks a build*Message method that calls FamilyApi and encodes the
 * outcome in Message.what, and dispatchActionResult hides progress and hands the Message to the
 * same handleResult. These paths share per-tab page counters, end flags and loading flags, plus
 * switchState and applyState copied from the family; pull-to-refresh works by changing the
 * header's top padding in onTouch, and sign-in rewards play fly-in animations on window overlays
 * before the header counts are refreshed.
 */
package com.app.hero.ui.family;

import app.family.ui.FamilyActionListener;
import adapter.FamilyListAdapter;
import model.AlbumPhoto;
import app.api.FamilyApi;
import playback.PlaybackListener;
import callback.MenuBinder;
import app.qrcode.ResultCallback;
import app.chat.ChatMsgStore;
import app.choice.ChoiceDialog;
import app.choice.ChoiceListener;
import app.chorus.download.AvatarPicker;
import app.chorus.download.ShareManager;
import app.chorus.download.UserSession;
import app.dialog.ActionMenu;
import app.dialog.ConfirmDialog;
import app.dialog.DialogClickListener;
import app.dialog.ItemSelectListener;
import app.dialog.ReportHelper;
import error.ErrorChecker;
import image.ImageLoader2;
import link.LinkListener;
import app.listener.TextListener;
import menu.MenuItem;
import app.hero.model.DownloadStatus;
import app.hero.model.FamilyDetail;
import app.hero.model.InviteInfo;
import app.hero.model.MediaResult;
import app.hero.model.PagingInfo;
import app.hero.model.PopularizeStatus;
import exception.NetworkException;
import exception.DataException;
import app.notify.MessageManager;
import player.MusicPlayer;
import popularize.FamilyEventListener;
import popularize.PopularizeDialog;
import dispatch.ActivityResultDispatcher;
import setting.SettingItem;
import song.RandomSong;
import app.async.WeakAsyncTask;
import app.util.AppUtils;
import app.util.AppUtilsKt;
import util.BitmapCache;
import app.util.BitmapLoader;
import app.util.Clock;
import app.util.DataCache;
import app.util.DeviceInfo;
import app.util.Holder;
import util.Logger;
import app.util.MessageHelper;
import app.util.Prefs;
import app.util.SecureFileUtils;
import app.util.TextLayout;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.app.hero.ui.R;
import com.app.hero.ui.album.AlbumPictureBrowserActivity;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.RoundAngleImageView;
import com.app.hero.ui.live.LiveMainActivity;
import com.app.hero.ui.onlineplayer.OnlinePlayerActivity;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;
import com.app.hero.ui.webview.WebViewOfBrowseActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Implements the adapter, dialog, menu, link, text, player and popularize listener interfaces so
 * the activity can pass itself wherever a callback is wanted; several of those callbacks have
 * empty bodies and only the ones with code take part in the flows below.
 */
public class FamilyInfoActivity extends SwipeBackActivity 
implements View.OnClickListener, AbsListView.OnScrollListener, LinkListener, FamilyActionListener,
TextListener, ItemSelectListener, PlaybackListener, View.OnTouchListener,
FamilyEventListener, ChoiceListener, DialogClickListener {

	/**
	 * Read in handleResult through AppUtilsKt.getReferent; when non-null, its
	 * onStateChanged(Boolean.TRUE) is called after a dissolve, a quit or a leader step-down
	 * succeeds.
	 */
	public static WeakReference<ResultCallback> parentRef;
	
	//消息处理类型
	private final int msgFamilyLoaded = 100;
	/**
	 * Message.what codes handled in handleResult. The build*Message methods write the numeric
	 * values directly (for example 114, which is msgJoinOk, and 109, which is msgNetFailToast), so
	 * changing a value here means changing those literals too; codes 0 and 1 come from
	 * buildUpdateMessage, and -1000 matches no case.
	 */
	private final int msgFamilyLoadFailed = 101;
	private final int msgLoadError = 102;
	private final int msgListLoaded = 103;
	private final int msgListLoadFailed = 104;
	private final int msgListNetError = 105;
	private final int msgMoreLoaded = 106; 
	private final int msgMoreLoadFailed = 107;
	private final int msgLoadNetError = 108;
	
	
	private final int msgNetFailToast = 109; 
	private final int msgItemHandled = 110;
	private final int msgOpFailed = 111;
	
	private final int msgRewardShow = 112;
	private final int msgSignFailed = 113;
	
	private final int msgJoinOk = 114;
	private final int msgJoinFailed = 115;
	
	private final int msgPopularizeOk = 116;
	private final int msgPopularizeFailed = 117;
	
	private final int msgDissolveOk = 118;
	private final int msgDissolveFailed = 119;
	
	private final int msgPopuOk = 120;
	private final int msgPopuFailed = 121;
	
	private final int msgCoverOk = 122;
	private final int msgCoverFailed = 123;
	
	private final int msgDissolveDone = 124;
	private final int msgQuitFailed = 125;
	
	private final int msgLeaderClearOk = 126;
	private final int msgLeaderClearFailed = 127;
	
	private final int msgDataLoaded = 129;
	private final int msgDataLoadError = 130;
	
	private final int msgSwitchOk = 131;//开关
	private final int msgSwitchFailed = 132;//开关 
	/**
	 * Out of numeric order with their neighbours; buildDetailMessage sends these by name after the
	 * hide-state change request.
	 */
	private final int msgRankSwitchOk = 139;
	private final int msgRankSwitchFailed = 140;
	

	/**
	 * Sent by buildSignStatusMessage after the request that withdraws a pending join application.
	 */
	private final int msgApplyCancelOk = 133;//申请取消 
	private final int msgApplyCancelFailed = 134;//申请取消
	
	
	private final int msgRequestOk = 135;
	private final int msgRequestFailed = 136;
	
	/**
	 * Results of buildPromoTimeMessage; on success arg1 carries the integer the server returned,
	 * and handleResult uses it as the new oil count.
	 */
	private final int msgPromoOk = 137; 
	private final int msgPromoFailed = 138;
	
	//当前Tab正在加载数据
	private boolean loadingMsgTab = false;
	/**
	 * Set by setLoadingFlag on the worker thread when a load for that tab starts, and cleared by
	 * clearLoadingFlag in the worker's finally block; isLoading looks only at the flag of
	 * currentTab, so a load on another tab does not block this one.
	 */
	private boolean loadingAllTab = false;
	private boolean loadingStatusTab = false;
	
	/**
	 * An end flag becomes true when a page comes back null or with fewer than
	 * AppUtils.defaultTextSize items; loadMore then stops paging and updateFooter hides the
	 * load-more layout for that tab. Example: with a page size of 20, a page of 12 items marks the
	 * list complete.
	 */
	private boolean allListEnd = false;//所有记录是否全部加载完成。
	private boolean statusListEnd = false;
	private boolean msgListEnd = false;//消息记录是否全部加载完成。
	
	/**
	 * 下一页的页码
	 */
	private int allPage = 1;
	/**
	 * First-page loads reset these to 1. A load-more requests page + 1, and appendListData
	 * increments the counter once the result is merged, so the value matches the last page fetched
	 * for that tab.
	 */
	private int statusPage = 1;
	private int msgPage = 1;
	
	/**
	 * 1 selects allList, 2 statusList and 3 msgList throughout; the per-tab branches test these
	 * literal values.
	 */
	private int currentTab = 1;//当前Tab页码
	/**
	 * Set true by updateFamilyFlags for roles 1 and 2, and read by showOwnerInfo to make the cover
	 * clickable; initListView passes the value to the adapter constructor before the family loads,
	 * while it is still false.
	 */
	private boolean showCoverEdit = false;//是否显示编辑背景图的按钮
	/**
	 * Set by updateFamilyFlags: false only for role 0, so roles 1, 2 and 3 all count as owner
	 * here.
	 */
	private boolean isOwner = false;

	private String familyId = null;
	private FamilyApi api = null;
	private LinearLayout progressLayout = null;//加载动画容器
	/**
	 * Set in handleResult when the JSON error text of a failed family load has a "kicked" field
	 * equal to 1; when set, a failed quit also finishes the activity.
	 */
	private boolean isKicked = false;//是否被踢
	private TextView errorText = null;//显示加载数据出错提示文字 
	private StickyListHeadersListView listView = null;
	/**
	 * Guards loadMore against a second request: set on the main thread before the task is queued,
	 * and cleared by a Runnable the worker posts back.
	 */
	private boolean isLoadingMore = false;
	
	private View footerView = null;
	private LinearLayout loadMoreLayout = null;
	private TextView loadMoreText = null;
	
	private FamilyListAdapter adapter = null;
	/**
	 * Holds Objects because it carries either MediaResult rows copied from the current tab list or
	 * a single String (an empty-state or error text, or the "" placeholder from switchTab). Its
	 * indices match the current tab list, which removeMemberFromList relies on.
	 */
	private ArrayList<Object> displayList = new ArrayList<Object>();//显示的数据源
	
	private FamilyDetail family = null;
	/**
	 * Null means the last first-page fetch for that tab failed or returned nothing, and
	 * showEmptyState then shows the failure text; an empty list shows the no-data text instead.
	 */
	private ArrayList<MediaResult> allList = null;
	private ArrayList<MediaResult> statusList = null;
	private ArrayList<MediaResult> msgList = null;
	
	/**
	 * Created lazily by getExecutor with a single thread, so family, tab, load-more and refresh
	 * fetches run one after another in submission order; shut down in onDestroy.
	 */
	private ExecutorService executor = null;//异步读取数据线程
	
	/**
	 * Built on first use by getLevelBitmap with ten level badge images, and released in onDestroy.
	 */
	private BitmapCache levelBitmapCache = null;//各级别徽章图片
	
	private View headerView = null;
	
	/**
	 * Both confirm dialogs are created on first use and then reused, so their text is fixed at
	 * creation time.
	 */
	private ConfirmDialog deleteShareDialog = null;//删除分享消息提示
	private ConfirmDialog spareDialog = null;
	
	private ReportHelper reportHelper = null;
	private ConfirmDialog dissolveDialog = null;//解散家族确认提示对话框
	private ChoiceDialog quitDialog = null;//退出家族确认提示对话框
	private ChoiceDialog tipDialog = null;//温馨提示对话框
	
	
	/**
	 * Written by onDeleteClick and onMemberAction before the action runs, and read when the result
	 * arrives by removeMemberFromList, markItemHandled, buildUpdateMessage and
	 * buildManageMemberMessage; a new selection in between changes which row the pending result
	 * acts on.
	 */
	private int selectedPosition = 0;//当前选中的动态位置
	private String selectedId = null;//当前选中的动态ID
	private String userId = null;
	
	private AvatarPicker imagePicker = null;//家族背景图片选择器
	
	/**
	 * Set by setCoverBitmap, uploaded by buildCoverUploadMessage, shown by onCoverUploaded and
	 * recycled in onDestroy.
	 */
	private Bitmap coverBitmap = null;//要上传的背景图位图，用完要释放
	
	/**
	 * Sent to FamilySetupActivity from the icon and info clicks; onActivityResult reads a
	 * FamilyDetail back for this code.
	 */
	private final int requestFamilyEdit = 1000;//族长编辑家族资料请求码
	
	private LinearLayout oilStartLayout = null;
	private TextView oilNumText = null;
	private TextView levelAnimText = null;
	/**
	 * The sign-in reward, kept from applyOilReward until refreshAfterOil runs at the end of the
	 * oil fly animation and reads the totals, level and countdown from it.
	 */
	private DownloadStatus oilReward = null;
	
	private TextView signText = null;
	private ImageView signImage = null;
	
	/**
	 * Non-null only while the sign countdown runs; countdownTask reposts itself only while this is
	 * set, so stopCountdown nulls it to end the chain.
	 */
	private Handler countdownHandler = null;
	/**
	 * Both stay -1 until loadFamilyData copies family.closedState and family.applyState.
	 * handleResult flips them between 0 and 1 after a successful switch, join or withdrawal, and
	 * switchState 1 makes showOwnerInfo show the closed label to non-owners.
	 */
	private int switchState = -1;
	private int applyState = -1;
	
	/**
	 * Converted once from 20 dp; the header's resting top padding is -screenWidth / 2 plus this
	 * value, so the header is pulled up by half the screen width less this margin.
	 */
	private final int paddingOffset = AppUtils.dipToPxApp(20);//ListView顶部padding留白
	
	/**
	 * Time of the last accepted image click; onChildViewClick ignores clicks that come within 300
	 * ms of it.
	 */
	private long lastClickTime = 0;
	
	/**
	 * Written on the worker thread by buildRewardMessage and on the main thread by
	 * handleJoinResult for result code 4, then passed to showOilReward.
	 */
	private PopularizeStatus rewardInfo = null; 

	/**
	 * Holds the addOil result from buildPopularizeMessage, because the msgPopularizeFailed case
	 * carries no object and reads the result from here.
	 */
	private PagingInfo lastResult = null;

	/**
	 * Created during construction on the main thread, so the Handler uses the main looper and
	 * every message sent from worker threads runs handleResult on the main thread; the callback
	 * returns false, so Handler's own handleMessage also runs afterwards.
	 */
	private Handler uiHandler = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			FamilyInfoActivity.this.handleResult(message);
			return false;
		}
	}).get());

	/**
	 * A non-null value makes showMenuSheet return at once; onItemSelected resets it to null after
	 * handling a choice.
	 */
	private ActionMenu bottomSheet = null;
	/**
	 * Each dialog field is reset to null by its dismiss listener, so showTopDialog and
	 * showMoreDialog each keep at most one instance open.
	 */
	private BottomSheetDialog topDialog = null;
	private BottomSheetDialog moreDialog = null;

	/**
	 * buildMenuItems and onItemSelected write the same numbers as literals; for example, item 7 is
	 * menuSwitch, and onItemSelected(7) runs actionSwitch.
	 */
	private final int menuTypeMain = 1;
	private final int menuTypeCover = 3;
	private final int menuPush = 1;
	private final int menuDissolve = 2;
	private final int menuSwitch = 7;
	private final int menuReport = 4;
	private final int menuCover = 5;
	private final int menuQuit = 6;
	private final int menuQrCode = 8;
	private final int menuShare = 9;
	private final int menuStepDown = 10;

	private ShareManager shareHelper = null;

	/**
	 * onTouch uses these states as literals: 1 while pulling, 2 once the pull passes the over-pull
	 * distance, 3 at rest. Finger movement is divided by 3 (dragRatio) before it becomes header
	 * padding.
	 */
	private final int dragStateNormal = 1;
	private final int dragStateOverPulled = 2;
	private final int dragStateIdle = 3;
	private final int dragRatio = 3;

	private boolean isDragging = false;
	private int dragStartY = 0;
	private int dragState = 1;

	// 签到倒计时，每秒刷新一次
	private Runnable countdownTask = new Runnable() {
		@Override
		public void run() {
			if (FamilyInfoActivity.this.family == null) {
				return;
			}
			FamilyInfoActivity.this.family.setSignCountdown(FamilyInfoActivity.this.family.getSignCountdown() - 1);
			if (FamilyInfoActivity.this.family.getSignCountdown() <= 0) {
				FamilyInfoActivity.this.family.setSignCountdown(0);
				FamilyInfoActivity.this.family.setSignEnabled(true);
			}
			FamilyInfoActivity.this.updateSignButton();
			if (FamilyInfoActivity.this.countdownHandler != null) {
				FamilyInfoActivity.this.countdownHandler.postDelayed(FamilyInfoActivity.this.countdownTask, 1000L);
			}
		}
	};

	/**
	 * Action codes passed to runAction: dispatchAction uses them to choose the progress style,
	 * buildActionMessage to choose the API call, and dispatchActionResult to hide the matching
	 * progress.
	 */
	private final int actionPopularize = 1;
	private final int actionSignStatus = 2;
	private final int actionUpdate = 3;
	private final int actionCover = 4;
	private final int actionSwitch = 5;
	private final int actionQuit = 6;
	private final int actionDissolve = 7;
	private final int actionGift = 8;
	private final int actionSign = 9;
	private final int actionMainInfo = 10;
	private final int actionManage = 11;
	private final int actionOil = 12;
	private final int actionPromo = 13;
	private final int actionDetail = 14;
	private final int actionStepDown = 15;
	
	/**
	 * Full-window overlays created on first use by playFlyAnimation, one for the oil view and one
	 * for the level view, and kept for later animations.
	 */
	private ViewGroup oilAnimLayer;

	private ViewGroup levelAnimLayer;

	/**
	 * Adds a transparent LinearLayout that fills the window's decor view, so a view placed on it
	 * with margins equal to window coordinates appears where it was and can move across the whole
	 * window above the list.
	 */
	private ViewGroup createOverlayLayout() {
		ViewGroup decor = (ViewGroup) getWindow().getDecorView();
		LinearLayout overlay = new LinearLayout(this);
		overlay.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		overlay.setBackgroundResource(android.R.color.transparent);
		decor.addView(overlay);
		return overlay;
	}


	/**
	 * Shows the outcome of a failed popularize or gift request. Code 4 builds a PopularizeStatus
	 * of type 1 and show mode 1 from the result and opens the reward dialog. Code 2 opens the
	 * diamond purchase page only when isLevel is true. Anything else shows the server message or a
	 * default text. Example: a code 2 result from msgPopularizeFailed arrives with isLevel false
	 * and falls through to the message toast.
	 */
	private void handleJoinResult(PagingInfo result, boolean isLevel) {
		if (result != null) {
			if (result.getCode() == 4) {
				this.rewardInfo = new PopularizeStatus();
				this.rewardInfo.setType(1);
				this.rewardInfo.setValue(result.getValue());
				this.rewardInfo.setExtra(result.getExtra());
				this.rewardInfo.setMessage(result.getMessage());
				this.rewardInfo.setShowMode(1);
				this.showOilReward(this.rewardInfo);
			} else if (result.getCode() == 2 && isLevel) {
				MessageManager.openBuyDiamond(this, this.userId);
			} else if (AppUtilsKt.isNotEmptyValue(result.getMessage())) {
				MessageHelper.showWarningToast(result.getMessage());
			} else {
				MessageHelper.showWarningToast(
						AppUtils
						.getStringRes(R.string.family_popu_fail));
			}
		} else {
			MessageHelper.showWarningToast(
					AppUtils
					.getStringRes(R.string.family_popu_fail));
		}
	}


	
	/**
	 * Removes any pending tick and clears the handler, so a tick that is already running does not
	 * repost itself.
	 */
	private void stopCountdown() {
		if (this.countdownHandler != null) {
			this.countdownHandler.removeCallbacks(this.countdownTask);
			this.countdownHandler = null;
		}
	}

	/**
	 * Shared by msgPopularizeOk and msgPopuOk: shows the popularized badge and subtracts the
	 * popularize cost from the oil count, clamped at zero. Example: 300 oil with a cost of 500
	 * gives -200, and the header shows 0.
	 */
	private void onPopularizeSuccess() {
		MessageHelper.showWarningToast(
				AppUtils
				.getStringRes(R.string.family_popularize_success));
		ImageView popuImageView = (ImageView) this.headerView
				.findViewById(R.id.popuImageView);
		popuImageView.setVisibility(0);
		int remain = this.family.getOilCount() - this.family.getPopularizeCost();
		this.updateOilCount(remain >= 0 ? remain : 0);
	}

	/**
	 * Runs on the worker thread and calls joinFamily. Code 0 maps to 114 (msgJoinOk); another code
	 * maps to 111 with the server message; a null result or a DataException maps to 115; a
	 * NetworkException maps to 109.
	 */
	private Message buildSignMessage() {
		Message message2 = Message.obtain();
		message2.what = -1000;
		try {
			PagingInfo result = this.api.joinFamily(
					this.familyId, this.userId);
			if (result != null) {
				if (result.getCode() == 0) {
					message2.what = 114;
				} else {
					message2.what = 111;
					message2.obj = result.getMessage();
				}
			} else {
				message2.what = 115;
			}
		} catch (NetworkException e) {
			message2.what = 109;
		} catch (DataException e) {
			message2.what = 115;
		}
		return message2;
	}

	/**
	 * isLevel is sent as 1 or 0. The result goes into lastResult rather than the Message because
	 * the failure case 117 reads it from there; 116 means success and 109 a network error.
	 */
	private Message buildPopularizeMessage(boolean isLevel) {
		Message message3 = Message.obtain();
		message3.what = -1000;
		try {
			this.lastResult = this.api.addOil(
					this.familyId, this.userId, isLevel ? 1 : 0);
			if (this.lastResult != null && this.lastResult.getCode() == 0) {
				message3.what = 116;
			} else {
				message3.what = 117;
			}
		} catch (NetworkException e) {
			message3.what = 109;
		} catch (DataException e) {
			message3.what = 117;
		}
		return message3;
	}

	/**
	 * Deletes the selected row from the current tab list and from displayList at the same index,
	 * which assumes displayList still mirrors that list. For tabs 1 and 2, the first row in the
	 * other of those two lists whose id equals selectedId is removed as well, so the item
	 * disappears from both; tab 3 touches only msgList. An emptied list switches to the
	 * empty-state text before the adapter is notified.
	 */
	private void removeMemberFromList() {
		int i;
		if (this.currentTab == 1) {
			this.allList.remove(this.selectedPosition);
			this.displayList.remove(this.selectedPosition);
			if (this.statusList != null && this.statusList.size() > 0) {
				for (i = 0; i < this.statusList.size(); ++i) {
					if (this.selectedId == null
							|| !this.selectedId.equals(this.statusList.get(i).getId()))
						continue;
					this.statusList.remove(i);
					break;
				}
			}
		} else if (this.currentTab == 2) {
			this.statusList.remove(this.selectedPosition);
			this.displayList.remove(this.selectedPosition);
			if (this.allList != null && this.allList.size() > 0) {
				for (i = 0; i < this.allList.size(); ++i) {
					if (this.selectedId == null
							|| !this.selectedId.equals(this.allList.get(i).getId()))
						continue;
					this.allList.remove(i);
					break;
				}
			}
		} else if (this.currentTab == 3) {
			this.msgList.remove(this.selectedPosition);
			this.displayList.remove(this.selectedPosition);
		}
		if (this.displayList.size() <= 0) {
			this.showEmptyState();
		}
		this.notifyAdapter();
	}

	/**
	 * Calls buyOil with the amount passed through runAction's tabIndex argument. On a non-zero
	 * code the whole PagingInfo goes in obj, because msgPopuFailed hands it to handleJoinResult
	 * with isLevel true; a null result or a DataException leaves obj null, which shows the default
	 * failure text.
	 */
	private Message buildGiftMessage(int giftSize) {
		Message message4 = Message.obtain();
		message4.what = -1000;
		try {
			PagingInfo uiDataSet = this.api.buyOil(this.familyId, this.userId,
					giftSize);
			if (uiDataSet != null) {
				if (uiDataSet.getCode() == 0) {
					message4.what = 120;
				} else {
					message4.what = 121;
					message4.obj = uiDataSet;
				}
			} else {
				message4.what = 121;
			}
		} catch (NetworkException e) {
			message4.what = 109;
		} catch (DataException e) {
			message4.what = 121;
		}
		return message4;
	}

	/**
	 * Reached from msgItemHandled after a member request is handled: marks the msgList entry at
	 * selectedPosition as handled and rebuilds displayList from msgList, so msgList must be the
	 * list on screen.
	 */
	private void markItemHandled() {
		this.msgList.get(this.selectedPosition).setHandled(1);
		this.displayList.clear();
		this.displayList.addAll(this.msgList);
		this.notifyAdapter();
	}

	/**
	 * Calls changeNoState with the current hideState. A Holder whose index is 0 means success
	 * (139); any other index, or null, means failure (140). The label goes in obj and is shown by
	 * the failure toast, and every exception is printed and reported as failure.
	 */
	private Message buildDetailMessage() {
		Message message = Message.obtain();
		try {
			Holder menuResult = this.api.changeNoState(this.family.getFamilyId(),
					this.userId, this.family.hideState);
			if (menuResult != null) {
				message.what = msgRankSwitchOk;
				if (menuResult.index != 0) {
					message.what = msgRankSwitchFailed;
				}
				message.obj = menuResult.label;
			} else {
				message.what = msgRankSwitchFailed;
			}
		} catch (Exception e) {
			message.what = msgRankSwitchFailed;
			e.printStackTrace(System.err);
		}
		return message;
	}

	/**
	 * Builds the share text from the family name: when isOwner is set, the nickname stored under
	 * AppUtils.nickNameKey goes in front; otherwise a first-person sentence is used. The
	 * ShareManager is kept so onActivityResult can forward request code 32973 to it.
	 */
	private void shareFamily() {
		if (this.family != null) {
			if (this.shareHelper == null) {
				this.shareHelper = new ShareManager(this);
			}
			this.shareHelper.setShowExtraActions(false);
			String shareStr = Prefs.getString(
					AppUtils.nickNameKey, "");
			shareStr = this.isOwner ? shareStr
					+ "分享了“"
					+ this.family.getName()
					+ "”家族空间，速速围观~"
					: "我分享了“"
					+ this.family.getName()
					+ "”家族空间，速速围观~";
			this.shareHelper.shareKGameSong(this.family.getIconUrl(),
					this.family.getShareUrl(), shareStr, 1);
		}
	}

	/**
	 * Calls checkPopularizeStatus with 1 when isLevel is true and 2 otherwise, and stores the
	 * status in rewardInfo for the 135 case to show. A null status gives 136, and a DataException
	 * gives 136 with its message when that message is not blank.
	 */
	private Message buildRewardMessage(boolean isLevel) {
		Message message = Message.obtain();
		message.what = -1000;
		try {
			this.rewardInfo = this.api.checkPopularizeStatus(this.familyId,
					this.userId, isLevel ? 1 : 2);
			if (this.rewardInfo != null) {
				message.what = 135;
			} else {
				message.what = 136;
			}
		} catch (NetworkException e) {
			message.what = 109;
		} catch (DataException e) {
			message.what = 136;
			if (TextLayout.isNotBlank(e.getMessage())) {
				message.obj = e.getMessage();
			}
		}
		return message;
	}

	/**
	 * Applies a sign-in reward: keeps it for refreshAfterOil, disables signing and starts the oil
	 * and level fly animations with the gained amounts.
	 */
	private void applyOilReward(DownloadStatus rewardData) {
		this.oilReward = rewardData;
		this.family.setSignEnabled(false);
		this.showOilAnimation(rewardData.getOilGain(), rewardData.getLevelGain());
	}

	/**
	 * On the message tab the selected comment is deleted, elsewhere the selected share. The server
	 * string "0" becomes what 0 (deleted) and anything else becomes 1; these are the first two
	 * cases in handleResult.
	 */
	private Message buildUpdateMessage() {
		Message message = Message.obtain();
		message.what = -1000;
		try {
			String succ = null;
			succ = (this.currentTab == 3) ? this.api
					.deleteComment(this.selectedId) : this.api
							.deleteShare(this.userId, this.selectedId);
			message.what = AppUtilsKt.isEqualValue("0", succ) ? 0 : 1;
		} catch (NetworkException e) {
			message.what = 109;
		}
		return message;
	}

	/**
	 * Opens QRCodeActivity with the family's id, name, level, icon and share URL; isSelf carries
	 * isOwner.
	 */
	private void openQrCode() {
		if (this.family != null) {
			Intent intent = new Intent(this, QRCodeActivity.class);
			intent.putExtra("type", 0);
			intent.putExtra("isSelf", this.isOwner);
			intent.putExtra("familyId", this.family.getFamilyId());
			intent.putExtra("shareUrl", this.family.getShareUrl());
			intent.putExtra("familyName", this.family.getName());
			intent.putExtra("familyLv", this.family.getLevel());
			intent.putExtra("iconUrl", this.family.getIconUrl());
			this.startActivity(intent);
		}
	}

	/**
	 * Calls deleteUserRequest to withdraw a join application. "0" maps to 133, and any other
	 * string maps to 134 with that string in obj as the toast text. A NetworkException also gives
	 * 134, not the generic 109.
	 */
	private Message buildSignStatusMessage() {
		Message message = Message.obtain();
		try {
			String uiDataSet = this.api.deleteUserRequest(this.userId,
					this.familyId);
			if (uiDataSet != null) {
				if (uiDataSet.equals("0")) {
					message.obj = uiDataSet;
					message.what = 133;
				} else {
					message.obj = uiDataSet;
					message.what = 134;
				}
			} else {
				message.what = 134;
			}
		} catch (NetworkException e) {
			message.what = 134;
		}
		return message;
	}

	/**
	 * Stores the picked bitmap before starting the upload, because the upload task reads
	 * coverBitmap on the worker thread.
	 */
	private void setCoverBitmap(Bitmap bm) {
		this.coverBitmap = bm;
		this.runAction(actionCover, false, 0);
	}

	/**
	 * Shared by dissolve (argument 0, from actionDissolve) and leader step-down (argument 1, from
	 * actionStepDown), both of which call dissolveFamily. The argument picks the code pair,
	 * 126/127 for 1 and 118/119 for 0, with the server message in obj on a non-zero code; a
	 * NetworkException gives 109 for either.
	 */
	private Message buildAssignLeaderMessage(int isLeader2) {
		Message message = Message.obtain();
		message.what = -1000;
		try {
			PagingInfo result = this.api.dissolveFamily(this.familyId,
					this.userId, isLeader2);
			if (result != null) {
				if (result.getCode() == 0) {
					if (isLeader2 == 1) {
						message.what = 126;
					} else {
						message.what = 118;
					}
				} else {
					if (isLeader2 == 1) {
						message.what = 127;
					} else {
						message.what = 119;
					}
					message.obj = result.getMessage();
				}
			} else if (isLeader2 == 1) {
				message.what = 127;
			} else {
				message.what = 119;
			}
		} catch (NetworkException e) {
			message.what = 109;
		} catch (DataException e) {
			if (isLeader2 == 1) {
				message.what = 127;
			} else {
				message.what = 119;
			}
		}
		return message;
	}

	/**
	 * Saves the returned URL on the family but displays the local coverBitmap instead of reloading
	 * from the URL, and hides the prompt for setting a cover.
	 */
	private void onCoverUploaded(String url) {
		this.family.setCoverUrl(url);
		ImageView imageView = (ImageView) this.headerView
				.findViewById(R.id.coverImageView);
		imageView.setImageBitmap(this.coverBitmap);
		TextView setCoverView = (TextView) this.headerView
				.findViewById(R.id.setCoverView);
		setCoverView.setVisibility(8);
	}

	/**
	 * Calls handleRequest for selectedId with 1. Code 0 gives 110 (msgItemHandled), another code
	 * gives 111 with the server message, and a network error gives 109.
	 */
	private Message buildManageMemberMessage() {
		Message message = Message.obtain();
		message.what = -1000;
		try {
			PagingInfo result = this.api.handleRequest(this.familyId,
					this.userId, this.selectedId, 1);
			if (result != null) {
				if (result.getCode() == 0) {
					message.what = 110;
				} else {
					message.what = 111;
					message.obj = result.getMessage();
				}
			} else {
				message.what = 111;
			}
		} catch (NetworkException e) {
			message.what = 109;
		} catch (DataException e) {
			message.what = 111;
		}
		return message;
	}

	/**
	 * Posted to the list so the selection applies after pending layout and data changes; it is
	 * skipped if the list has gone.
	 */
	private void scrollListToTop() {
		if (this.listView != null) {
			this.listView.post(new Runnable() {
				@Override
				public void run() {
					if (FamilyInfoActivity.this.listView != null) {
						FamilyInfoActivity.this.listView.setSelection(0);
					}
				}
			});
		}
	}

	/**
	 * Calls quitFamily. Success sends 124, which is handled like a dissolve (callback, preference
	 * flag, chat clean-up, finish); failure sends 125 with the server message; a network error
	 * sends 109.
	 */
	private Message buildQuitMessage() {
		Message message = Message.obtain();
		message.what = -1000;
		try {
			PagingInfo result = this.api.quitFamily(
					this.familyId, this.userId);
			if (result != null) {
				if (result.getCode() == 0) {
					message.what = 124;
				} else {
					message.what = 125;
					message.obj = result.getMessage();
				}
			} else {
				message.what = 125;
			}
		} catch (NetworkException e) {
			message.what = 109;
		} catch (DataException e) {
			message.what = 125;
		}
		return message;
	}

	/**
	 * Called from the worker's finally block with the tab captured when the load began, so the
	 * right flag clears even after a tab switch; values other than 1, 2 and 3 are ignored.
	 */
	private void clearLoadingFlag(int cTab) {
		//其他线程，请求完数据后，设置正在加载标识为false。
		if (cTab == 1) {
			this.loadingAllTab = false;
		} else {
			if (cTab == 3) {
				this.loadingMsgTab = false;
				return;
			}
			if (cTab == 2) {
				this.loadingStatusTab = false;
				return;
			}
		}
	}

	/**
	 * signinFamily returns an Object whose type carries the outcome: a PagingInfo is a refusal,
	 * sent as 113 with its message; a DownloadStatus is the reward, sent as 112; null is sent as
	 * 113.
	 */
	private Message buildMainInfoMessage() {
		Message message = Message.obtain();
		message.what = -1000;
		try {
			Object result = this.api.signinFamily(this.familyId,
					this.userId);
			if (result != null && result instanceof PagingInfo) {
				PagingInfo baseResult = (PagingInfo) result;
				message.what = 113;
				message.obj = baseResult.getMessage();
			} else if (result != null && result instanceof DownloadStatus) {
				DownloadStatus rewardData = (DownloadStatus) result;
				message.what = 112;
				message.obj = rewardData;
			} else {
				message.what = 113;
			}
		} catch (NetworkException e) {
			message.what = 109;
		} catch (DataException e) {
			message.what = 113;
		}
		return message;
	}

	/**
	 * Makes the list visible and copies the current tab list into displayList, or fills
	 * displayList with the empty-state text. It then passes the owner flag, tab and data to the
	 * adapter before notifying it.
	 */
	private void updateListView() {
		listView.setVisibility(0);
		if (this.currentTab == 1) {
			if (this.allList != null && this.allList.size() > 0) {
				this.displayList.clear();
				this.displayList.addAll(this.allList);
			} else {
				this.showEmptyState();
			}
		} else if (this.currentTab == 2) {
			if (this.statusList != null && this.statusList.size() > 0) {
				this.displayList.clear();
				this.displayList.addAll(this.statusList);
			} else {
				this.showEmptyState();
			}
		} else if (this.currentTab == 3) {
			if (this.msgList != null && this.msgList.size() > 0) {
				this.displayList.clear();
				this.displayList.addAll(this.msgList);
			} else {
				this.showEmptyState();
			}
		}
		this.adapter.setOwner(this.isOwner);
		this.adapter.setTab(this.currentTab);
		this.adapter.setData(this.displayList);
		this.adapter.notifyDataSetChanged();
	}

	/**
	 * The int returned by getPopularizeTime goes into arg1 and becomes the new oil count on
	 * success. The success text is fixed here; on a DataException, its message (or a fixed failure
	 * text) goes in obj.
	 */
	private Message buildPromoTimeMessage() {
		Message m = Message.obtain();
		m.what = -1000;
		try {
			m.arg1 = this.api.getPopularizeTime(this.familyId,
					this.userId);
			m.what = msgPromoOk;
			m.obj = "推广时间修改成功！";
		} catch (NetworkException e) {
			m.what = msgNetFailToast;
		} catch (DataException e) {
			m.what = msgPromoFailed;
			if (e.getMessage() != null) {
				m.obj = e.getMessage();
			} else {
				m.obj = "推广时间修改失败！";
			}
		}
		return m;
	}

	/**
	 * Creates the picker once, with onCoverPicked as its callback; onActivityResult forwards to it
	 * any result that matches no other request code.
	 */
	private void pickCover() {
		if (this.imagePicker == null) {
			this.imagePicker = new AvatarPicker(this, s1 -> FamilyInfoActivity.this.onCoverPicked(s1));
		}
		this.imagePicker.pick();
	}

	/**
	 * Uploads coverBitmap; on success obj is the result data, which msgCoverOk casts to String as
	 * the new cover URL. For exceptions other than NetworkException, code 123 is set only when
	 * ErrorChecker accepts the message; otherwise what stays -1000, which handleResult ignores.
	 */
	private Message buildCoverUploadMessage() {
		Message message = Message.obtain();
		message.what = -1000;
		try {
			PagingInfo result = this.api.updateFamilyCover(
					this.familyId, this.coverBitmap);
			if (result != null) {
				if (result.getCode() == 0) {
					message.what = 122;
					message.obj = result.getData();
				} else {
					message.what = 123;
					message.obj = result.getMessage();
				}
			} else {
				message.what = 123;
			}
		} catch (NetworkException e) {
			message.what = 109;
		} catch (Exception e) {
			if (ErrorChecker.getInstance().check(e.getMessage(), false)) {
				message.what = 123;
			}
		}
		return message;
	}

	/**
	 * Replaces displayList with one status line and hides the footer. A null tab list means the
	 * fetch failed and shows get_data_fail; a non-null empty list shows no_data.
	 */
	private void showEmptyState() {
		this.displayList.clear();
		this.loadMoreLayout.setVisibility(8);
		this.loadMoreText.setVisibility(8);
		if (this.currentTab == 1) {
			if (this.allList == null) {
				this.displayList.add(AppUtils
						.getStringRes(R.string.get_data_fail));
			} else {
				this.displayList.add(AppUtils.getStringRes(R.string.no_data));
			}
		} else if (this.currentTab == 2) {
			if (this.statusList == null) {
				this.displayList.add(AppUtils
						.getStringRes(R.string.get_data_fail));
			} else {
				this.displayList.add(AppUtils.getStringRes(R.string.no_data));
			}
		} else if (this.currentTab == 3
				) {
			if (this.msgList == null) {
				this.displayList.add(AppUtils
						.getStringRes(R.string.get_data_fail));
			} else {
				this.displayList.add(AppUtils.getStringRes(R.string.no_data));
			}
		}
	}

	/**
	 * Sends the opposite of switchState (0 becomes 1, anything else becomes 0); the local state
	 * flips only in msgSwitchOk, after the server replies "0". Any other reply goes in obj for the
	 * failure toast, and a network error is also reported as failure 132.
	 */
	private Message buildSwitchMessage() {
		Message message = Message.obtain();
		try {
			String uiDataSet = this.api.updateJoinState(this.userId,
					this.familyId, this.switchState == 0 ? 1 : 0);
			if (uiDataSet != null) {
				if (uiDataSet.equals("0")) {
					message.obj = uiDataSet;
					message.what = 131;
				} else {
					message.obj = uiDataSet;
					message.what = 132;
				}
			} else {
				message.what = 132;
			}
		} catch (NetworkException e) {
			message.what = 132;
		}
		return message;
	}

	/**
	 * Picks the guide image by screen width: below 540 the 480x800 image, below 720 the 540x960
	 * one, below 1080 the 720x1280 one, otherwise 1080x1920. Example: width 600 gets 540x960, and
	 * width 1080 gets 1080x1920.
	 */
	private void setGuideBackground(LinearLayout guideLayout) {
		int screenWidth = ScreenAdapter.screenWidth;
		if (screenWidth < 720) {
			if (screenWidth < 540) {
				guideLayout.setBackgroundResource(R.drawable.family_lead_480x800);
			} else {
				guideLayout.setBackgroundResource(R.drawable.family_lead_540x960);
			}
		} else if (screenWidth < 1080) {
			guideLayout.setBackgroundResource(R.drawable.family_lead_720x1280);
		} else {
			guideLayout.setBackgroundResource(R.drawable.family_lead_1080x1920);
		}
	}

	/**
	 * Runs on the worker thread. getFamilyWithShares returns the family in slot 0 and the first
	 * page of the all-tab list in slot 1. The destroyed check after the call drops results for a
	 * closed screen. updateFamilyFlags runs here, before msgFamilyLoaded is posted, so isOwner and
	 * showCoverEdit are ready when the header is built. A DataException's localized message is
	 * passed on, and handleResult parses it as JSON.
	 */
	private void loadFamilyData() {
		try {
			Object data[] = this.api.getFamilyWithShares(this.familyId, this.userId, this.allPage, AppUtils.defaultTextSize, getLastItemId(this.currentTab));

			if (this.destroyed) {
				return;
			}

			if (data != null && data.length > 0) {
				this.family = (FamilyDetail) data[0];
				if (data[1] != null) {
					this.allList = (ArrayList<MediaResult>) data[1];
				}
				// A short or missing first page marks the all tab complete, the same rule
				// appendListData uses.
				if (this.allList == null || this.allList.size() < AppUtils.defaultTextSize) {
					this.allListEnd = true;
				}

				if (this.family != null) {
					this.switchState = this.family.closedState;
					this.applyState = this.family.applyState;
					this.updateFamilyFlags();
					uiHandler.sendEmptyMessage(msgFamilyLoaded);
				} else {
					uiHandler.sendEmptyMessage(msgFamilyLoadFailed);
				}
			} else {
				uiHandler.sendEmptyMessage(msgFamilyLoadFailed);
			}
		} catch (NetworkException e) {
			uiHandler.sendEmptyMessage(msgLoadError);
		} catch (DataException e2) {
			Message msg = new Message();
			msg.what = msgFamilyLoadFailed;
			msg.obj = e2.getLocalizedMessage();
			uiHandler.sendMessage(msg);
		}
	}

	/**
	 * A click hides the guide. Otherwise the guide is shown only when isOwner is set and the
	 * KURO_OK_IS_ENTERED_FAMILY preference, which onClick sets when the guide is closed, is still
	 * false.
	 */
	private void updateGuideLayout(boolean isClick) {
		LinearLayout guideLayout = (LinearLayout) findViewById(R.id.guideLayout);
		if (isClick) {
			if (guideLayout != null) {
				guideLayout.setVisibility(8);
			}
		} else if (this.isOwner && !Prefs.getBoolean("KURO_OK_IS_ENTERED_FAMILY", false)) {
			this.setGuideBackground(guideLayout);
			guideLayout.setVisibility(0);
			guideLayout.setOnClickListener(this);
		}
	}

	/**
	 * Returns the id of the last loaded item in the tab's list, sent as a cursor with the next
	 * page request. A null or empty list, or a blank id, gives "0", the same value first-page
	 * loads send. Example: an allList ending with id "57" returns "57", and an id of "  " returns
	 * "0".
	 */
	private String getLastItemId(int cTab) {
		String lastStatusId = "0";
		if (cTab == 1 && this.allList != null && this.allList.size() > 0) {
			lastStatusId = this.allList.get(this.allList.size() - 1).getId();
		} else if (cTab == 2 && this.statusList != null && this.statusList.size() > 0) {
			lastStatusId = this.statusList.get(this.statusList.size() - 1).getId();
		} else if (cTab == 3 && this.msgList != null && this.msgList.size() > 0) {
			lastStatusId = this.msgList.get(this.msgList.size() - 1).getId();
		}
		if (lastStatusId == null || lastStatusId.trim().length() <= 0) {
			lastStatusId = "0";
		}
		return lastStatusId;
	}

	/**
	 * Needs a loaded family and opens at most one sheet. It fills in the name and room id. For
	 * roles 1 and 2 the switch shows closedState; for role 0 it shows whether hideState is 2, and
	 * the extra row is hidden when hideState is 0; other roles lose that row. The menu rows come
	 * from getMoreSetting on a background task whose result goes to a MenuBinder.
	 */
	private void showTopDialog() {
		if (this.family == null) {
			MessageHelper.showFailToast("获取家族信息失败");
			return;
		}

		if (this.topDialog != null) {
			return;
		}
		this.topDialog = AppUtilsKt.createBottomSheetWithLayout(this,
				R.layout.new_family_top_dialog
				);
		this.topDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				FamilyInfoActivity.this.topDialog = null;
			}
		});
		this.topDialog.setCancelable(true);
		this.topDialog.setCanceledOnTouchOutside(true);

		TextView familyName = (TextView) this.topDialog
				.findViewById(R.id.new_family_dialog_fname);
		if (familyName != null) {
			familyName.setText(AppUtilsKt.concatToString(this.family.getName()));
		}
		TextView FamilyTinyId = (TextView) this.topDialog
				.findViewById(R.id.new_family_dialog_fid);
		if (FamilyTinyId != null) {
			FamilyTinyId.setText(AppUtilsKt.concatToString("房间号 ", this.family.getRoomId()));
		}
		LinearLayout myFamilyLayout = (LinearLayout) this.topDialog
				.findViewById(R.id.new_family_dialog_own);
		LinearLayout familyLayout = (LinearLayout) this.topDialog
				.findViewById(R.id.new_family_dialog_stack);
		TextView applyView = (TextView) this.topDialog
				.findViewById(R.id.new_family_dialog_waiting);
		LinearLayout moreFamilyLayout = (LinearLayout) this.topDialog
				.findViewById(R.id.new_family_dialog_more);
		TextView moreFamilyText = (TextView) this.topDialog
				.findViewById(R.id.new_family_dialog_more_title);
		ImageView familySw = (ImageView) this.topDialog
				.findViewById(R.id.new_family_dialog_switch);
		if (this.family.getRole() > 0 && this.family.getRole() < 3) {
			if (familySw != null) {
				familySw.setSelected(this.family.closedState != 0);
			}
		} else if (this.family.getRole() == 0) {
			if (moreFamilyLayout != null && this.family.hideState == 0) {
				moreFamilyLayout.setVisibility(8);
			}
			if (moreFamilyText != null) {
				moreFamilyText.setText(AppUtilsKt.concatToString("不看Ta的K歌房"));
			}
			if (familySw != null) {
				familySw.setSelected(this.family.hideState == 2);
			}
		} else if (moreFamilyLayout != null) {
			moreFamilyLayout.setVisibility(8);
		}
		LinearLayout terminalLayout = (LinearLayout) this.topDialog
				.findViewById(R.id.new_family_dialog_qr_code);
		LinearLayout shareLayout = (LinearLayout) this.topDialog
				.findViewById(R.id.new_family_dialog_share);
		LinearLayout notifictionLayout = (LinearLayout) this.topDialog
				.findViewById(R.id.new_family_dialog_push);
		LinearLayout quitFamilyLayout = (LinearLayout) this.topDialog
				.findViewById(R.id.new_family_dialog_exit);
		LinearLayout reportLayout = (LinearLayout) this.topDialog
				.findViewById(R.id.new_family_tip);
		LinearLayout closeLayout = (LinearLayout) this.topDialog
				.findViewById(R.id.new_family_dialog_close);
		LinearLayout stepDownLayout = (LinearLayout) this.topDialog
				.findViewById(R.id.new_family_dialog_give_up);


		WeakAsyncTask.Builder<FamilyInfoActivity, Holder> task = WeakAsyncTask.Companion.create(this);
		// Without the stack container the method returns here, before clicks are wired or the
		// sheet is shown.
		if (familyLayout == null) {
			return;
		}
		// Clears rows from an earlier fill before the menu rows are added again.
		familyLayout.removeAllViewsInLayout();
		task.background(activity -> this.loadFamilyInfo(activity))
		.onResult(new MenuBinder(applyView, familyLayout, terminalLayout, 
				shareLayout, reportLayout, notifictionLayout, 
				quitFamilyLayout, myFamilyLayout))
		.execute();
		// Every click dismisses the sheet except the switch, which keeps it open so its selected
		// state can update. For the switch, managers toggle the closed state through menu id 7 and
		// others go through showMoreDialog. The close row has no branch and only dismisses.
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isDismiss = true;
				if (v == familySw) {
					isDismiss = false;
					if (FamilyInfoActivity.this.family
							.isManager()) {
						onItemSelected(7);
					} else {
						FamilyInfoActivity.this.showMoreDialog();
					}
				} else if (v == terminalLayout) {
					onItemSelected(8);
				} else if (v == shareLayout) {
					onItemSelected(9);
				} else if (v == notifictionLayout) {
					onItemSelected(1);
				} else if (v == quitFamilyLayout) {
					onItemSelected(6);
				} else if (v == reportLayout) {
					onItemSelected(4);
				} else if (v == stepDownLayout) {
					onItemSelected(10);
				}
				if (isDismiss) {
					FamilyInfoActivity.this.topDialog.dismiss();
				}
			}

		};
		if (closeLayout != null) {
			closeLayout.setOnClickListener(clickListener);
		}
		if (terminalLayout != null) {
			terminalLayout.setOnClickListener(clickListener);
		}
		if (shareLayout != null) {
			shareLayout.setOnClickListener(clickListener);
		}

		if (familySw != null) {
			familySw.setOnClickListener(clickListener);
		}
		if (notifictionLayout != null) {
			notifictionLayout.setOnClickListener(clickListener);
		}
		if (quitFamilyLayout != null) {
			quitFamilyLayout.setOnClickListener(clickListener);
		}
		if (reportLayout != null) {
			reportLayout.setOnClickListener(clickListener);
		}
		if (stepDownLayout != null) {
			stepDownLayout.setOnClickListener(clickListener);
		}

		this.topDialog.show();
	}

	/**
	 * Tab 1 always offers QR code and share, then adds items by role: role 1 gets ids 1, 2 and 7;
	 * role 2 gets 1, 6 and 7; role 3 gets 4 and 6; any other role gets only 4. switchState 0
	 * chooses one string array and any other value the alternate one, whose switch item also gets
	 * the extra true argument. Tab 3 offers only the cover item; other tabs get an empty list.
	 */
	private ArrayList<MenuItem> buildMenuItems(int currentTab) {
		ArrayList<MenuItem> menuItemList = new ArrayList<MenuItem>();
		if (currentTab == 1) {
			menuItemList.add(new MenuItem(8, "二维码"));
			menuItemList.add(new MenuItem(9, "分享"));
			if (this.family.getRole() == 1) {
				String stringArray3[] = AppUtils.getStringArray2(this.switchState == 0 ? R.array.family_main_menu
						: R.array.family_main_menu1);
				menuItemList.add(new MenuItem(1, stringArray3[0]));
				menuItemList.add(new MenuItem(2, stringArray3[1]));
				if (this.switchState == 0) {
					menuItemList.add(new MenuItem(7, stringArray3[2]));
				} else {
					menuItemList.add(new MenuItem(7, stringArray3[2],
							true));
				}
			} else if (this.family.getRole() == 2) {
				String stringArray4[] = AppUtils
						.getStringArray2(this.switchState == 0 ? R.array.family_main_menu3
								: R.array.family_main_menu5);
				menuItemList.add(new MenuItem(1, stringArray4[0]));
				menuItemList.add(new MenuItem(6, stringArray4[1]));
				if (this.switchState == 0) {
					menuItemList.add(new MenuItem(7, stringArray4[2]));
				} else {
					menuItemList.add(new MenuItem(7, stringArray4[2],
							true));
				}
			} else if (this.family.getRole() == 3) {
				String stringArray5[] = AppUtils.getStringArray2(R.array.family_main_menu4);
				menuItemList.add(new MenuItem(4, stringArray5[0]));
				menuItemList.add(new MenuItem(6, stringArray5[1]));
			} else {
				String stringArray6[] = AppUtils.getStringArray2(R.array.family_main_menu2);
				menuItemList.add(new MenuItem(4, stringArray6[0]));
			}
		} else if (currentTab == 3) {
			String stringArray7[] = AppUtils.getStringArray2(R.array.family_setcover_menu);
			menuItemList.add(new MenuItem(5, stringArray7[0]));
		}
		return menuItemList;
	}

	/**
	 * Tag 1 is the confirm button and starts actionUpdate for the row chosen in onDeleteClick; the
	 * dialog closes for either button.
	 */
	private void showDeleteConfirm() {
		if (this.deleteShareDialog == null) {
			this.deleteShareDialog = new ConfirmDialog(this, new DialogClickListener() {
				@Override
				public void onClick(int tag) {
					if (tag == 1) {
						FamilyInfoActivity.this.runAction(actionUpdate, false, 0);
					}
					FamilyInfoActivity.this.deleteShareDialog
					.close();
				}
			});
			this.deleteShareDialog.setButtons(AppUtils.getStringRes(R.string.dia_ok_str), AppUtils.getStringRes(R.string.dia_cancel_str));
			this.deleteShareDialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
			this.deleteShareDialog
			.setMessage(AppUtils.getStringRes(R.string.is_del_current_share));
		}
		if (this.deleteShareDialog != null) {
			this.deleteShareDialog
			.display();
		}
	}

	/**
	 * The first call loads badges 0 to 9 into a ten-slot array. Any exception is swallowed,
	 * leaving that slot and all later ones null, and the array is stored anyway.
	 */
	private Bitmap getLevelBitmap(int lv) {
		if (FamilyInfoActivity.this.levelBitmapCache == null) {
			FamilyInfoActivity.this.levelBitmapCache = new BitmapCache();
			Bitmap[] levelBitmaps = new Bitmap[10];
			try {
				levelBitmaps[0] = BitmapLoader.loadResourceBitmap(R.drawable.family_lv_0);
				levelBitmaps[1] = BitmapLoader.loadResourceBitmap(R.drawable.family_lv_1);
				levelBitmaps[2] = BitmapLoader.loadResourceBitmap(R.drawable.family_lv_2);
				levelBitmaps[3] = BitmapLoader.loadResourceBitmap(R.drawable.family_lv_3);
				levelBitmaps[4] = BitmapLoader.loadResourceBitmap(R.drawable.family_lv_4);
				levelBitmaps[5] = BitmapLoader.loadResourceBitmap(R.drawable.family_lv_5);
				levelBitmaps[6] = BitmapLoader.loadResourceBitmap(R.drawable.family_lv_6);
				levelBitmaps[7] = BitmapLoader.loadResourceBitmap(R.drawable.family_lv_7);
				levelBitmaps[8] = BitmapLoader.loadResourceBitmap(R.drawable.family_lv_8);
				levelBitmaps[9] = BitmapLoader.loadResourceBitmap(R.drawable.family_lv_9);
			} catch (Exception e) {
			}

			FamilyInfoActivity.this.levelBitmapCache.setBitmaps(levelBitmaps);
		}
		return FamilyInfoActivity.this.levelBitmapCache.get(lv);
	}

	/**
	 * The penalty amount and currency are formatted into the message once, when the dialog is
	 * first built; confirming calls onDissolveConfirmed.
	 */
	private void showDissolveConfirm() {
		if (this.dissolveDialog == null) {
			this.dissolveDialog = new ConfirmDialog(this, index -> FamilyInfoActivity.this.onDissolveConfirmed(index));
			this.dissolveDialog.setButtons(AppUtils.getStringRes(R.string.dia_ok_str), AppUtils.getStringRes(R.string.dia_cancel_str));
			this.dissolveDialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
			this.dissolveDialog.setMessage(String.format(AppUtils.getStringRes(R.string.family_dissovle_tip), "" + this.family.getPenaltyAmount(), AppUtils.getCurrencyName(this.family.getPenaltyCurrency())));
		}
		if (this.dissolveDialog != null) {
			this.dissolveDialog.display();
		}
	}

	private ExecutorService getExecutor() {
		if (this.executor == null) {
			this.executor = Executors.newSingleThreadExecutor();
		}
		return FamilyInfoActivity.this.executor;
	}

	/**
	 * The tip text comes from family.stepDownTip when the dialog is first built; choosing the
	 * option labelled "确定" runs actionStepDown, which calls dissolveFamily with 1.
	 */
	private void showTipDialog() {
		if (this.tipDialog == null) {
			this.tipDialog = new ChoiceDialog("温馨提示", this.family.stepDownTip, this);
			this.tipDialog.addOption("确定", -16777216);
			this.tipDialog.setShowClose(true);
			this.tipDialog
			.setListener(new ChoiceListener() {
				@Override
				public void onOptionSelected(int index, String option) {
					if (AppUtilsKt.isEqualValue(option, "确定")) {
						FamilyInfoActivity.this.runAction(actionStepDown,
								false, 0);
					}
				}

				@Override
				public void onClose() {
				}
			});
		}
		if (this.tipDialog != null && !this.tipDialog.isShowing()) {
			this.tipDialog.show();
		}
	}

	/**
	 * Indexes the current tab's source list, not displayList, so adapter positions must match that
	 * list. A negative position or a null list gives null, and a position past the end throws from
	 * ArrayList.get.
	 */
	private MediaResult getItem(int position) {
		if (position >= 0 ) {
			if (FamilyInfoActivity.this.currentTab == 1) {
				if (FamilyInfoActivity.this.allList != null) {
					return FamilyInfoActivity.this.allList.get(position);
				}
			} else if (FamilyInfoActivity.this.currentTab == 2) {
				if (FamilyInfoActivity.this.statusList != null) {
					return FamilyInfoActivity.this.statusList.get(position);
				}
			} else if (FamilyInfoActivity.this.currentTab == 3) {
				if (FamilyInfoActivity.this.msgList != null) {
					return FamilyInfoActivity.this.msgList.get(position);
				}
			}
		}
		return null;
	}

	/**
	 * When hideState is already 2, no dialog is shown and the change request runs at once.
	 * Otherwise a single confirm sheet opens; any click closes it, and only the confirm card runs
	 * actionDetail.
	 */
	private void showMoreDialog() {

		if (this.family == null) {
			MessageHelper.showFailToast("获取家族信息失败");
			return;
		}
		if (this.family.hideState == 2) {
			this.runAction(actionDetail, false, 0);
			return;
		}

		if (this.moreDialog != null) {
			return;
		}
		this.moreDialog = AppUtilsKt.createBottomSheetWithLayout(this,
				R.layout.new_family_more_dialog
				);
		this.moreDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				FamilyInfoActivity.this.moreDialog = null;
			}
		});
		this.moreDialog.setCancelable(true);
		this.moreDialog.setCanceledOnTouchOutside(true);

		ImageView familyIcon = (ImageView) this.moreDialog
				.findViewById(R.id.new_family_dialog_more_icon);
		if (familyIcon != null) {
			ImageLoader2.loadIcon(familyIcon, this.family.getIconUrl());
		}

		LinearLayout closeLayout = (LinearLayout) this.moreDialog
				.findViewById(R.id.new_family_dialog_more_close);
		CardView saveLayout = (CardView) this.moreDialog
				.findViewById(R.id.new_family_dialog_more_confirm);

		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FamilyInfoActivity.this.moreDialog.dismiss();
				if (v == saveLayout) {
					FamilyInfoActivity.this.runAction(actionDetail, false,
							0);
				}
			}
		};

		if (closeLayout != null) {
			closeLayout.setOnClickListener(clickListener);
		}
		if (saveLayout != null) {
			saveLayout.setOnClickListener(clickListener);
		}

		this.moreDialog.show();
	}

	/**
	 * 在主线程处理结果消息
	 * 
	 * @param msg
	 */
	private void handleResult(final Message msg) {
		// Main-thread dispatcher for every result Message, whether from uiHandler or from
		// dispatchActionResult. Nothing runs after destruction. The parent callback is looked up
		// once per message for the cases that notify it, and codes with no case, such as -1000,
		// fall through to default.
		if (this.destroyed) {
			return;
		}

		if (msg == null) {
			return;
		}
		ResultCallback callback = AppUtilsKt.getReferent(parentRef);
		switch(msg.what) {
		// Delete result from buildUpdateMessage: 0 removes the selected row and shows a toast; 1
		// only shows a toast.
		case 0:// 删除成功
			this.removeMemberFromList();
			MessageHelper.showWarningToast(AppUtils
					.getStringRes(R.string.del_succ));
			break;
		case 1:// 删除失败
			MessageHelper.showWarningToast(AppUtils
					.getStringRes(R.string.del_fail));
			break;
		// A failed load-more turns the footer into retry text; clicking that text in onClick
		// restarts loadMore.
		case msgMoreLoadFailed:// 加载更多出错
			MessageHelper
			.showFailToast(getResources()
					.getString(
							R.string.get_data_fail));

			this.loadMoreLayout.setVisibility(8);
			this.loadMoreText.setVisibility(0);
			this.loadMoreText.setText((AppUtils
					.getStringRes(R.string.load_data_fail_again_try)));
			break;
		// The family and the first all-tab page arrive together, so the header, footer and list
		// are all built from them.
		case msgFamilyLoaded:// 加载家族数据成功
			this.progressLayout.setVisibility(8);
			this.updateGuideLayout(false);
			this.showOwnerInfo();
			this.updateFooter();
			this.updateListView();
			break;
		case msgLoadError:// 家族数据加载异常
			this.progressLayout.setVisibility(8);
			this.showErrorView();
			break;
		// The failure text is parsed as JSON for the message "m" and the kicked flag, and tag
		// -9999 lets onOptionSelected recognise this dialog's choices. A kicked user can quit or
		// cancel; anyone else can only confirm. Each of those choices either starts a quit or
		// finishes the screen.
		case msgFamilyLoadFailed:// 加载家族数据失败
			this.progressLayout.setVisibility(8);

			String errMsg = AppUtils
					.getStringRes(R.string.get_data_fail);
			if (msg.obj != null) {
				try {
					JSONObject json = new JSONObject((String) msg.obj);
					errMsg = AppUtilsKt.optString(json,
							"m");
					this.isKicked = AppUtilsKt.optInt(json,
							"kicked") == 1;
				} catch (JSONException e) {
					Logger.log("jsonParser Error",
							e.getLocalizedMessage());
				}

			}
			ChoiceDialog choiceDialog = new ChoiceDialog("温馨提示",
					errMsg, this);
			choiceDialog.setTag(-9999);
			if (this.isKicked) {
				choiceDialog.addOption("退出家族", -65536);
				choiceDialog.addOption("取消", -16777216);
			} else {
				choiceDialog.addOption("确认", -16777216);
			}

			choiceDialog.setListener(this);
			choiceDialog.show();
			break;
		case msgListLoaded:// 加载列表成功
			this.progressLayout.setVisibility(8);
			this.updateFooter();
			this.updateListView();
			break;
		// Appends the page before the footer is updated, so updateFooter sees any end flag that
		// appendListData set.
		case msgMoreLoaded:// 加载更多成功
			
			this.progressLayout.setVisibility(8);

			this.appendListData(msg);
			this.updateFooter();
			this.updateListView();
			break;
		case msgListLoadFailed:
			this.progressLayout.setVisibility(8);
			this.updateFooter();
			this.updateListView();
			break;
		// Both first-page failure codes only refresh the footer and list; updateListView then
		// shows the empty-state text unless the tab list already has rows.
		case msgListNetError:
			this.progressLayout.setVisibility(8);
			this.updateFooter();
			this.updateListView();
			break;
		// Network error during load-more: the footer becomes retry text with a network message.
		case msgLoadNetError:// 加载更多网络异常
			MessageHelper
			.showWarningToast(getResources()
					.getString(
							R.string.net_error));
			this.loadMoreLayout.setVisibility(8);
			this.loadMoreText.setVisibility(0);
			this.loadMoreText.setText((AppUtils
					.getStringRes(R.string.net_error_str)));
			break;

		case msgNetFailToast: 
			MessageHelper.showWarningToast(AppUtils
					.getStringRes(R.string.net_error));
			break;

		case msgItemHandled: 
			this.markItemHandled();
			break;

		case msgOpFailed: 
			String failStr = (String) msg.obj;
			if (AppUtilsKt.isNotEmptyValue(failStr)) {
				MessageHelper.showWarningToast(failStr);
			} else {
				MessageHelper.showWarningToast(AppUtils
						.getStringRes(R.string.family_handle_fail));
			}
			break;

		case msgRewardShow: 
			this.applyOilReward((DownloadStatus) msg.obj);
			break;

		case msgSignFailed: 
			String signFailStr = (String) msg.obj;
			if (AppUtilsKt.isNotEmptyValue(signFailStr)) {
				MessageHelper.showWarningToast(signFailStr);
			} else {
				MessageHelper.showWarningToast(AppUtils
						.getStringRes(R.string.family_sign_fail));
			}
			break;

		// Join request accepted: applyState flips between 0 and 1 on both the family and the
		// field, and the sign area switches to the withdraw label.
		case msgJoinOk: 
			if (this.applyState == 0) {
				this.family.applyState = 1;
				this.applyState = 1;
			} else {
				this.family.applyState = 0;
				this.applyState = 0;
			}
			this.signImage.setVisibility(8);
			this.signText.setText("撤回申请");
			MessageHelper.showWarningToast(AppUtils
					.getStringRes(R.string.family_add_succ));
			break;
		case msgJoinFailed: 
			String failStr2 = (String) msg.obj;
			if (AppUtilsKt.isNotEmptyValue(failStr2)) {
				MessageHelper.showWarningToast(failStr2);
			} else {
				MessageHelper.showWarningToast(AppUtils
						.getStringRes(R.string.family_add_fail));
			}
			break;

		case msgPopularizeOk: 
			this.onPopularizeSuccess();
			break;

		case msgPopularizeFailed: 
			this.handleJoinResult(this.lastResult, false);
			break;

		// Dissolve succeeded: notifies the parent, records KURO_OK_IS_DISSOVLE_FAMILY, clears the
		// family chat data for this user and closes the screen.
		case msgDissolveOk: // 解散成功
			if (callback != null) {
				callback.onStateChanged(Boolean.TRUE);
			}
			Prefs.putBoolean("KURO_OK_IS_DISSOVLE_FAMILY",
					true);
			ChatMsgStore.getInstance()
			.clearFamily(this.userId, 3);
			this.finish();
			break;
		case msgDissolveFailed: // 解散失败

			String dFailStr = (String) msg.obj;
			if (AppUtilsKt.isNotEmptyValue(dFailStr)) {
				MessageHelper.showWarningToast(dFailStr);
			} else {
				MessageHelper.showWarningToast(AppUtils
						.getStringRes(R.string.family_dissovle_fail));
			}
			break;

		// msgPopuOk comes from buyOil and shares the success path of addOil.
		case msgPopuOk: // 推广成功
			this.onPopularizeSuccess();
			break;

		// The failure PagingInfo travels in obj here with isLevel true, so code 2 opens the
		// diamond purchase page.
		case msgPopuFailed: // 推广失败
			this.handleJoinResult((PagingInfo) msg.obj, true);
			break;

		// obj is the upload result data, cast to String as the new cover URL.
		case msgCoverOk:
			this.onCoverUploaded((String) msg.obj);
			break;

		case msgCoverFailed:
			String cFailStr = (String) msg.obj;
			if (AppUtilsKt.isNotEmptyValue(cFailStr)) {
				MessageHelper.showWarningToast(cFailStr);
			} else {
				MessageHelper.showWarningToast(AppUtils
						.getStringRes(R.string.family_updatecover_fail));
			}
			break;

		case msgDissolveDone: // 退出家族成功
			if (callback != null) {
				callback.onStateChanged(Boolean.TRUE);
			}
			Prefs.putBoolean("KURO_OK_IS_DISSOVLE_FAMILY",
					true);
			ChatMsgStore.getInstance()
			.clearFamily(this.userId, 3);
			this.finish();
			break;

		case msgQuitFailed: // 退出家族失败
			String quitFailStr = (String) msg.obj;
			if (AppUtilsKt.isNotEmptyValue(quitFailStr)) {
				MessageHelper.showWarningToast(quitFailStr);
			} else {
				MessageHelper.showWarningToast(AppUtils
						.getStringRes(R.string.family_quit_fail));
			}
			// A kicked user whose quit fails still leaves this screen.
			if (this.isKicked) {
				this.finish();
			}
			break;

		// Step-down succeeded: the local role becomes 3. When the family has a single member, the
		// same clean-up as dissolve runs and the screen closes.
		case msgLeaderClearOk: // 卸任成功
			if (callback != null) {
				callback.onStateChanged(Boolean.TRUE);
			}
			family.setRole(3);
			MessageHelper.showWarningToast(AppUtilsKt.concatToString("已成功卸任族长!"));
			if (family.getMemberCount() == 1) {
				Prefs.putBoolean("KURO_OK_IS_DISSOVLE_FAMILY",
						true);
				ChatMsgStore.getInstance()
				.clearFamily(this.userId, 3);
				this.finish();
			}
			break;

		case msgLeaderClearFailed: // 卸任失败
			String leaderFailStr = (String) msg.obj;
			if (AppUtilsKt.isNotEmptyValue(leaderFailStr)) {
				MessageHelper.showWarningToast(leaderFailStr);
			} else {
				MessageHelper.showWarningToast(AppUtilsKt.concatToString("卸任族长失败!"));
			}
			break;

		// Pull-to-refresh results: the header progress view hides and the new page is merged in
		// front of the tab list.
		case msgDataLoaded: 
			this.hideRefreshProgress();
			this.mergeListData(msg);
			break;

		case msgDataLoadError: 
			this.hideRefreshProgress();
			break;

		// Flips switchState and family.closedState between 0 and 1, and updates the switch in the
		// open top sheet.
		case msgSwitchOk: 
			if (this.switchState == 0) {
				this.family.closedState = 1;
				this.switchState = 1;
			} else {
				this.family.closedState = 0;
				this.switchState = 0;
			}
			if (this.topDialog != null) {
				ImageView switchBtn = (ImageView) this.topDialog
						.findViewById(R.id.new_family_dialog_switch);
				if (switchBtn != null) {
					switchBtn.setSelected(this.family.closedState == 1);
				}
			}
			MessageHelper.showSuccessToast("设置成功");
			break;

		case msgSwitchFailed: 
			String succStr2 = (String) msg.obj;
			MessageHelper.showFailToast(AppUtilsKt.isEmptyValue(succStr2) ? "设置失败" : succStr2);
			break;

		// hideState flips between 1 and 2; any other value, such as 0, is left unchanged.
		case msgRankSwitchOk: 
			if (this.family.hideState == 1) {
				this.family.hideState = 2;
			} else {
				if (this.family.hideState == 2) {
					this.family.hideState = 1;
				}
			}
			if (this.topDialog != null) {
				ImageView switchBtn = (ImageView) this.topDialog
						.findViewById(R.id.new_family_dialog_switch);
				if (switchBtn != null) {
					switchBtn.setSelected(this.family.hideState == 2);
				}
			}
			MessageHelper.showSuccessToast(AppUtilsKt.concatToString("设置成功"));
			break;

		case msgRankSwitchFailed: 
			String succStr3 = (String) msg.obj;
			MessageHelper.showFailToast(AppUtilsKt.isEmptyValue(succStr3) ? "设置失败" : succStr3);
			break;

		// Withdrawal succeeded: applyState flips and the sign area shows the join button again.
		case msgApplyCancelOk: 
			if (this.applyState == 0) {
				this.family.applyState = 1;
				this.applyState = 1;
			} else {
				this.family.applyState = 0;
				this.applyState = 0;
			}
			this.signImage.setVisibility(0);
			this.signImage.setImageResource(R.drawable.family_join);
			this.signText.setText("加入");
			MessageHelper.showSuccessToast("撤回申请成功");
			break;

		case msgApplyCancelFailed: 
			String failStr3 = (String) msg.obj;
			if (failStr3 == null || failStr3.trim().length() == 0) {
				failStr3 = "撤回申请失败";
			}
			MessageHelper.showFailToast(failStr3);
			break;

		// rewardInfo was set on the worker thread before 135 was sent.
		case msgRequestOk: 
			this.showOilReward(this.rewardInfo);
			break;

		case msgRequestFailed: 
			String failStr4 = (String) msg.obj;
			if (!TextLayout.isNotBlank(failStr4)) {
				failStr4 = AppUtils
						.getStringRes(R.string.family_popu_fail);
			}
			MessageHelper.showWarningToast(failStr4);
			break;

		// arg1 holds the value from getPopularizeTime, which becomes the oil count.
		case msgPromoOk: 
			MessageHelper.showShortToast((String) msg.obj);
			this.updateOilCount(msg.arg1);
			break;

		case msgPromoFailed: 
			MessageHelper.showWarningToast((String) msg.obj);
			break;
		default:
			break;
		}
	}

	/**
	 * Creates a new ActionMenu each time with this activity as listener; onItemSelected clears the
	 * field so the next call can build another.
	 */
	private void showMenuSheet(int tab) {
		if (this.bottomSheet != null) {
			return;
		}
		this.bottomSheet = new ActionMenu(this, this);
		this.bottomSheet.setItems(this.buildMenuItems(tab));
		this.bottomSheet.show();
	}

	/**
	 * Order matters: api must exist before loads start, and initListView creates listView and
	 * progressLayout, which loadInitialData uses immediately.
	 */
	private void initViews() {
		this.api = new FamilyApi();
		// 初始化顶部标题栏
		this.initTopBar();

		// 初始化listView及相关布局
		this.initListView();
		this.loadInitialData();
	}

	/**
	 * 显示错误信息表示，重新加载成功后应该要取消。
	 */
	private void showErrorView() {
		//显示加载数据出错提示文字 
		if (this.errorText != null && this.errorText.getVisibility() == 8) {
			// Used when the family load hits a network error: the error text is shown and the list
			// hidden.
			this.errorText.setVisibility(0);//显示加载列表出错
		}

		if (this.listView != null && this.listView.getVisibility() == 0) {
			this.listView.setVisibility(8);
		}

	}

	/**
	 * 初始化列表及其相关布局。
	 */
	private void initListView() {

		// The footer is inflated first because addFooterView needs it, and the header and footer
		// are added before the adapter is set. The adapter receives this activity as context and
		// as its listener arguments.
		this.initFooter();
		this.listView = (StickyListHeadersListView) findViewById(R.id.listView);
		this.listView.setOnScrollListener(this);
		this.listView.setOnTouchListener(this);
		this.listView
		.addFooterView(footerView, null, false);
		this.headerView = LayoutInflater.from(this).inflate(
				R.layout.family_info_head_layout, null);
		this.listView.addHeaderView(this.headerView);

		adapter = new FamilyListAdapter(this, this.listView, this, this, this, showCoverEdit);
		this.listView.setAdapter(adapter);

		this.progressLayout = (LinearLayout) findViewById(R.id.progress);
		this.errorText = (TextView) findViewById(R.id.errorMsgView);

	}

	/**
	 * Opens a reward dialog for the given status with this activity as its listener.
	 */
	private void showOilReward(PopularizeStatus rewardInfo) {
		PopularizeDialog popupDialog = new PopularizeDialog(this, rewardInfo, this);
		popupDialog.display();
	}

	/**
	 * Starts with the load-more layout visible and the retry text hidden, then makes the layout
	 * INVISIBLE for a tab whose end flag is set; unlike GONE, INVISIBLE keeps the footer's space.
	 */
	private void updateFooter() {
		this.loadMoreLayout.setVisibility(0);
		this.loadMoreText.setVisibility(8);
		if (this.currentTab == 1) { // 所有记录没有更多加载的情况下，设置为不显示。
			if (this.allListEnd) {
				this.loadMoreLayout
				.setVisibility(4);
			}
		}
		if (this.currentTab == 3) { // 消息记录没有更多加载的情况下，设置为不显示。
			if (this.msgListEnd) {
				this.loadMoreLayout
				.setVisibility(4);
			}
		}
		if (this.currentTab == 2) {
			if (this.statusListEnd) {
				this.loadMoreLayout
				.setVisibility(4);
			}
		}
	}

	/**
	 * @param curActivity
	 * @param familyId
	 */
	public static void launch(Activity curActivity, String familyId) {
		// Starts the screen for a family id, which onCreate reads back from the "familyId" extra.
		Intent i = new Intent(curActivity, FamilyInfoActivity.class);
		i.putExtra("familyId", familyId);
		curActivity.startActivity(i);
	}

	/**
	 * The retry text gets this activity as its click listener; onClick restarts loadMore when the
	 * text is visible.
	 */
	private void initFooter() {
		// 添加加载更多视图,默认为显示。
		this.footerView = LayoutInflater.from(this).inflate(
				R.layout.footer_more_view, null);
		this.loadMoreLayout = (LinearLayout) this.footerView
				.findViewById(R.id.moreLayout);
		this.loadMoreLayout.setVisibility(0);
		this.loadMoreText = (TextView) this.footerView
				.findViewById(R.id.moreTxt);
		this.loadMoreText.setOnClickListener(this);

	}

	/**
	 * Grows the top bar by the status bar height and pads its content down by the same amount, so
	 * the buttons start below the status bar. Back finishes the activity.
	 */
	private void initTopBar() {
		RelativeLayout topBar = (RelativeLayout) findViewById(R.id.topLayout);

		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topBar
				.getLayoutParams();
		layoutParams.height = AppUtils
				.getDimenPixels(R.dimen.top_bar_h)
				+ DeviceInfo.getStatusBarHeight(this);
		topBar.setPadding(0,
				DeviceInfo.getStatusBarHeight(this),
				0, 0);

		View backBtn = findViewById(R.id.back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				FamilyInfoActivity.this.finish();
			}
		});
	}

	/**
	 * 开始读取指定页的数据，设置正在加载的标识为true。
	 */
	private void setLoadingFlag(int cTab) {
		// Runs on the worker thread at the start of a load, with the tab captured when the task
		// started.
		if (cTab == 1) {
			this.loadingAllTab = true;
		} else {
			if (cTab == 3) {
				this.loadingMsgTab = true;
				return;
			}
			if (cTab == 2) {
				this.loadingStatusTab = true;
				return;
			}
		}
	}

	/**
	 * Called from loadFamilyData on the worker thread, before the loaded message is posted.
	 */
	private void updateFamilyFlags() {
		if (this.family.getRole() == 1 || this.family.getRole() == 2) {
			this.showCoverEdit = true;
		} else {
			this.showCoverEdit = false;
		}
		if (this.family.getRole() == 0) {
			this.isOwner = false;
		} else {
			this.isOwner = true;
		}
	}

	/**
	 * Moves a header view into a window overlay at its current window position and slides it onto
	 * the target view over one second. The offset is target minus start plus 3 px down, and the
	 * level view aims at the middle of its target. Example: start (100, 400), target (300, 200)
	 * and a target width of 80 give (200, -197) for oil and (240, -197) for level. At the end the
	 * view is hidden, and for oil refreshAfterOil updates the header.
	 */
	private void playFlyAnimation(View valueView, View titleView, boolean isOil) {
		if (isOil) {
			if (null == oilAnimLayer)
			{
				oilAnimLayer = createOverlayLayout();
			}
		} else {
			if (null == levelAnimLayer)
			{
				levelAnimLayer = createOverlayLayout();
			}
		}
		int[] startLocation = new int[2];
		int[] endLocation = new int[2];
		int offsetY;
		int offsetX;
		valueView.getLocationInWindow(startLocation);
		titleView.getLocationInWindow(endLocation);
		// The view leaves its header parent before joining the overlay, because a view can have
		// only one parent.
		ViewGroup valueParent = (ViewGroup) valueView.getParent();
		valueParent.removeView(valueView);
		View animationTv = addViewAt(isOil ? oilAnimLayer : levelAnimLayer,
				valueView, startLocation);
		offsetX = endLocation[0] - startLocation[0];
		offsetY = endLocation[1] - startLocation[1];
		offsetY += 3;
		TranslateAnimation translate;
		if (!isOil) {
			offsetX += titleView.getWidth() / 2;
		}
		translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.ABSOLUTE, offsetX, Animation.RELATIVE_TO_SELF, 0,
				Animation.ABSOLUTE, offsetY);
		translate.setDuration(1000);
		AnimationSet set = new AnimationSet(false);
		set.setFillAfter(false);
		set.addAnimation(translate);
		animationTv.startAnimation(set);
		translate.setAnimationListener(new Animation.AnimationListener() {
			private void hideView(View view, boolean refreshOil) {
				view.setVisibility(View.GONE);
				if (refreshOil) {
					FamilyInfoActivity.this.refreshAfterOil();
				}
			}

			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				// The end callback is skipped once the screen is finishing or destroyed, so
				// refreshAfterOil does not touch a dead header.
				if (!isFinishing() && !FamilyInfoActivity.this.destroyed) {
					runOnUiThread(() -> this.hideView(valueView, isOil));
				}
			}
		});
	}

	/**
	 * Used after the edit screen returns a FamilyDetail: refreshes only the title, icon, name and
	 * notice, leaving counts and buttons as they were.
	 */
	private void refreshHeader() {
		((TextView) findViewById(R.id.title))
		.setText(this.family.getName());
		RoundAngleImageView iconView = (RoundAngleImageView) this.headerView
				.findViewById(R.id.familyIconView);
		String fileName = DataCache.instance.getCacheFileName(this.family.getIconUrl());
		ImageLoader2.display.loadRoundImage(iconView, this.family.getIconUrl(), fileName, R.drawable.user_default_icon);
		((TextView) this.headerView
				.findViewById(R.id.familyNameView))
				.setText(this.family.getName());
		TextView dcriptionView = (TextView) this.headerView
				.findViewById(R.id.dcriptionView);
		if (AppUtilsKt.isNotEmptyValue(this.family.getNotice())) {
			dcriptionView.setVisibility(0);
			dcriptionView
			.setText(AppUtilsKt.concatToString("公告:",
					this.family.getNotice()));
		} else {
			dcriptionView.setVisibility(8);
		}
	}

	/**
	 * Looks the animated views up once and caches them, sets the gained oil and level numbers and
	 * makes them visible, then starts both fly animations.
	 */
	private void showOilAnimation(int oil, int level) {
		if (this.oilStartLayout == null) {
			this.oilStartLayout = (LinearLayout) this.headerView
					.findViewById(R.id.oilAnimatioinStartLayout);
		}
		if (this.oilNumText == null) {
			this.oilNumText = (TextView) this.headerView
					.findViewById(R.id.oilAnimationNumView);
		}
		if (this.levelAnimText == null) {
			this.levelAnimText = (TextView) this.headerView
					.findViewById(R.id.levAnimationView);
		}
		this.oilNumText.setText("" + oil);
		this.oilStartLayout.setVisibility(0);
		this.levelAnimText.setText("" + level);
		this.levelAnimText.setVisibility(0);
		ImageView oilTitleView = (ImageView) this.headerView
				.findViewById(R.id.oilImage);
		TextView levelTitleView = (TextView) this.headerView
				.findViewById(R.id.familyLvCountView);
		this.playFlyAnimation(this.oilStartLayout, oilTitleView, true);
		this.playFlyAnimation(this.levelAnimText, levelTitleView, false);
	}

	/**
	 * Removing pending ticks before posting keeps a single chain running if this is called again.
	 * The first tick runs at once, so a countdown of 65 shows 64 right away.
	 */
	private void startCountdown() {
		if (this.countdownHandler == null) {
			this.countdownHandler = new Handler(Looper.getMainLooper());
		}
		this.countdownHandler.removeCallbacks(this.countdownTask);
		this.countdownHandler
		.post(this.countdownTask);
	}

	/**
	 * openWebPage and openWebPageInApp both open WebViewOfBrowseActivity with the URL and UI type
	 * 0.
	 */
	private void openWebPage(String url) {
		Intent intent = new Intent(this,
				WebViewOfBrowseActivity.class);
		intent.putExtra("key_url", url);
		intent.putExtra("key_ui_type", 0);
		this.startActivity(intent);
	}

	/**
	 * onStart step of runAction. Most actions show the modal progress through showProgress and
	 * pass it a callback that cancels this task; sign status, switch and detail only show the
	 * inline progress layout.
	 */
	private void dispatchAction(int msgType, WeakAsyncTask.Builder<FamilyInfoActivity, Message> task, FamilyInfoActivity fa) {
		switch (msgType) {
		case actionPopularize:
		case actionUpdate:
		case actionCover:
		case actionQuit:
		case actionDissolve:
		case actionGift:
		case actionSign:
		case actionMainInfo:
		case actionManage:
		case actionOil:
		case actionPromo:
		case actionStepDown:
			fa.showProgress(() -> runTask(task));
			break;
		case actionSignStatus:
		case actionSwitch:
		case actionDetail:
			fa.progressLayout.setVisibility(0);
			break;
		default:
			break;
		}
	}

	private void openWebPageInApp(String url) {
		Intent intent = new Intent(this,
				WebViewOfBrowseActivity.class);
		intent.putExtra("key_url", url);
		intent.putExtra("key_ui_type", 0);
		this.startActivity(intent);
	}

	/**
	 * 在子线程中执行，返回消息。msgType参数指明不同的请求。
	 */
	private Message buildActionMessage(int msgType, boolean isChecked, int tabIndex, FamilyInfoActivity fa) {
		// actionDissolve and actionStepDown share one builder, with arguments 0 and 1. tabIndex is
		// passed on as the gift amount, and isChecked reaches only the popularize and reward
		// builders. An unknown code returns null, which handleResult ignores.
		switch (msgType) {
		case actionPopularize:
			return fa.buildPopularizeMessage(isChecked);
		case actionSignStatus:
			return fa.buildSignStatusMessage();
		case actionUpdate:
			return fa.buildUpdateMessage();
		case actionCover:
			return fa.buildCoverUploadMessage();
		case actionSwitch:
			return fa.buildSwitchMessage();
		case actionQuit:
			return fa.buildQuitMessage();
		case actionDissolve:
			return fa.buildAssignLeaderMessage(0);
		case actionGift:
			return fa.buildGiftMessage(tabIndex);
		case actionSign:
			return fa.buildSignMessage();
		case actionMainInfo:
			return fa.buildMainInfoMessage();
		case actionManage:
			return fa.buildManageMemberMessage();
		case actionOil:
			return fa.buildRewardMessage(isChecked);
		case actionPromo:
			return fa.buildPromoTimeMessage();
		case actionDetail:
			return fa.buildDetailMessage();
		case actionStepDown:
			return fa.buildAssignLeaderMessage(1);
		default:
			return null;
		}
	}

	/**
	 * Needs signImage and signText, which showOwnerInfo assigns. A positive countdown shows the
	 * clock icon with the Clock.formatSeconds text; zero or less shows the sign label.
	 */
	private void updateSignButton() {
		if (this.family.getSignCountdown() > 0) {
			this.signImage
			.setImageResource(R.drawable.count_time);
			this.signText.setText(Clock
					.formatSeconds(this.family.getSignCountdown()));
		} else {
			this.signImage.setImageResource(R.drawable.family_sign);
			this.signText.setText("签到");
		}
	}

	/**
	 * onResult step of runAction: does nothing once the activity is finishing or destroyed;
	 * otherwise it hides the same kind of progress that dispatchAction showed and passes the
	 * Message on.
	 */
	private void dispatchActionResult(int msgType, FamilyInfoActivity fa, Message resultMsg) {
		if (fa.isFinishing() || fa.destroyed) {
			return;
		}

		switch (msgType) {
		case actionPopularize:
		case actionUpdate:
		case actionCover:
		case actionQuit:
		case actionDissolve:
		case actionGift:
		case actionSign:
		case actionMainInfo:
		case actionManage:
		case actionOil:
		case actionPromo:
		case actionStepDown:
			fa.dismissProgress();
			break;
		case actionSignStatus:
		case actionSwitch:
		case actionDetail:
			fa.progressLayout.setVisibility(8);
			break;
		default:
			break;
		}

		//处理消息
		fa.handleResult(resultMsg);
	}

	/**
	 * Splits the count into the part below 1000 and the thousands. Example: 2345 oil shows "345"
	 * and "2".
	 */
	private void updateOilCount(int oil) {
		this.family.setOilCount(oil);
		TextView oilCountView = (TextView) this.headerView
				.findViewById(R.id.oilCountView);
		TextView oilCanCountView = (TextView) this.headerView
				.findViewById(R.id.oilCanCountView);
		oilCountView.setText("" + this.family.getOilCount() % 1000);
		oilCanCountView.setText("" + this.family.getOilCount() / 1000);
	}

	/**
	 * Refuses files at least as large as the size stored under SP_KEY_FAMILY_BG_SIZE, or 5242880
	 * bytes when nothing is stored; a null path skips the size test. Only a decoded bitmap starts
	 * the upload.
	 */
	private void onCoverPicked(String filePath) {
		if (filePath != null
				&& SecureFileUtils.isFileAtLeast(
						Prefs.getLong(
								AppUtils.getStringRes(R.string.SP_KEY_FAMILY_BG_SIZE),
								5242880L), filePath)) {
			MessageHelper.showFailToast("图片太大，请重新选择！");
			return;
		}
		Bitmap bmp = BitmapLoader.loadFileBitmap(filePath);
		if (bmp != null) {
			this.setCoverBitmap(bmp);
		}
	}

	/**
	 * arg1 holds the tab the page was fetched for. A null or short page sets that tab's end flag,
	 * rows are appended, and the page counter advances even for a null or empty page. Example:
	 * with a page size of 20, a page of 20 rows keeps paging open, while a page of 7 rows closes
	 * it.
	 */
	private void appendListData(Message msg) {
		if (msg == null) {
			return;
		}
		int tabType = msg.arg1;
		if (tabType == 2) {
			ArrayList<MediaResult> list = (ArrayList<MediaResult>) msg.obj;
			if (list == null || list.size() < AppUtils.defaultTextSize) {
				this.statusListEnd = true;
			}
			if (list != null && list.size() > 0) {
				this.statusList.addAll(list);
			}
			++this.statusPage;
		} else if (tabType == 1) {
			ArrayList<MediaResult> list2 = (ArrayList<MediaResult>) msg.obj;
			if (list2 == null || list2.size() < AppUtils.defaultTextSize) {
				this.allListEnd = true;
			}
			if (list2 != null && list2.size() > 0) {
				this.allList.addAll(list2);
			}
			++this.allPage;
		} else if (tabType == 3) {
			ArrayList<MediaResult> list2 = (ArrayList<MediaResult>) msg.obj;
			if (list2 == null || list2.size() < AppUtils.defaultTextSize) {
				this.msgListEnd = true;
			}
			if (list2 != null && list2.size() > 0) {
				this.msgList.addAll(list2);
			}
			++this.msgPage;
		}
	}

	/**
	 * Runs when the oil animation ends: copies the reward's total, level badge and level text into
	 * the header, then restarts the countdown from the reward's value. The oil count uses the same
	 * split by 1000 as updateOilCount.
	 */
	private void refreshAfterOil() {
		this.family.setOilCount(this.oilReward.getOilTotal());
		TextView oilCountView = (TextView) this.headerView
				.findViewById(R.id.oilCountView);
		TextView oilCanCountView = (TextView) this.headerView
				.findViewById(R.id.oilCanCountView);
		oilCountView
		.setText("" + this.family.getOilCount() % 1000);
		oilCanCountView
		.setText("" + this.family.getOilCount() / 1000);
		ImageView lvImageView = (ImageView) this.headerView
				.findViewById(R.id.familyLvView);
		lvImageView
		.setImageBitmap(this.getLevelBitmap(AppUtils.parseIntOrZero(this.oilReward.getLevel())));
		TextView lvCountView = (TextView) this.headerView
				.findViewById(R.id.familyLvCountView);
		if (AppUtilsKt.isNotEmptyValue(this.oilReward.getLevelText())) {
			lvCountView
			.setText(this.oilReward.getLevelText());
		} else {
			lvCountView.setText("("
					+ this.oilReward.getLevelProgress() + "/"
					+ this.oilReward.getLevelMax() + ")");
		}
		if (this.family != null) {
			this.family.setSignCountdown(this.oilReward.getSignCountdown());
			this.startCountdown();
		}
	}

	/**
	 * Runs when the menu settings arrive. A null holder shows a failure text. Otherwise each
	 * setting key, in server order, adds the matching row: "qRcode" and "share" rows also get the
	 * server label on the TextView children of their first child; "report", "promotion" and "exit"
	 * rows are added and shown; "stepDown" only makes its row visible. Unknown keys are skipped.
	 */
	public static void bindMenuItems(TextView emptyView, LinearLayout listContainer,
			LinearLayout qrItem, LinearLayout shareItem,
			LinearLayout reportItem, LinearLayout promoItem,
			LinearLayout exitItem, LinearLayout stepDownItem, 
			FamilyInfoActivity fa, Holder menuHolder) {
		if (fa.destroyed)
			return;
		if (emptyView == null) {
			return;
		}
		if (menuHolder == null) {
			emptyView.setText(AppUtilsKt.concatToString("加载失败"));
		} else {
			ArrayList<SettingItem> settings = (ArrayList<SettingItem>) AppUtilsKt
					.castOrNull(menuHolder.payload);
			if (settings == null) {
				settings = new ArrayList<SettingItem>();
			}
			emptyView.setVisibility(8);
			listContainer.setVisibility(0);
			for (int k = 0; k < settings.size(); ++k) {
				SettingItem item = settings.get(k);
				if (AppUtilsKt.isEqualValue("qRcode", item.key)) {
					if (qrItem != null) {
						listContainer.addView(qrItem);
						LinearLayout container = (LinearLayout) qrItem.getChildAt(0);
						if (container != null) {
							int childCount = container.getChildCount();
							for (int j = 0; j < childCount; ++j) {
								View child = container.getChildAt(j);
								// getClass() compares the exact class, so subclasses of TextView
								// keep their text.
								if (child.getClass() != TextView.class)
									continue;
								((TextView) child)
								.setText(item.value);
							}
						}
					}
				} else if (AppUtilsKt.isEqualValue("share", item.key)) {
					if (shareItem != null) {
						listContainer.addView(shareItem);
						LinearLayout layout = (LinearLayout) shareItem.getChildAt(0);
						if (layout != null) {
							int length = layout.getChildCount();
							for (int m = 0; m < length; ++m) {
								View child2 = layout.getChildAt(m);
								if (child2.getClass() != TextView.class)
									continue;
								((TextView) child2)
								.setText(item.value);
							}
						}
					}
				} else if (AppUtilsKt.isEqualValue("report", item.key)) {
					if (reportItem != null) {
						listContainer.addView(reportItem);
						reportItem.setVisibility(View.VISIBLE);
					}
				} else if (AppUtilsKt.isEqualValue("promotion", item.key)) {
					if (promoItem != null) {
						listContainer.addView(promoItem);
						promoItem.setVisibility(View.VISIBLE);
					}
				} else if (AppUtilsKt.isEqualValue("exit", item.key)) {
					if (exitItem != null) {
						listContainer.addView(exitItem);
						exitItem.setVisibility(View.VISIBLE);
					}
				} else {
					if (!AppUtilsKt.isEqualValue("stepDown",
							item.key) || stepDownItem == null)
						continue;
					stepDownItem.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Delegates to bindMenuItems with the same arguments.
	 */
	public static void applyMenuItems(TextView emptyView, LinearLayout listContainer,
			LinearLayout qrItem, LinearLayout shareItem,
			LinearLayout reportItem, LinearLayout promoItem,
			LinearLayout exitItem, LinearLayout stepDownItem,
			FamilyInfoActivity fa, Holder menuHolder) {
		bindMenuItems(emptyView, listContainer, qrItem, shareItem, reportItem, promoItem, exitItem, stepDownItem, fa, menuHolder);
	}

	/**
	 * Merges a pull-to-refresh page. An empty or null tab list is replaced outright, with the end
	 * flag set for a short page. Otherwise each old row whose id matches a new one is removed and
	 * the new page is inserted in front. Example: old ids 5, 4, 3 and new ids 6, 5 give 6, 5, 4,
	 * 3. displayList is rebuilt only if the user is still on that tab.
	 */
	private void mergeListData(Message msg) {
		if (msg == null) {
			return;
		}
		int tabType = msg.arg1;
		ArrayList<MediaResult> appendList = (ArrayList<MediaResult>) msg.obj;
		if (tabType == 1) {
			if (appendList != null && appendList.size() > 0) {
				if ((this.allList == null) || (this.allList.size() <= 0)) {
					this.allList = appendList;
					if (appendList.size() < AppUtils.defaultTextSize) {
						this.allListEnd = true;
					}
				} else { // 将新加载的数据合并到已经加载的数据列表
					// Walks both lists from the end and removes at most one old row per new id, so
					// the indices still to be visited stay valid.
					for (int i = appendList.size() - 1; i >= 0; i--) {
						for (int j = allList.size() - 1; j >= 0; j--) { // 删除重复的旧数据
							if (appendList.get(i).getId().equals(
									allList.get(j).getId())) {
								allList.remove(j);
								break;
							}
						}
					}
					allList.addAll(0, appendList);
				}
			}
		} else if (tabType == 2) {
			if (appendList != null && appendList.size() > 0) {
				if ((statusList == null) || (statusList.size() <= 0)) {
					statusList = appendList;
					if (appendList.size() < AppUtils.defaultTextSize) {
						statusListEnd = true;
					}
				} else { // 将新加载的数据合并到已经加载的数据列表
					for (int i = appendList.size() - 1; i >= 0; i--) {
						for (int j = statusList.size() - 1; j >= 0; j--) { // 删除重复的旧数据
							if (appendList.get(i).getId().equals(
									statusList.get(j).getId())) {
								statusList.remove(j);
								break;
							}
						}
					}
					statusList.addAll(0, appendList);
				}
			}
		} else if (tabType == 3) {
			if (appendList != null && appendList.size() > 0) {
				if (msgList != null && msgList.size() > 0) { // 将新加载的数据合并到已经加载的数据列表
					for (int i = appendList.size() - 1; i >= 0; i--) {
						for (int j = msgList.size() - 1; j >= 0; j--) { // 删除重复的旧数据
							// On the message tab, new rows with a null id are skipped instead of
							// having equals called on them.
							if ((appendList.get(i).getId() != null)
									&& appendList.get(i).getId()
									.equals(msgList.get(j).getId())) {
								msgList.remove(j);
								break;
							}
						}
					}
					msgList.addAll(0, appendList);
				} else {
					msgList = appendList;
					if (appendList.size() < AppUtils.defaultTextSize) {
						msgListEnd = true;
					}
				}
			}
		}
		if ((appendList != null) && (appendList.size() > 0)) {
			if (adapter != null && currentTab == tabType && tabType == 1) {
				displayList.clear();
				displayList.addAll(allList);
			} else if (adapter != null && currentTab == tabType
					&& tabType == 2) {
				displayList.clear();
				displayList.addAll(statusList);
			} else if (adapter != null && currentTab == tabType
					&& tabType == 3) {
				displayList.clear();
				displayList.addAll(msgList);
			}
			notifyAdapter();
		}
	}

	/**
	 * Index 1 is the confirm button; the dialog closes for either choice.
	 */
	private void onDissolveConfirmed(int index) {
		if (index == 1) {
			this.runAction(actionDissolve, false, 0);
		}
		this.dissolveDialog.close();
	}

	/**
	 * Runs on the worker thread, so the list and counter are replaced there. A short page sets the
	 * end flag, while a full page leaves it as it was.
	 */
	private void loadAllTabFirstPage() throws NetworkException, DataException {
		ArrayList<MediaResult> fetchedList = this.api.getShareFeed(this.userId,
				this.familyId, 1, AppUtils.defaultTextSize,
				"0");
		if (this.destroyed) {
			return;
		}
		this.allList = fetchedList;
		this.allPage = 1;
		if (fetchedList == null || fetchedList.size() < AppUtils.defaultTextSize) {
			this.allListEnd = true;
		}
	}


	/**
	 * A tab with cached rows is shown at once from memory; otherwise loadTabData fetches its first
	 * page.
	 */
	private void showTab(int curTab) {
		this.scrollListToTop();
		if (curTab == 2) {
			if (this.statusList != null && this.statusList.size() > 0) {
				this.progressLayout.setVisibility(8);
				this.displayList.clear();
				this.displayList.addAll(this.statusList);
				this.adapter.notifyDataSetChanged();
				this.listView.setSelection(0);
				this.updateFooter();
			} else {
				this.loadTabData();
			}
		} else if (curTab == 1) {
			if (this.allList != null && this.allList.size() > 0) {
				this.progressLayout.setVisibility(8);
				this.displayList.clear();
				this.displayList.addAll(this.allList);
				this.adapter.notifyDataSetChanged();
				this.listView.setSelection(0);
				this.updateFooter();
			} else {
				this.loadTabData();
			}
		} else if (curTab == 3) {
			if (this.msgList != null && this.msgList.size() > 0) {
				this.progressLayout.setVisibility(8);
				this.displayList.clear();
				this.displayList.addAll(this.msgList);
				this.adapter.notifyDataSetChanged();
				this.listView.setSelection(0);
				this.updateFooter();
			} else {
				this.loadTabData();
			}
		}
	}

	private void loadTabData() {
		// Skips when the current tab already has a load running.
		if (this.isLoading()) {
			return;
		}

		this.loadMoreLayout.setVisibility(8);
		this.loadMoreText.setVisibility(8);
		this.progressLayout.setVisibility(0);

		this.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				// The tab is captured before the request so the finally block clears the right
				// flag. The UI message is posted only when currentTab still matches, although the
				// first-page loaders store their list either way.
				int tabId = FamilyInfoActivity.this.currentTab;//记住请求时的tab索引
				FamilyInfoActivity.this.setLoadingFlag(tabId);
				try {

					if (FamilyInfoActivity.this.currentTab == 3
							) {
						// 加载消息Tab数据
						loadMsgTabFirstPage();
					} else if (FamilyInfoActivity.this.currentTab == 1) {
						// 加载所有Tab数据
						loadAllTabFirstPage();
					} else if (FamilyInfoActivity.this.currentTab == 2) {
						loadStatusTabFirstPage();
					}
					if (FamilyInfoActivity.this.currentTab == tabId) {
						FamilyInfoActivity.this.uiHandler
						.sendEmptyMessage(msgListLoaded);
					}
				} catch (NetworkException e) {
					if (FamilyInfoActivity.this.currentTab == tabId) {
						FamilyInfoActivity.this.uiHandler
						.sendEmptyMessage(msgListNetError);
					}
				} catch (DataException e) {
					if (FamilyInfoActivity.this.currentTab == tabId) {
						FamilyInfoActivity.this.uiHandler
						.sendEmptyMessage(msgListLoadFailed);
					}
				} finally {
					FamilyInfoActivity.this.clearLoadingFlag(tabId);
				}
			}

		});

	}

	// 下拉刷新当前Tab的第一页数据
	private void reloadList() {
		// Pull-to-refresh: fetches page 1 of the current tab with cursor "0". The result carries
		// the tab in arg1 and is sent even if the user has switched tabs, because mergeListData
		// checks that; errors only hide the header progress view.
		if (this.isLoading()) {
			return;
		}
		this.showRefreshProgress();
		this.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				int tabId = FamilyInfoActivity.this.currentTab;//记住请求时的tab索引
				FamilyInfoActivity.this.setLoadingFlag(tabId);
				ArrayList<MediaResult> fetchedList = null;
				try {
					if (FamilyInfoActivity.this.currentTab == 3) {
						fetchedList = FamilyInfoActivity.this.api.getShareComments(FamilyInfoActivity.this.userId,
								FamilyInfoActivity.this.familyId, 1, AppUtils.defaultTextSize, "0");
					} else if (FamilyInfoActivity.this.currentTab == 1) {
						fetchedList = FamilyInfoActivity.this.api.getShareFeed(FamilyInfoActivity.this.userId,
								FamilyInfoActivity.this.familyId, 1, AppUtils.defaultTextSize, "0");
					} else if (FamilyInfoActivity.this.currentTab == 2) {
						fetchedList = FamilyInfoActivity.this.api.deleteShareByUser(FamilyInfoActivity.this.userId,
								FamilyInfoActivity.this.familyId, 1, AppUtils.defaultTextSize, "0");
					}
					Message msg = Message.obtain();
					msg.what = msgDataLoaded;
					msg.arg1 = tabId;
					msg.obj = fetchedList;
					FamilyInfoActivity.this.uiHandler.sendMessage(msg);
				} catch (NetworkException e) {
					FamilyInfoActivity.this.uiHandler.sendEmptyMessage(msgDataLoadError);
				} catch (DataException e) {
					FamilyInfoActivity.this.uiHandler.sendEmptyMessage(msgDataLoadError);
				} finally {
					FamilyInfoActivity.this.clearLoadingFlag(tabId);
				}
			}
		});
	}

	/**
	 * 加载活动界面数据。
	 */
	private void loadInitialData() {
		// The list stays hidden until msgFamilyLoaded makes it visible through updateListView.
		this.progressLayout.setVisibility(0);
		this.listView.setVisibility(8);

		this.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				FamilyInfoActivity.this.loadFamilyData();
			}
		});
	}

	/**
	 * Requests page allPage + 1 with the last loaded id as cursor. A null list reports a load-more
	 * failure, and nothing is posted once the user has left this tab.
	 */
	private void loadMoreAllTab(int tabId) throws NetworkException, DataException {
		ArrayList<MediaResult> fetchedList = this.api.getShareFeed(this.userId, this.familyId, this.allPage + 1, AppUtils.defaultTextSize, this.getLastItemId(tabId));
		if (this.destroyed) {
			return;
		}
		if (FamilyInfoActivity.this.currentTab == tabId) {
			Message msg;
			if (fetchedList == null) {
				FamilyInfoActivity.this.uiHandler
				.sendEmptyMessage(msgMoreLoadFailed);
			} else {
				msg = Message.obtain();
				msg.what = msgMoreLoaded;
				msg.arg1 = tabId;
				msg.obj = fetchedList;
				FamilyInfoActivity.this.uiHandler
				.sendMessage(msg);
			}
		}
	}

	/**
	 * Stops when the current tab has reached its end, when another load-more is running, or when
	 * the current tab's first-page load is still running. isLoadingMore is cleared on the main
	 * thread, posted from the worker's finally block after the result, so the page has moved first.
	 */
	private void loadMore() {
		// Each tab has its own end flag, while isLoadingMore is shared by all tabs.
		if ((FamilyInfoActivity.this.currentTab == 1 && this.allListEnd)
				|| (FamilyInfoActivity.this.currentTab == 1 && this.isLoadingMore)) {
			return;
		}

		if ((FamilyInfoActivity.this.currentTab == 3 && this.msgListEnd)
				|| (FamilyInfoActivity.this.currentTab == 3 && this.isLoadingMore)
				) {
			return;
		}

		if ((FamilyInfoActivity.this.currentTab == 2 && this.statusListEnd)
				|| (FamilyInfoActivity.this.currentTab == 2 && this.isLoadingMore)) {
			return;
		}
		if (this.isLoading()) {
			return;
		}

		// Set on the main thread before queuing, so a second scroll event that arrives before the
		// worker starts is rejected.
		this.isLoadingMore = true;
		this.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				// The tab is read when the task starts on the worker, not when loadMore was
				// called, so a tab switch while the task is queued changes which tab loads.
				int tabId = FamilyInfoActivity.this.currentTab;//记住请求时的tab索引
				FamilyInfoActivity.this.setLoadingFlag(tabId);
				try {

					if (FamilyInfoActivity.this.currentTab == 3
							) {
						loadMoreMsgTab(tabId);
					} else if (FamilyInfoActivity.this.currentTab == 1) {
						loadMoreAllTab(tabId);
					} else if (FamilyInfoActivity.this.currentTab == 2) {
						loadMoreStatusTab(tabId);
					}
				} catch (NetworkException e) {
					if (FamilyInfoActivity.this.currentTab == tabId) {
						FamilyInfoActivity.this.uiHandler
						.sendEmptyMessage(msgLoadNetError);
					}
				} catch (DataException e) {
					if (FamilyInfoActivity.this.currentTab == tabId) {
						FamilyInfoActivity.this.uiHandler
						.sendEmptyMessage(msgMoreLoadFailed);
					}
				} finally {
					FamilyInfoActivity.this.uiHandler.post(() -> FamilyInfoActivity.this.isLoadingMore = false);
					FamilyInfoActivity.this.clearLoadingFlag(tabId);
				}
			}

		});

	}
	
	

	/**
	 * Same pattern as loadMoreAllTab, for the message tab, using msgPage and getShareComments.
	 */
	private void loadMoreMsgTab(int tabId) throws NetworkException, DataException {
		ArrayList<MediaResult> fetchedList = this.api.getShareComments(this.userId,
				this.familyId, this.msgPage + 1, AppUtils.defaultTextSize,
				this.getLastItemId(tabId));

		if (this.destroyed) {
			return;
		}

		if (FamilyInfoActivity.this.currentTab == tabId) {
			Message msg;
			if (fetchedList == null) {
				FamilyInfoActivity.this.uiHandler
				.sendEmptyMessage(msgMoreLoadFailed);
			} else {
				msg = Message.obtain();
				msg.what = msgMoreLoaded;
				msg.arg1 = tabId;
				msg.obj = fetchedList;
				FamilyInfoActivity.this.uiHandler
				.sendMessage(msg);
			}
		}

	}
	
	
	/**
	 * Same pattern for the status tab, using statusPage and deleteShareByUser.
	 */
	private void loadMoreStatusTab(int tabId) throws DataException, NetworkException {
		ArrayList<MediaResult> fetchedList = this.api.deleteShareByUser(this.userId,
				this.familyId, this.statusPage + 1, AppUtils.defaultTextSize,
				this.getLastItemId(tabId));

		if (this.destroyed) {
			return;
		}

		if (FamilyInfoActivity.this.currentTab == tabId) {
			Message msg;
			if (fetchedList == null) {
				FamilyInfoActivity.this.uiHandler
				.sendEmptyMessage(msgMoreLoadFailed);
			} else {
				msg = Message.obtain();
				msg.what = msgMoreLoaded;
				msg.arg1 = tabId;
				msg.obj = fetchedList;
				FamilyInfoActivity.this.uiHandler
				.sendMessage(msg);
			}
		}
	}

	/**
	 * Worker-thread first page of the message tab: replaces msgList, resets msgPage to 1 and sets
	 * the end flag for a short page; a full page leaves the flag as it was.
	 */
	private void loadMsgTabFirstPage() throws DataException, NetworkException {
		ArrayList<MediaResult> fetchedList = this.api.getShareComments(this.userId,
				this.familyId, 1, AppUtils.defaultTextSize,
				"0");

		if (this.destroyed) {
			return;
		}
		this.msgList = fetchedList;
		this.msgPage =1;
		if (fetchedList == null || fetchedList.size() < AppUtils.defaultTextSize) {
			this.msgListEnd = true;
		}
	}
	
	
	/**
	 * Adds the view to the overlay and uses its window coordinates as left and top margins;
	 * because the overlay fills the decor view, the view lands where it was drawn before.
	 */
	private View addViewAt(ViewGroup parent, View view, int[] location) {
		int x = location[0];
		int y = location[1];
		parent.addView(view);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = x;
		layoutParams.topMargin = y;
		view.setLayoutParams(layoutParams);
		return view;
	}

	/**
	 * Worker-thread first page of the status tab, following the same rules as the message tab.
	 */
	private void loadStatusTabFirstPage() throws NetworkException, DataException {
		ArrayList<MediaResult> fetchedList = this.api.deleteShareByUser(this.userId,
				this.familyId, 1, AppUtils.defaultTextSize, "0");

		if (this.destroyed) {
			return;
		}
		this.statusList = fetchedList;
		this.statusPage = 1;
		if (fetchedList == null || fetchedList.size() < AppUtils.defaultTextSize) {
			this.statusListEnd = true;
		}
	}

	

	/**
	 * Acts only in the resting state 3, restoring the header's top padding to -screenWidth / 2 +
	 * paddingOffset. Example: a width of 1080 and an offset of 60 px give -480.
	 */
	private void updateHeaderPadding() {
		if (dragState == 3) {
			headerView.setPadding(
					0,
					-ScreenAdapter.screenWidth / 2
					+ paddingOffset, 0, 0);
		}
	}

	/**
	 * WeakAsyncTask pipeline: onStart shows progress, background builds the result Message off the
	 * main thread, and onResult hides progress and dispatches the Message; each step receives the
	 * activity instance from the task.
	 */
	private void runAction(int actionType, boolean checked, int tabId) {
		WeakAsyncTask.Builder<FamilyInfoActivity, Message> task = WeakAsyncTask.Companion.create(this);
		task.onStart((activity) -> dispatchAction(actionType, task, activity))
		.background(activity -> buildActionMessage(actionType, checked, tabId, activity))
		.onResult((activity, resMessage) -> dispatchActionResult(actionType, activity, resMessage))
		.execute();
	}

	/**
	 * Header progress view, shown while a pull-to-refresh runs and hidden when its result arrives.
	 */
	private void hideRefreshProgress() {
		this.headerView.findViewById(R.id.refreshProgressBar)
		.setVisibility(8);
	}

	private void showRefreshProgress() {
		this.headerView.findViewById(R.id.refreshProgressBar)
		.setVisibility(0);
	}

	private void notifyAdapter() {
		if (this.adapter != null) {
			this.adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Builds the header after the family loads. The cover is a square as tall as the screen width,
	 * and the negative top padding pulls the header up by half of it less paddingOffset; the
	 * refresh progress view sits at half the width. Oil info goes at width/2 + width/14, for
	 * example 540 + 77 = 617 px on a 1080 px screen, and the empty-cover prompt at width/2 +
	 * width/5, for example 756 px. signImage and signText are assigned here for later updates.
	 */
	private void showOwnerInfo() {
		ImageView editBtn = (ImageView) findViewById(R.id.editBtn);
		if (this.isOwner) {
			editBtn.setVisibility(0);
			editBtn.setOnClickListener(this);
		} else {
			editBtn.setVisibility(8);
		}
		((ImageView) findViewById(R.id.topRightBtn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FamilyInfoActivity.this.showTopDialog();
			}
		});
		((TextView) findViewById(R.id.title)).setText(this.family.getName());
		this.headerView.setPadding(0, -ScreenAdapter.screenWidth / 2 + this.paddingOffset, 0, 0);
		ImageView coverView = (ImageView) this.headerView
				.findViewById(R.id.coverImageView);
		coverView.getLayoutParams().height = ScreenAdapter.screenWidth;
		DataCache cache = DataCache.instance;
		String coverFileName = cache.getCacheFileName(this.family.getCoverUrl());
		ImageLoader2.Display loader = ImageLoader2.display;
		loader.loadImage(coverView, this.family.getCoverUrl(), coverFileName, R.drawable.family_info_bg);
		View refreshBar = this.headerView.findViewById(R.id.refreshProgressBar);
		RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(-2, -2);
		barParams.topMargin = ScreenAdapter.screenWidth / 2;
		refreshBar.setLayoutParams(barParams);
		refreshBar.setVisibility(8);
		LinearLayout oilLayout = (LinearLayout) this.headerView
				.findViewById(R.id.oilInfoLayout);
		TextView setCoverView = (TextView) this.headerView
				.findViewById(R.id.setCoverView);
		oilLayout.setVisibility(0);
		RelativeLayout.LayoutParams oilParams = new RelativeLayout.LayoutParams(-2, -2);
		oilParams.addRule(11, -1);
		int width = ScreenAdapter.screenWidth;
		oilParams.topMargin = width / 2 + width / 14;
		oilLayout.setLayoutParams(oilParams);
		TextView oilCountView = (TextView) this.headerView
				.findViewById(R.id.oilCountView);
		TextView oilCanCountView = (TextView) this.headerView
				.findViewById(R.id.oilCanCountView);
		oilCountView.setText("" + this.family.getOilCount() % 1000);
		oilCanCountView.setText("" + this.family.getOilCount() / 1000);
		oilLayout.setOnClickListener(this);
		if (this.showCoverEdit) {
			coverView.setOnClickListener(this);
			if (AppUtilsKt.isNotEmptyValue(this.family.getCoverUrl())) {
				setCoverView.setVisibility(8);
			} else {
				setCoverView.setVisibility(0);
				setCoverView.setOnClickListener(this);
				RelativeLayout.LayoutParams coverParams = new RelativeLayout.LayoutParams(-2, -2);
				coverParams.addRule(14, -1);
				int coverWidth = ScreenAdapter.screenWidth;
				coverParams.topMargin = coverWidth / 2 + coverWidth / 5;
				setCoverView.setLayoutParams(coverParams);
			}
		} else {
			setCoverView.setVisibility(8);
		}
		RoundAngleImageView iconView = (RoundAngleImageView) this.headerView
				.findViewById(R.id.familyIconView);
		String iconFileName = cache.getCacheFileName(this.family.getIconUrl());
		loader.loadRoundImage(iconView, this.family.getIconUrl(), iconFileName, R.drawable.user_default_icon);
		iconView.setOnClickListener(this);
		((TextView) this.headerView.findViewById(R.id.familyNameView)).setText(this.family.getName());
		if (AppUtilsKt.isNotEmptyValue(this.family.getRoomId())) {
			TextView roomIdView = (TextView) this.headerView
					.findViewById(R.id.family_detail_id);
			roomIdView.setVisibility(0);
			roomIdView.setText(AppUtilsKt.concatToString("房间号 ", this.family.getRoomId()));
		}
		((ImageView) this.headerView.findViewById(R.id.familyLvView))
				.setImageBitmap(this.getLevelBitmap(AppUtils.parseIntOrZero(this.family.getLevel())));
		TextView lvCountView = (TextView) this.headerView
				.findViewById(R.id.familyLvCountView);
		if (this.isOwner) {
			lvCountView.setVisibility(0);
			if (AppUtilsKt.isNotEmptyValue(this.family.getLevelText())) {
				lvCountView.setText(this.family.getLevelText());
			} else {
				lvCountView.setText("(" + this.family.getLevelProgress() + "/" + this.family.getLevelMax() + ")");
			}
		} else {
			lvCountView.setVisibility(8);
		}
		((TextView) this.headerView.findViewById(R.id.familyCountView))
				.setText("(" + this.family.getMemberCount() + "/" + this.family.getMemberLimit() + ")");
		ImageView popuImageView = (ImageView) this.headerView
				.findViewById(R.id.popuImageView);
		if (this.family.isPopularized()) {
			popuImageView.setVisibility(0);
		} else {
			popuImageView.setVisibility(8);
		}
		((LinearLayout) this.headerView.findViewById(R.id.rankLayout)).setOnClickListener(this);
		((TextView) this.headerView.findViewById(R.id.familyRankView)).setText(this.family.getRankText());
		this.signImage = (ImageView) this.headerView.findViewById(R.id.signImageview);
		this.signText = (TextView) this.headerView.findViewById(R.id.signTextView);
		LinearLayout signLayout = (LinearLayout) this.headerView
				.findViewById(R.id.signLayout);
		LinearLayout infoLayout = (LinearLayout) this.headerView
				.findViewById(R.id.infoLayout);
		LinearLayout roomLayout = (LinearLayout) this.headerView
				.findViewById(R.id.roomLayout);
		((TextView) this.headerView.findViewById(R.id.roomTextView))
				.setText(String.format(AppUtils.getStringRes(R.string.family_live_room),
						Integer.valueOf(this.family.getLiveRoomCount())));
		// Sign area: when isOwner is set it shows the sign button or starts the countdown. For
		// others, switchState 1 shows the closed label, applyState 0 the join button, and any
		// other applyState the withdraw label.
		this.signImage.setVisibility(0);
		if (this.isOwner) {
			if (this.family.canSign()) {
				this.signImage.setImageResource(R.drawable.family_sign);
				this.signText.setText(R.string.family_sign);
			} else {
				this.signImage.setImageResource(R.drawable.count_time);
				this.startCountdown();
			}
		} else if (this.switchState == 1) {
			this.signImage.setVisibility(8);
			this.signText.setText("闭关修炼中");
		} else if (this.applyState == 0) {
			this.signImage.setImageResource(R.drawable.family_join);
			this.signText.setText(R.string.family_join);
		} else {
			this.signImage.setVisibility(8);
			this.signText.setText("撤回申请");
		}
		signLayout.setOnClickListener(this);
		infoLayout.setOnClickListener(this);
		roomLayout.setOnClickListener(this);
		TextView dcriptionView = (TextView) this.headerView
				.findViewById(R.id.dcriptionView);
		if (AppUtilsKt.isNotEmptyValue(this.family.getNotice())) {
			dcriptionView.setVisibility(0);
			dcriptionView.setText(AppUtilsKt.concatToString("公告:", this.family.getNotice()));
		} else {
			dcriptionView.setVisibility(8);
		}
	}

	/**
	 * The penalty is formatted into the text when the dialog is first created; choosing "确定" runs
	 * actionQuit.
	 */
	private void showQuitConfirm() {
		if (this.quitDialog == null) {
			this.quitDialog = new ChoiceDialog("温馨提示",
					String.format(AppUtils.getStringRes(R.string.family_quit_tip), "" + this.family.getPenaltyAmount(),
							AppUtils.getCurrencyName(this.family.getPenaltyCurrency())), this);
			this.quitDialog.addOption("确定", -16777216);
			this.quitDialog.setShowClose(true);
			this.quitDialog
			.setListener(new ChoiceListener() {
				@Override
				public void onOptionSelected(int index, String option) {
					if (AppUtilsKt.isEqualValue(option, "确定")) {
						FamilyInfoActivity.this.runAction(actionQuit,
								false, 0);
					}
				}

				@Override
				public void onClose() {
				}
			});
		}
		if (this.quitDialog != null && !this.quitDialog.isShowing()) {
			this.quitDialog.show();
		}
	}

	/**
	 * True only when the current tab's own load flag is set.
	 */
	private boolean isLoading() {
		return this.currentTab == 1 && this.loadingAllTab
				|| this.currentTab == 3 && this.loadingMsgTab
				|| this.currentTab == 2 && this.loadingStatusTab;
	}

	/**
	 * Passed to showProgress as its callback; it cancels the action's task.
	 */
	private static void runTask(WeakAsyncTask.Builder<FamilyInfoActivity, Message> task) {
		task.cancel();
	}

	/**
	 * Background step of the top sheet's menu load; it reads this.family while the API call runs.
	 */
	private Holder loadFamilyInfo(FamilyInfoActivity activity) {
		return activity.api.getMoreSetting(this.family.getFamilyId(), this.userId);
	}

	/**
	 * Replaces the list with a single "" placeholder and updates the adapter before showTab
	 * decides whether to load.
	 */
	public void switchTab(int tabId) {
		this.currentTab = tabId;
		this.displayList.clear();
		this.displayList.add("");
		this.adapter.setTab(this.currentTab);
		this.adapter.notifyDataSetChanged();
		this.showTab(tabId);
	}

	/**
	 * With an empty url, the raw text is used as a record id for the player. Player-page URLs
	 * containing "id=" open the player with everything after the first "id=", so "...?id=123&x=1"
	 * yields "123&x=1"; other URLs open in the web view.
	 */
	@Override
	public void onLinkClick(String raw, String url) {
		if (AppUtilsKt.isNotEmptyValue(url)) {
			if (AppUtils.isPlayerPageUrl(url)) {
				if (url.contains("id=")) {
					String songId = url.substring(url.indexOf("id=") + 3);
					if (songId != null && songId.trim().length() > 0) {
						OnlinePlayerActivity.startWithRecId(this, songId, false);
					} else {
						this.openWebPage(url);
					}
				} else {
					this.openWebPage(url);
				}
			} else {
				this.openWebPage(url);
			}
		} else {
			OnlinePlayerActivity.startWithRecId(this, raw, false);
		}
	}


	/**
	 * Menu ids from buildMenuItems and the top sheet: 1 runs actionOil with isChecked true
	 * (checkPopularizeStatus with 1), 2 opens the dissolve confirm, 4 opens the report dialog
	 * (built once), 5 opens the cover picker, 6 the quit confirm, 7 runs actionSwitch, 8 opens the
	 * QR code, 9 shares, and 10 shows the step-down tip. bottomSheet is cleared afterwards for any
	 * id.
	 */
	@Override
	public void onItemSelected(int menuId) {
		switch (menuId) {
		case 1:
			runAction(actionOil, true, 0);
			break;
		case 2:
			showDissolveConfirm();
			break;
		case 4:
			if (this.reportHelper == null) {
				this.reportHelper = new ReportHelper(this);
				this.reportHelper.setReportInfo(this.userId, null,
						2,
						2, "0",
						this.familyId, null, "0");
			}
			this.reportHelper.showReasonDialog();
			break;
		case 5:
			pickCover();
			break;
		case 6:
			showQuitConfirm();
			break;
		case 7:
			runAction(actionSwitch, false, 0);
			break;
		case 8:
			openQrCode();
			break;
		case 9:
			shareFamily();
			break;
		case 10:
			showTipDialog();
			break;
		default:
			break;
		}
		this.bottomSheet = null;

	}


	/**
	 * Stores the target row before running actionManage, whose success marks that msgList row as
	 * handled.
	 */
	@Override
	public void onMemberAction(int position, String memberId) {
		this.selectedPosition = position;
		this.selectedId = memberId;
		this.runAction(actionManage, false, 0);
	}

	/**
	 * Only the family-load failure dialog uses tag -9999; its options quit the family or close the
	 * screen.
	 */
	@Override
	public void onOptionSelected(int tag, String option) {
		// 处理温馨提示框中的按钮单击事件
		if (tag == -9999) {
			if (AppUtilsKt.isEqualValue(
					option,
					"退出家族")) {
				runAction(actionQuit, false, 0);
			} else if (AppUtilsKt.isEqualValue(
					option,
					"取消")
					|| AppUtilsKt.isEqualValue(
							option,
							"确认")) {
				this.finish();
			}
		}

	}

	/**
	 * 改变Tab
	 * 
	 * @param nextIndex
	 *            换成了那个Tab的索引
	 */
	@Override
	public void onTabChanged(int nextIndex) {
		// Selecting the current tab again does nothing; entering tab 3 resets the saved family
		// message count to 0.
		if (currentTab ==  nextIndex) {
			return;
		}


		if (nextIndex == 3) {
			MessageManager.saveFamilyMsgNum(0);
		}
		currentTab = nextIndex;
		switchTab(currentTab);
		notifyAdapter();


	}

	/**
	 * Accepts at most one click per 300 ms. The item's images become AlbumPhoto entries with the
	 * adapter's on-screen rectangles, and the browser opens at the tapped index.
	 */
	@Override
	public void onChildViewClick(View ClickView, int position, int index) {
		MediaResult item = this.getItem(position);
		if (item == null) {
			return;
		}
		ArrayList<InviteInfo> imgList = item.getImages();

		if ((System.currentTimeMillis() - this.lastClickTime) > 300L) {
			this.lastClickTime = System.currentTimeMillis();
			if (imgList != null && imgList.size() > 0) {
				ArrayList<AlbumPhoto> albumPhotoList = new ArrayList<AlbumPhoto>();
				ArrayList<Rect> imgRectList = adapter.getImageRects(position);
				for (int i = 0; i < imgList.size(); i++) {
					albumPhotoList.add(
							new AlbumPhoto("0", imgList.get(i).getInviteCode(), imgList.get(i)
									.getInviteUrl(), "0", false));
				}
				AlbumPictureBrowserActivity.launch(this, albumPhotoList, imgRectList, index,
						false, "0", 3);
			}
		}
	}

	/**
	 * Only RESULT_OK results are used. 1000 replaces the family with the edited copy. 1001 (after
	 * FamilyShareActivity, on tabs 1 and 2 only) and 1002 with detail_res 2 clear the other one of
	 * tabs 1 and 2, so it is fetched again when shown, then reload the current tab; detail_res 1
	 * only reloads. 32973 goes to the share helper, and any other code to the image picker.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode != RESULT_OK) {
			return;
		}

		if (requestCode == requestFamilyEdit) {
			FamilyDetail resultFamily = (FamilyDetail) data.getExtras().getSerializable("INTENT_RESULT_DATA");

			if (resultFamily != null) {
				this.family = resultFamily;
				refreshHeader();
			}

		} else if (requestCode == 1001) {
			if (this.currentTab == 1 || this.currentTab == 2
					) {
				if (this.currentTab == 1) {
					if (this.statusList != null) {
						this.statusList.clear();
					}
				} else if (this.allList != null) {
					this.allList.clear();
				}
				loadTabData();
			}
		} else if (requestCode == 1002) {
			int type = data.getExtras().getInt(
					"detail_res");
			if (type == 1) {
				loadTabData();
			} else if (type == 2) {
				if (this.currentTab == 1
						|| this.currentTab == 2) {
					if (this.currentTab == 1) {
						if (this.statusList != null) {
							this.statusList.clear();
						}
					} else if (this.allList != null) {
						this.allList.clear();
					}
				}
				loadTabData();
			}
		} else if (requestCode == 32973) {
			if (this.shareHelper != null) {
				this.shareHelper.handleActivityResult(requestCode, resultCode, data);
			}
		} else if (this.imagePicker != null) {
			this.imagePicker.handleActivityResult(requestCode, resultCode, data);
		}

	}

	/**
	 * Clicks on the retry text, tab headers, edit button, oil info, cover, icon, sign area, info,
	 * room, rank and guide all arrive here and are told apart by view or id.
	 */
	@Override
	public void onClick(View v) {
		if (v == this.loadMoreText && this.loadMoreText.getVisibility() == 0) {// 点击重新加载
			this.loadMoreText.setVisibility(8);
			this.loadMoreLayout.setVisibility(0);
			loadMore();
		} else if (v.getId() == R.id.allStatusBangLayout) {
			onTabChanged(1);
		} else if (v.getId() == R.id.myStatusBangLayout) {
			onTabChanged(2);
		} else if (v.getId() == R.id.myMsgBangLayout) {
			onTabChanged(3);
		} else if (v.getId() == R.id.editBtn) {
			FamilyShareActivity.startShare(this,
					this.familyId, 1001);
		} else if (v.getId() == R.id.oilInfoLayout) {
			this.openWebPageInApp(this.family
					.getOilUrl());
		} else if (v.getId() == R.id.coverImageView
				|| v.getId() == R.id.setCoverView) {
			this.showMenuSheet(3);
		} else if (v.getId() == R.id.familyIconView) {
			FamilySetupActivity.launchForResult(this, this.family,
					this.requestFamilyEdit);
		} else if (v.getId() == R.id.signLayout) {
			// Sign area click: when isOwner is set, a sign-in is started only while canSign holds.
			// Others with applyState 0 apply to join only while switchState is 0, and any other
			// applyState withdraws the application.
			if (this.isOwner) {
				if (this.family.canSign()) {
					this.runAction(actionMainInfo, false, 0);
				}
			} else if (this.applyState == 0) { // 申请或撤回申请
				if (this.switchState == 0) {
					this.runAction(actionSign, false, 0);
				}

			} else {
				this.runAction(actionSignStatus, false, 0);
			}
		} else if (v.getId() == R.id.infoLayout) {
			FamilySetupActivity.launchForResult(this, this.family,
					this.requestFamilyEdit);
		} else if (v.getId() == R.id.roomLayout) {
			onTextChanged(this.family.getRoomId());
		} else if (v.getId() == R.id.rankLayout) {
			this.openWebPageInApp(this.family
					.getRankUrl());
		} else if (v.getId() == R.id.guideLayout) { // 关闭引导
			Prefs.putBoolean("KURO_OK_IS_ENTERED_FAMILY",
					true);
			this.updateGuideLayout(true);
		}
	}

	/**
	 * familyId and userId are read before initViews because the first load uses them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		familyId = intent.getStringExtra("familyId");
		userId = UserSession.getInstance().getUserId();

		this.setContentView(R.layout.family_info_layout);
		initViews();

	}

	/**
	 * shutdown lets already queued fetches finish; the first-page loaders and handleResult check
	 * destroyed before using their results. The countdown is stopped so its Runnable stops
	 * reposting.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (this.coverBitmap != null) {
			AppUtils.recycleBitmap(this.coverBitmap);
		}
		if (this.levelBitmapCache != null) {
			this.levelBitmapCache.release();
		}
		this.stopCountdown();
		if (this.executor != null) {
			this.executor.shutdown();
		}
		AppUtils.unbindLayout(findViewById(R.id.rootLayout));
	}

    /**
     * Passes new intents on to ActivityResultDispatcher.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ActivityResultDispatcher.getInstance().dispatchResult(intent);
    }

	/**
	 * The player listener is set only between onResume and onPause, so play-state callbacks do not
	 * reach a hidden screen.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MusicPlayer.getInstance().setListener(null);


	}

	@Override
	protected void onResume() {
		super.onResume();
		MusicPlayer.getInstance().setListener(this);
		if (this.adapter != null) {
			this.adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	/**
	 * 处理ListView滚动到底部问题。
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// Loads more when the last row (counting header and footer) is visible, the list has at
		// least a page's worth of rows, and the load-more layout is visible; updateFooter makes
		// that layout invisible once the tab has ended.
		if (view.getLastVisiblePosition() == view.getCount() - 1
				&& view.getCount() >= AppUtils.defaultTextSize) {// 到达底部
			if (this.loadMoreLayout != null
					&& this.loadMoreLayout.getVisibility() == 0) {
				this.loadMore();
			}
		}

	}

	// 下拉头部视图的触摸处理
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Pull-to-refresh through header padding, active only while the first row is visible.
		// Movement is divided by 3; the state becomes 2 once that reaches half the screen width
		// and returns to rest when the finger goes back above its start. On release the padding
		// resets, and a divided pull of at least width / 6 reloads. Example: width 1080, press at
		// 100 and release at 700 give 200, which exceeds 180 and refreshes.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (FamilyInfoActivity.this.listView.getFirstVisiblePosition() == 0 && !FamilyInfoActivity.this.isDragging) {
				FamilyInfoActivity.this.isDragging = true;
				FamilyInfoActivity.this.dragStartY = (int) event.getY();

			}

			break;
			// 松开后弹回至原处
		case MotionEvent.ACTION_UP:
			if (FamilyInfoActivity.this.listView.getFirstVisiblePosition() == 0) {

				if (dragState == 1) {
					dragState = 3;
					updateHeaderPadding();
				}
				if (dragState == 2) {
					dragState = 3;
					updateHeaderPadding();
				}
				dragState = 3;
				updateHeaderPadding();
				int upMoveDistance = ((int) event.getY() - dragStartY) / 3;
				if (upMoveDistance >= ScreenAdapter.screenWidth / 6) {
					reloadList();
				}
			}
			isDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int moved = (int) event.getY();
			if (!isDragging && FamilyInfoActivity.this.listView.getFirstVisiblePosition() == 0
					) {
				isDragging = true;
				dragStartY = moved;
			}

			if (isDragging && FamilyInfoActivity.this.listView.getFirstVisiblePosition() == 0
					) {
				// 实时更新headerView的padding
				if (dragState == 1) {
					FamilyInfoActivity.this.listView.setSelection(0);
					if ((moved - dragStartY) / 3 >= ScreenAdapter.screenWidth / 2) {
						dragState = 2;
						updateHeaderPadding();
					} else if (moved - dragStartY <= 0) {
						dragState = 3;
						updateHeaderPadding();
					}
				}
				if (dragState == 3 && moved - dragStartY > 0) {
					dragState = 1;
					updateHeaderPadding();
				}
				if (dragState == 1) {
					headerView.setPadding(0,
							-ScreenAdapter.screenWidth / 2
							+ paddingOffset + (moved - dragStartY)
							/ 3, 0, 0);
				}
				if (dragState == 2) {
					headerView.setPadding(0,
							(moved - dragStartY) / 3
							- ScreenAdapter.screenWidth / 2
							+ paddingOffset, 0, 0);
				}
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onPlaySong(String songId) {
		if (AppUtilsKt.isNotEmptyValue(songId)) {
			OnlinePlayerActivity.startWithRecId(this, songId, false);
		}
	}

	/**
	 * Rows with link type 1 or 2 and a URL open in the web view. Otherwise the detail screen opens
	 * for result 1002 unless the kind is 1, 2, 3 or 8, the kind is 6 with a non-zero flag, or the
	 * kind is 4 or 5 with target id "0". Example: kind 7 opens the detail, while kind 5 with
	 * target "0" does nothing.
	 */
	@Override
	public void onItemClick(int position) {
		MediaResult item = this.getItem(position);
		if (item.getLinkType() != 1 && item.getLinkType() != 2 || !AppUtilsKt.isNotEmptyValue(item.getLinkUrl())) {
			if ((item.getKind() != 6 || item.getFlag() == 0) && item.getKind() != 3 && item.getKind() != 8
					&& item.getKind() != 2 && item.getKind() != 1
					&& (item.getKind() != 5 && item.getKind() != 4 || !"0".equals(item.getTargetId()))) {
				FamilyStatusContentActivity.openDetailForResult(this, item.getId(), this.familyId, this.currentTab == 3, item, 1002);
			}
		} else {
			this.openWebPageInApp(item.getLinkUrl());
		}
	}

	/**
	 * If the row's song is the player's current song, play state 2 pauses, 1 resumes, 4 is left
	 * alone, and any other state plays the song again; a different song simply starts playing.
	 */
	@Override
	public void onPlayClick(int position) {
		MediaResult item = this.getItem(position);
		if (item != null) {
			RandomSong song = MusicPlayer.getInstance().getCurrentSong();
			if (song != null && item.getSongId() != null && item.getSongId().equals(song.getSongId())) {
				if (MusicPlayer.getInstance().getPlayState() == 2) {
					MusicPlayer.getInstance().pause();
				} else if (MusicPlayer.getInstance().getPlayState() == 1) {
					MusicPlayer.getInstance().resume();
				} else {
					if (MusicPlayer.getInstance().getPlayState() == 4) {
						return;
					}
					MusicPlayer.getInstance().play(item.getSong());
				}
			} else {
				MusicPlayer.getInstance().play(item.getSong());
			}
		}
	}

	/**
	 * Remembers the row before the confirm dialog opens; confirming deletes it through
	 * actionUpdate.
	 */
	@Override
	public void onDeleteClick(int position) {
		MediaResult item = this.getItem(position);
		if (item != null) {
			this.selectedId = item.getId();
			this.selectedPosition = position;
			this.showDeleteConfirm();
		}
	}

	@Override
	public void onPlayerReady() {
	}

	@Override
	public void onSongChanged(RandomSong song) {
	}

	@Override
	public void onSwitchTab(int nextIndex) {
	}

	/**
	 * Runs the promotion-time request; its success updates the oil count.
	 */
	@Override
	public void onPromoTime() {
		this.runAction(actionPromo, false, 0);

	}

	@Override
	public void onRefresh() {
	}

	/**
	 * The room id goes straight to LiveMainActivity; the header's room click also calls this.
	 */
	@Override
	public void onTextChanged(String roomId) {
		LiveMainActivity.enterLiveRoom(this, roomId);
	}

	@Override
	public void onTitleClick(String title) {
	}

	@Override
	public void onUserClick(String mediaResult) {
		UserSpaceInfoActivity.launch(this, mediaResult);
	}

	@Override
	public void onMoreClick() {
	}

	@Override
	public void onProgress(int progress) {
	}

	/**
	 * Refreshes the adapter whatever clearFlag is.
	 */
	@Override
	public void onDataChanged(boolean clearFlag) {
		notifyAdapter();

	}

	@Override
	public void onCancel() {
	}

	@Override
	public void onDismiss() {
	}

	/**
	 * Runs the popularize-status check with the dialog's flag as isLevel.
	 */
	@Override
	public void onOilChanged(boolean checked) {
		this.runAction(actionOil, checked, 0);

	}

	/**
	 * Runs addOil with the dialog's flag as isLevel; a failure with code 4 reopens the reward
	 * dialog.
	 */
	@Override
	public void onJoinChanged(boolean secondary) {
		this.runAction(actionPopularize, secondary, 0);

	}

	@Override
	public void onClose() {
	}

	@Override
	public void onClick(int tag) {
	}

	
	@Override
	public void onUserOpen(String userId) {
		UserSpaceInfoActivity.launch(this, userId);

	}

}
