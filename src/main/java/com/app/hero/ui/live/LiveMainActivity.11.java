package com.app.hero.ui.live;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;

import app.api.LiveApiClient;
import app.bgmusic.GiftSoundManager;
import app.bgmusic.GalnoTecManager;
import app.bgmusic.MainController;
import app.bgmusic.SeatModel;
import app.chat.ChatMsgListener;
import app.chat.ChatSendListener;
import app.chat.GiftManager;
import app.chorus.download.ShareManager;
import app.carshop.dialog.DialogCallback;
import app.carshop.dialog.RequestListener;
import app.carshop.dialog.UserMenuDialog;
import app.dialog.ConfirmDialog;
import app.dialog.DialogClickListener;
import app.dialog.ItemSelectListener;
import app.dialog.LoadingDialog;
import app.gift.GiftInfo;
import app.gift.PayInfo;
import app.gift.num.GiftBarrageView;
import app.gift2.FriendInfo;
import app.gift2.GiftMessage;
import app.gift2.RoomInfo;
import app.gift2.UploadResult;
import app.gift2.UserInfo;
import app.image.ImageItem;
import app.listener.ClickListener;
import app.listener.RoomEventListener;
import app.listener.TabListener;
import app.live.LiveAlbumPresenter;
import app.live.LiveLevelManager;
import app.live.LiveManager;
import app.live.PublicMsgSettings;
import app.live.adapter.ChatAdapterType3;
import app.live.adapter.ChatAdapterType5;
import app.live.adapter.SeatAdapter;
import app.live.adapter.SongEventListener;
import app.live.adapter.UserAdapter;
import app.live.adapter.VipSeatAdapter;
import app.live.gift.GiftSvgaPlayer;
import app.live.gift.SvgaGiftPlayer;
import app.live.gift2.GiftPanelHost;
import app.live.gift2.LiveRoomBottomGiftView;
import app.live.song.SongPlayListener;
import exception.NetworkException;
import app.note.image.Prefs;
import app.reward.OnlineRewardPanel;
import app.speedtest.SpeedTestListener;
import app.svga.SvgaDrawable;
import app.ui.gift.GiftListener;
import app.ui.refresh.RefreshListener;
import app.util.AppUtils;
import app.util.BitmapLoader;
import app.util.DataCache;
import app.util.Logger;
import app.util.MessageHelper;
import app.util.StorageUtil;

import com.app.hero.ui.R;
import com.app.hero.ui.chat.photos.PhotoImgsActivity;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.BaseRecyclerView;
import com.app.hero.ui.customview.RoomRoundProgressBar;
import com.app.hero.ui.live.view.SvgaIconListener;
import com.app.hero.ui.onlineplayer.OnlinePlayerLrcListView;
import com.app.hero.ui.onlineplayer.OnlinePlayerLrcView;
import com.app.hero.ui.webview.WebViewController;
import com.welrafen.okelive.QueueSong;
import com.welrafen.okelive.QueueUser;
import com.opensource.svgaplayer.SVGAImageView;

import java.io.File;
import java.util.ArrayList;

/**
 * 直播Activity类
 */
public class LiveMainActivity extends SwipeBackActivity implements GestureDetector.OnGestureListener, View.OnTouchListener,
        View.OnClickListener, Animation.AnimationListener, ViewPager.OnPageChangeListener, RoomEventListener, ClickListener,
        GiftListener, RefreshListener, RequestListener, ItemSelectListener, LoadingDialog.LoadingCallback, DialogCallback,
        View.OnKeyListener, AttentionController.AttentionListener, TabListener, PhotoImgsActivity.PhotoListener,
        View.OnLongClickListener, ChatMsgListener, ChatSendListener, UserAdapter.UserAdapterHost,
        SeatAdapter.SeatAdapterListener, View.OnFocusChangeListener, SpeedTestListener, SongEventListener,
        LinkMicrophoneHelper.LinkMicrophoneListener, SongPlayListener, SvgaIconListener, OnlineRewardPanel.PanelHost,
        GiftPanelHost {

	private static boolean isRoomOpen;
	public static PhotoImgsActivity.PhotoListener photoListener;
	private OnlinePlayerLrcListView lrcListView;
	private final String tag;
	private final int msgDisplayTime;
	private final int msgPaySelectDialog;
	private final int msgLoadRankListResult;
	private final int msgLoadTopSongResult;
	private final int msgRequestBonusResult;
	private final int msgLoadRankListError;
	private final int msgLoadNextSongResult;
	private final int msgLoadFileEnd;
	private final int msgLoadSendLrcResult;
	private final int msgStartGameError;
	private final int msgRoomInfoUpdated;
	private final int msgProgressTimeout;
	private final int msgBroadcastTimeout;
	private boolean isMuted;
	private final int msgNoticeTimeout;
	private int pendingAction;
	private int backAction;
	private String currentUserId;
	public RoomInfo roomInfo;
	private LoadingDialog loadingDialog;
	private ConfirmDialog firstTimer;
	private ConfirmDialog honorDialog;
	private ConfirmDialog promptDialog;
	private ConfirmDialog confirmDialog;
	private ConfirmDialog fifthTimer;
	private LiveApiClient rankModel;
	private OnlinePlayerLrcView lrcView;
	private String lastSongTitle;
	private boolean isLyricShown;
	private RelativeLayout topLayout;
	private BaseRecyclerView songListView;
	public ChatAdapterType3 chatAdapterType3;
	public VipSeatAdapter favoriteAdapter;
	private ChatAdapterType5 chatAdapterType5;
	private FrameLayout bottomGiftContainer;
	private RelativeLayout contentLayout2;
	private LiveChallengeTimeView challengeTimeView;
	private LinearLayout bottomBar3;
	private TextView titleText;
	private TextView progressText;
	private boolean isChallengeRunning;
	private RoomRoundProgressBar progressBar;
	private View challengeBadge;
	private boolean chatVisible;
	public int currentTab;
	public int previousTab;
	private TextView countText;
	private TextView collectTabText;
	private int itemWidth;
	private RelativeLayout animationContainer;
	private RelativeLayout bannerPanelTwo;
	private UserMenuDialog userMenuDialog;
	private MainController bgmPlayer;
	private OnlineRewardPanel rewardPanel;
	public LiveAlbumPresenter currentController;
	public SeatModel seatModel;
	private ShareManager sharePanel;
	private Handler mainHandler;
	private GiftManager giftManager;
	private boolean isBannerShown;
	private LinearLayout bottomBar1;
	private LinearLayout rightMenuLayoutTop;
	private RelativeLayout giftLayout;
	private RelativeLayout lyricLayout;
	private RelativeLayout topCard;
	private RelativeLayout bottomCard;
	private RelativeLayout centerCard;
	private ArrayList<String> pendingMessages;
	private LiveRoomBottomGiftView gameHelper;
	private boolean isKeyboardShown;
	private boolean isGiftPanelShown;
	private ArrayList<SvgaGiftPlayer> pendingList;
	private WebViewController webDialog;
	private boolean isWebReady;
	private GiftBarrageView giftAnimationHelper;
	private int giftLayerIndex;
	private Handler mainHandler2;
	private Handler uiHandler;
	private Runnable pendingRunnable;
	private boolean isActivityVisible;
   
	public void bindFriendInfo(int position, ImageView levelIcon, ImageView iconView,
							   SVGAImageView giftB, FriendInfo data) {
		// Null data or a destroyed activity leaves the views untouched.
		if (data == null || isDestroyed()) {
			return;
		}
		// Live user info is preferred when the user is found. Otherwise the FriendInfo fields are
		// used.
		UserInfo info = LiveManager.getInstance().findUser(data.getUserId(), null);
		if (info != null) {
			loadSvgImage(info.getSvgaUrl(), giftB, info.svgaType);
			loadUserIcon(info.getIconUrl(), iconView);
			LiveLevelManager.sizeLevelIcon(levelIcon, LiveManager.getInstance().getUserScore(info.getLevelName()));
			loadRoomIcon(info.getLevelName(), levelIcon);
		} else {
			loadSvgImage(data.getSvgaUrl(), giftB, data.svgaType);
			loadUserIcon(data.getIconUrl(), iconView);
			int levelValue = data.getLevelValue();
			// A level value of 0 or less falls back to the score looked up by level name.
			if (levelValue <= 0) {
				levelValue = LiveManager.getInstance().getUserScore(data.getLevelName());
			}
			LiveLevelManager.sizeLevelIcon(levelIcon, levelValue);
			loadRoomIcon(data.getLevelName(), levelIcon);
		}
	}

	@Override
	public void onBackgroundChanged(ImageItem imageItem, boolean isDefault) {
		// This uses the same preference key as the 3020 result branch, then refreshes the player.
		Prefs.putString(this, "chatBackgroundUrl", imageItem.url);
		bgmPlayer.refresh();		
	}

	@Override
	public void onSeatOrder(FriendInfo songInfo, GiftMessage msgInfo) {
		chatVisible = false;
		// The challenge view is told of the new state only while it is visible.
		if (challengeTimeView != null && challengeTimeView.getVisibility() == View.VISIBLE) {
			challengeTimeView.setOnLiveState(chatVisible);
		}
		resetRoomState3();
		updateMsgAdapter(msgInfo);
		if (songInfo != null) {
			GalnoTecManager.helper.setRoomId(songInfo.getRoomId());
		}
	}

	/**
	 * 隐藏加载状态
	 */
	public void hideLoadingState() {
		// Both action fields are reset even when no loading dialog is showing.
		backAction = 0;
		pendingAction = 2;
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	public void updateChatFilter(String filterText) {
		// The filter applies only on tab 5.
		if (currentTab == 5 && chatAdapterType5 != null) {
			chatAdapterType5.applyFilter(filterText);
		}
	}

	@Override
	public void onUserEnter(GiftMessage msgInfo, UserInfo userInfo, boolean isEnter) {
		// An entry message is shown when public switch 1 is on, or when the message or user
		// belongs to the current user. Own entries therefore always appear.
		if (PublicMsgSettings.switchFlag(1) == 1 
				|| (msgInfo != null && msgInfo.getUserId().equals(currentUserId))
					|| (userInfo != null && userInfo.getUserId().equals(currentUserId))) {
			updateMsgAdapter(msgInfo);
		}
		
		// Honor count and title views refresh only when a user enters.
		if (isEnter ) {
			refreshHonorCount();
			initTitleViews();
		}
	}

	// 删除收藏
	public void confirmCancelCollection(final String userId, final String roomId) {
		ConfirmDialog confirmDialog = new ConfirmDialog(this,new DialogClickListener(){
				@Override
				public void onResult(int which) {
					// Only result 1 removes the collection.
					if (which == 1) {
						runInBackground(userId, roomId, 1);    
					}    
				}
		}); 
		Resources resources = HeroApplication.getInstance().getResources();
		confirmDialog.setButtons(resources.getString(R.string.dia_ok_str), resources.getString(R.string.dia_cancel_str));
		confirmDialog.setTitle(AppUtils.getStringRes(R.string.live_room_cancle_colection));
		confirmDialog.setMessage(AppUtils.getStringRes(R.string.live_room_sure_cancle_colection));
		confirmDialog.show();	
	}

	@Override
	public synchronized void onNoticeChanged(final String bdImgUrl) {
		// Showing the image is delayed by 500 ms on the UI handler.
		uiHandler.postDelayed(() -> showCachedImage(bdImgUrl), 500L);
	}

	@Override
	public void resetContentLayout() {
		// Without contentLayout2, none of the reset runs.
		if (contentLayout2 != null) {
			contentLayout2.scrollTo(0, 0);
			bottomBar3.setVisibility(View.VISIBLE);
			gameHelper = null;
			ViewGroup.LayoutParams params = songListView.getLayoutParams();
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			songListView.setLayoutParams(params);
			// The panel is shown only when no mode is active.
			setPanelVisible(!isAnyModeActive());
		}
	}

	// 取消关注
	public void confirmCancelAttention(final String user, final String userId) {
		ConfirmDialog confirmDialog = new ConfirmDialog(this,new DialogClickListener() {
					@Override
					public void onResult(int which) {
						if (which == 1) {
							LiveMainActivity.this.getOrCreateDialog().cancelAttendAsync(userId, false);
						}
					}
				});
		Resources resources = HeroApplication.getInstance().getResources();
		confirmDialog.setButtons(
				resources.getString(R.string.dia_ok_str),
				resources.getString(R.string.dia_cancel_str));
		confirmDialog.setTitle(AppUtils.getStringRes(R.string.live_room_cancel_attention));
		confirmDialog.setMessage(AppUtils.getStringRes(R.string.live_room_sure_attention) + user + "?");
		confirmDialog.show();
	}

	@Override
	public void onRoomMessage(boolean isSinUserState, String message) {
		Logger.getInstance().debugLog("*****************onRecLrcSucc : " + message);
		final FriendInfo curSong = LiveManager.getInstance().getCurrentSong();
		// No current song, or a null or blank message, means nothing is shown or sent.
		if (curSong == null || message == null || message.trim().length() <= 0) {
			return;
		}
		// In the single-user state the message is shown from a new thread. Otherwise it goes out
		// through seatModel.
		if (isSinUserState) {
			new Thread(() -> showRoomMessage(curSong, message)).start();
		} else {
			seatModel.sendLyric(message);
		}
	}

	@Override
	public void onRoomBroadcast(int type, String id, String name) {
		showProgressDialog(4, AppUtils.getStringRes(R.string.please_waiting));
		new Thread() {
			@Override
			public void run() {
				try {
					// The client is created lazily on the worker thread the first time it is
					// needed.
					if (rankModel == null) {
						rankModel = new LiveApiClient();
					}
					PayInfo payInfo = rankModel.requestLiveMulSongPayInfo(type, id, name);
					// The destroyed check comes after the blocking request, so a finished activity
					// is sent no result.
					if (destroyed) {
						return;
					}
					if (payInfo != null) {
						// Message 23 carries the PayInfo. Message 22 is sent when the result is
						// null, and 13 when a NetworkException is thrown.
						Message msg = Message.obtain();
						msg.what = 23;
						msg.obj = payInfo;
						uiHandler.sendMessage(msg);
					} else {
						uiHandler.sendEmptyMessage(22);
					}
				} catch (NetworkException e) {
					e.printStackTrace();
					uiHandler.sendEmptyMessage(13);
				}
			}
		}.start();
	}

	@Override
	public void onPickerResult(String path) {
		giftManager.reset();
		onSpeakReleased();
	}

	@Override
	public void onPanelSwitched(int state) {
		// The panel is hidden when the room cannot be left; otherwise it is left as it is.
		if (!canLeaveRoom()) {
			setPanelVisible(false);
		}
	}

	@Override
	public void onRecordFinished(final String audioUrl, final int audioLen) {
		File audioFile = new File(audioUrl);
		// Three outcomes. A missing file or length -1 releases the speak state. A positive length
		// sends the message and uploads it. Any other length shows the too_short background and
		// dismisses loading after 500 ms.
		if(!audioFile.exists() || audioLen == -1) {
			onSpeakReleased();
		} else if(audioLen > 0) {
			// The local chat message goes out at once. The upload runs afterwards on a worker
			// thread.
			sendChatMessage(audioUrl, audioLen);
			new Thread(new Runnable() {	
				@Override
				public void run() {
					try {
						UploadResult tmpResult = LiveManager.getInstance().uploadChatFile(1, audioUrl, 1);
						// Only a non-null result with code 0 sends the system message and records
						// the path. A NetworkException is dropped, so a failed upload leaves the
						// path out of pendingMessages.
						if(tmpResult != null && tmpResult.code == 0){
							sendSystemMessage(audioUrl, tmpResult.url, audioLen);
							if (pendingMessages == null) {
								pendingMessages = new ArrayList<String>();
							}
							// Each path is recorded once, so sendPendingMessages in finish() sees
							// no duplicates.
							if(!pendingMessages.contains(audioUrl))
								pendingMessages.add(audioUrl);
						}
					} catch (NetworkException e) {
					}
				}
			}).start();
			// Loading is dismissed without waiting for the upload to finish.
			dismissLoadingDialog();
		} else {
			rightMenuLayoutTop.setVisibility(View.GONE);
			bottomBar1.setBackgroundResource(R.drawable.too_short);
			// A fresh main-looper handler is made for each short recording and cleared again when
			// its runnable fires.
			mainHandler = new Handler(Looper.getMainLooper());
			mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					dismissLoadingDialog();
					mainHandler = null;
				}
			}, 500L);
		}
		// This runs after all three outcomes.
		setPanelVisible(!isAnyModeActive());	
	};
	
	
	@Override
	public void finish() {
		// Teardown runs before super.finish(). Each dialog field is nulled after it is dismissed,
		// so a repeated call skips it.
		resetRoomState3();
		if (confirmDialog != null) {
			confirmDialog.dismiss();
			confirmDialog = null;
		}
		if(firstTimer != null) {
			firstTimer.dismiss();
			firstTimer = null;
		}
		if(honorDialog != null) {
			honorDialog.dismiss();
			honorDialog = null;
		}
		if(promptDialog != null) {
			promptDialog.dismiss();
			promptDialog = null;
		}
		if (fifthTimer != null) {
			fifthTimer.dismiss();
			fifthTimer = null;
		}
		if (giftAnimationHelper != null) {
			giftAnimationHelper.release();
			giftAnimationHelper = null;
		}
		if (songListView != null) {
			songListView.u();		
		}
		
		if(chatAdapterType3 != null) {
			chatAdapterType3.release();
		}
		
		currentController.release();
		
		LiveManager.getInstance().clearSession();
		// Binding null detaches this activity from LiveManager after its session is cleared.
		LiveManager.getInstance().bindActivity(null);
		releaseLiveResources();
		
		// Pending messages are sent after the live resources are released.
		sendPendingMessages();
		
		Logger.getInstance().debugLog("******************** liveMainActivity finish");
		super.finish();
	}


	@Override
	public synchronized void onUserSpeak(final GiftMessage msgInfo, 
			final boolean isMany) {
		// Gift banners are skipped when the activity is destroyed, not resumed or not on top, and
		// when the gift url is blank.
		if (this.destroyed || !this.resumed || msgInfo == null || !isActivityOnTop()) {
			return;
		}
		
		String iconUrl = msgInfo.getGiftUrl();
		if (iconUrl == null || iconUrl.trim().length() <= 0) {
			return;
		}
		iconUrl = DataCache.instance.getGiftIconPath(iconUrl);
		final Bitmap bmp = LiveManager.getInstance().getCachedBitmap(iconUrl);
		// A count or combo that is not numeric counts as 0.
		final int count = AppUtils.parseIntOrZero(msgInfo.getGiftCount());
		final int combo = AppUtils.parseIntOrZero(msgInfo.getGiftTime());
		msgInfo.getGiftName();
		final GiftInfo gift = msgInfo.getGiftId() != null ? LiveManager.getInstance()
				.getSongInfo(msgInfo.getGiftId()) : null;
		// Bitmap and counts are resolved on the calling thread; only the animation runs on the UI
		// handler.
		uiHandler.post(() -> showGiftAnimation(bmp, count, combo, isMany, msgInfo, gift));
	}

	@Override
	public void onVoiceLevel(final float deltaLevel) {
		// The level is shifted down by 10 before banding. For example, 60 gives 50, which shows
		// the gift and lyric layouts, and 70 gives 60, which also shows topCard. Each band above
		// 45 adds one more layout, up to centerCard above 75. Nothing here hides a view, so
		// layouts stay shown once reached, and a shifted level of 45 or less changes nothing.
		final float tmpLevel = deltaLevel - 10f;
		// While isBannerShown is set, voice levels are ignored completely, including the level bar
		// update.
		if (!isBannerShown) {
			// The views are changed on the UI thread, whatever thread calls this.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateLevelBar();
					if(tmpLevel > 45f && tmpLevel <= 55f) {
						giftLayout.setVisibility(View.VISIBLE);
						lyricLayout.setVisibility(View.VISIBLE);
					} else if(tmpLevel > 55f && tmpLevel <= 65f) {
						giftLayout.setVisibility(View.VISIBLE);
						lyricLayout.setVisibility(View.VISIBLE);
						topCard.setVisibility(View.VISIBLE);
					} else if(tmpLevel > 65f && tmpLevel <=75f) {
						giftLayout.setVisibility(View.VISIBLE);
						lyricLayout.setVisibility(View.VISIBLE);
						topCard.setVisibility(View.VISIBLE);
						bottomCard.setVisibility(View.VISIBLE);
					} else if(tmpLevel >75f) {
						giftLayout.setVisibility(View.VISIBLE);
						lyricLayout.setVisibility(View.VISIBLE);
						topCard.setVisibility(View.VISIBLE);
						bottomCard.setVisibility(View.VISIBLE);
						centerCard.setVisibility(View.VISIBLE);
					}
				}
			});
		}		
	}

	@Override
	public void onUserListUpdated(ArrayList<UserInfo> userList) {
		// The first positive visitor count sets isWebReady and dismisses the progress view. Later
		// updates only change the text.
		int visitNum = LiveManager.getInstance().connectState2;
		String slogan = AppUtils.getStringRes(R.string.live_room_member_tip);
		progressText.setText(String.format(slogan, visitNum));
		if (!isWebReady && visitNum > 0) {
			isWebReady = true;
			dismissProgress();
		}
	}

	@Override
	public void onTextSent(String text) {
		if(!LiveManager.getInstance().canSpeak()){
			return;
		}
		String userName = null;
		// Only numeric text is treated as a user id. Other text does nothing here, and an id with
		// no matching user shows a toast.
		if (AppUtils.isNumeric(text)) {
			UserInfo user = LiveManager.getInstance().findUserById(text);
			if (user != null) {
				userName = user.getNickName();
			}
			if (userName != null) {
				openChatWith(userName);
			} else {
				MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.user_is_leaved_room));
			}
		}
	}

	@Override
	public void onFollowListUpdated(ArrayList<Long> followed) {
		int usrNum = 0;
		// A null or empty list gives a count of 0.
		if (followed != null && followed.size() > 0) {
			usrNum = followed.size();
		}
		collectTabText.setText(String.format(AppUtils.getStringRes(R.string.live_room_title_car), usrNum));
		initTitleViews();
		if (favoriteAdapter != null)
			favoriteAdapter.updateCarList(followed);
	}

	@Override
	public void onGiftArrived(SvgaDrawable drawable, GiftMessage msgInfo, boolean isMany) {
		if (drawable == null || msgInfo == null || destroyed || !isActivityOnTop()) {
			return;
		}
		GiftSoundManager.Companion.getInstance().playGift(msgInfo.getGiftId());	
		
		boolean listMatch = false;
		// Anim types 3 and 4 play once per gift id: if a pending player already reports isForGift
		// for this id, no second player is made. Every other type creates a new GiftSvgaPlayer on
		// each call.
		if(msgInfo.getGiftAnimType() == 3 || msgInfo.getGiftAnimType() == 4){
			for(int i=0; i< pendingList.size(); i++) {
				if(pendingList.get(i).isForGift(msgInfo.getGiftId())) {
					listMatch = true;
					break;
				}
			}
			if(!listMatch){
				SvgaGiftPlayer playerOld = new SvgaGiftPlayer(
						this, bannerPanelTwo, drawable, msgInfo);
				pendingList.add(playerOld);
				playerOld.play((what, controller) -> removeMessage(what, controller));
			}
		}else{
			GiftInfo gift = msgInfo.getGiftId() != null ?
					LiveManager.getInstance().getSongInfo(msgInfo.getGiftId()) : null;
			GiftSvgaPlayer player = new GiftSvgaPlayer(this, animationContainer, drawable,
					msgInfo, isMany, gift);
			player.play((what, controller) -> sendMessageToHandler(what, controller));
		}
		// For types 3 and 4, the floating item is added even when an existing player matched, so
		// repeated gifts still add items. Without a non-blank gift url, no item is added.
		if(msgInfo.getGiftAnimType() == 3 || msgInfo.getGiftAnimType() == 4) {
			String iconUrl = msgInfo.getGiftUrl();
			if (iconUrl != null && iconUrl.trim().length() > 0) {
				iconUrl = DataCache.instance.getGiftIconPath(iconUrl);
				Bitmap bmp = LiveManager.getInstance().getCachedBitmap(iconUrl);
				int count = AppUtils.parseIntOrZero(msgInfo.getGiftCount());
				addFloatingItem(bmp, msgInfo.getGiftName(), msgInfo.getGiftId(), count);
			}
		}
	}

	@Override
	public void onUserOnline(final GiftMessage msgInfo) {
		if (destroyed || !resumed || msgInfo == null || !isActivityOnTop()){
			return;
		}
		runOnUiThread(() -> handleOnlineMessage(msgInfo));
	}

	@Override
	public void onAcceptLm(QueueSong song, QueueUser inviter, QueueUser invitee) {
		onQueueSong(song);
		refreshMessages();
		// isActivityVisible is set only when a mode is active.
		if ( isAnyModeActive()) {
			isActivityVisible = true;
			showTopBarAnimation();
		} 
	}	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled. An open web dialog takes every result before the request
		// codes are checked.
		if (resultCode == Activity.RESULT_OK) {
			if(webDialog != null && webDialog.isShowing()) {
				webDialog.forwardActivityResult(requestCode, resultCode, data);
				return;
			}
			if(requestCode == 1) {
				// A null result leaves the room unchanged. Type 2 rooms take the new roomCode and
				// other rooms take roomName; all other fields are copied in both cases.
				RoomInfo tmpInfo =(RoomInfo)data.getSerializableExtra("INTENT_RESULT_DATA");
				if(tmpInfo != null){
					if(roomInfo.type == 2){
						roomInfo.roomCode = tmpInfo.roomCode; 
					}else{
						roomInfo.roomName = tmpInfo.roomName;
					}
					roomInfo.coverUrl = tmpInfo.coverUrl;
					roomInfo.notice = tmpInfo.notice;
					roomInfo.roomId = tmpInfo.roomId;
					roomInfo.layoutType = tmpInfo.layoutType;
					roomInfo.maxSeats = tmpInfo.maxSeats;
					roomInfo.tag = tmpInfo.tag;
					roomInfo.bgType = tmpInfo.bgType;
					roomInfo.bgUrl = tmpInfo.bgUrl;
					roomInfo.lockFlag = tmpInfo.lockFlag;
					roomInfo.welcome = tmpInfo.welcome;
					roomInfo.welcomeTip = tmpInfo.welcomeTip;
					initRoomTitle();
				}
			} else if(requestCode == 2) {
				// RESULT_TYPE defaults to 1. Type 1 with a non-empty name runs onSongRemoved after
				// 200 ms, and any other type passes the user info on.
				int action = data.getIntExtra("RESULT_TYPE", 1);
				String selectedUserName = data.getStringExtra("RESULT_USER_NAME");
				if (action == 1) {
					if (selectedUserName != null && selectedUserName.length() > 0) {
					    HeroApplication.postToMainThreadDelayed( () -> onSongRemoved(selectedUserName), 200L);
					}
				} else {
					UserInfo info = (UserInfo) data.getSerializableExtra("RESULT_USER_INFO");
					onPrivateChatRequested(info, selectedUserName);
				}
			} else if(requestCode == 3) {
				// A missing or zero price plays no animation.
				int integralPrice = data.getIntExtra("GIFT_ANIM_PRICE_DATA", 0);
				if (integralPrice > 0) {
					int playCount = data.getIntExtra("GIFT_ANIM_TYPE_DATA", 0);
					showGiftAnim(integralPrice, playCount);
				}
			} else if(requestCode == 4) {
				String selectedUserName = data.getStringExtra("RESULT_USER_NAME");
				if (data.getIntExtra("RESULT_TYPE", 1) == 1) {
					if (selectedUserName != null && selectedUserName.length() > 0) {
						openChatWith(selectedUserName);
					}
				} else {
					UserInfo info = (UserInfo) data.getSerializableExtra("RESULT_USER_INFO");
					onPrivateChatRequested(info, selectedUserName);
				}				
			} else if (requestCode == 5) {
				if (data != null && data.hasExtra("CUSTOM_QUICK_MESSAGE_LIST") && data.getSerializableExtra("CUSTOM_QUICK_MESSAGE_LIST") != null) {
					cacheSeatList((ArrayList) data.getSerializableExtra("CUSTOM_QUICK_MESSAGE_LIST"));
				}
			} else if(requestCode == 111) {
				bgmPlayer.refresh();
			} else if(requestCode == 3020){
				try{
					String backgroundUrl = StorageUtil.provider.getSelectedPath();
					// Any exception ends this branch silently, skipping both the preference write
					// and the refresh.
					BitmapLoader.save(backgroundUrl, backgroundUrl);
					if (backgroundUrl != null) {
						Prefs.putString(this, "chatBackgroundUrl", backgroundUrl);
					}
					bgmPlayer.refresh();
				}catch(Exception e){
				}
			} else if(requestCode == 32973) {
				if(sharePanel != null)
					sharePanel.handleActivityResult(requestCode, resultCode, data);
			}

		}

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Nothing runs once the activity is destroyed or finishing.
		if (destroyed || isFinishing()) {
			return;
		}
		runOnUiThread(() -> onRoomInfoAnimationEnd(animation));		

	}
}
