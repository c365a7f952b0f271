package com.app.hero.ui.live;
import app.util.StorageUtil;
import app.util.DeviceInfo;
import app.util.DataCache;
import app.util.AppUtils;
import app.util.MessageHelper;
import app.util.Logger;
import util.FeatureChecker;
import app.util.Prefs;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;

import app.listener.TabListener;
import app.listener.ClickListener;
import app.listener.RoomEventListener;
import com.app.hero.ui.R;
import com.app.hero.ui.chat.photos.PhotoImgsActivity;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.RoomRoundProgressBar;
import com.app.hero.ui.live.view.SvgaIconListener;
import com.app.hero.ui.onlineplayer.OnlinePlayerLrcView;
import com.welrafen.okelive.QueueSong;
import com.opensource.svgaplayer.SVGAImageView;
import app.live.adapter.SongEventListener;
import adapter.MessageAdapter;
import adapter.GiftAdapter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import app.dialog.ConfirmDialog;
import app.dialog.DialogClickListener;
import app.dialog.ActionMenu;
import app.dialog.ItemSelectListener;
import app.dialog.LoadingDialog;

import app.live.gift2.LiveRoomBottomGiftView;
import app.live.gift2.GiftPanelHost;

import app.ui.gift.GiftListener;
import app.ui.gift.GiftAnimView;

import app.carshop.dialog.DialogCallback;
import app.carshop.dialog.GalnoTecSettingsView;
import panel.LiveItemType;

import menu.OperationMenu;
import menu.RefreshListener;

import app.reward.OnlineRewardPanel;

import app.gift2.RoomInfo;
import app.gift2.SongInfo;
import app.gift2.UserInfo;
import app.gift2.FriendInfo;
import app.gift2.GiftMessage;
import app.gift2.ChatBgItem;
import app.chorus.download.SvgaLoader;
import app.chorus.download.TextLoader;

import chat.ChatCallback;
import chat.ChatListener;

import app.live.LiveManager;
import app.live.LiveHouseFilter;

import app.speedtest.SpeedTestListener;
import playback.PlaybackCallback;
import com.app.hero.ui.live.AttentionController;
import app.hero.model.PagingInfo;
import result.CheckResult;
import exception.NetworkException;
import exception.DataException;
import menu.MenuItem;
import image.ImageLoader2;
import app.live.gift.GiftCountView;
import app.live.gift.OnCountHiddenListener;

public class LiveMainActivity extends SwipeBackActivity implements
		GestureDetector.OnGestureListener, View.OnTouchListener, View.OnClickListener,
		Animation.AnimationListener, ViewPager.OnPageChangeListener, RoomEventListener,
		ClickListener, GiftListener, RefreshListener, LiveItemType,
		ItemSelectListener, LoadingDialog.LoadingCallback,
		DialogCallback, View.OnKeyListener, AttentionHelper.AttentionListener,
		TabListener, PhotoImgsActivity.PhotoListener, View.OnLongClickListener, ChatListener,
		ChatCallback, MessageAdapter.Callback, GiftAdapter.Callback,
		View.OnFocusChangeListener, SpeedTestListener, SongEventListener,
		LinkMicrophoneController.LinkMicrophoneListener,
		PlaybackCallback, SvgaIconListener,
		OnlineRewardPanel.PanelHost, GiftPanelHost {

		private final String tag;
		private final int maxCount;
		private final int defaultColor;
		private final int reconnectDelay;
		private final int rankTabType;
		private final int menuHeight;
		private final int bannerHeight;
		private final int entryMode;
		private final int defaultTabIndex;
		private final int emojiRes;
		private final int marginSmall;
		private final int marginLarge;
		private final int iconSize;
		private final int animDuration;
		private final int minSwipe;
		private final int maxSwipe;
		private ArrayList<GiftCountView> floatItems;
		private RelativeLayout bannerLayout;
		private RelativeLayout bannerPanelThree;
		public RoomInfo roomInfo;
		private String roomKey;
		private String anchorId;
		private String anchorName;
		private String backgroundFrontUrl;
		private ArrayList<ChatBgItem> backgroundList;
		private boolean isBannerShown;
		public boolean isAdmin;
		private FriendInfo currentSong;
		private LiveRoomBottomGiftView gameHelper;
		private LoadingDialog chatManager;
		private View challengeBadge;
		private TextView countText2;
		private View collectedView;
		private boolean isCollected;
		private long autoDelaySeconds;
		private AttentionController dialogHolder;
		private LiveChallengeTimeView challengeTimeView;
		public int currentTab;
		private RoomRoundProgressBar progressBar;
		private ImageView emojiButton;
		private boolean isEditMode;
		private GalnoTecSettingsView dialogPanel;
		private boolean hasLoadedRoom = false;
		private OnlinePlayerLrcView lrcView;
		private TextView lyricView;
		private Handler uiHandler;
		public static PhotoImgsActivity.PhotoListener photoListener;
		private static boolean cachedFlag;
		private View overlayView;
		private final int lyricLineCount;
		private RelativeLayout topLayout;
		private RelativeLayout bottomLayout2;
		private ImageView closeIcon;
		private Runnable pendingRunnable;
		private String currentUserId;
		private ConfirmDialog honorDialog;
		private ConfirmDialog confirmDialog;
		private ConfirmDialog firstTimer;
		private TextView titleText;
		private TextView countText;
		private OperationMenu commentModel;
		private LinearLayout roomInfoLayout;
		private GiftAnimView bottomGiftView;

/**
 * Flies a frame image from the screen point "from" to the bottom-right corner of
 * challengeTimeView, on an overlay over the window. The frame comes from challengeTimeView for the
 * given code.
 */
private void flyGiftAnimation(final int[] from, int code) {
		final ImageView frameView = new ImageView(LiveMainActivity.this);
		frameView.setImageBitmap(challengeTimeView.getFrame(code));
		final ViewGroup overlayView = createDecorOverlay();
		overlayView.addView(frameView);
		final View targetView = placeViewAt(overlayView, frameView, from);
		int[] fromLoc = new int[2];
		challengeTimeView.getLocationInWindow(fromLoc);
		int[] to = new int[] {
		fromLoc[0] + challengeTimeView.getAnimationWidth(),
		fromLoc[1] + challengeTimeView.getAnimationHeight() };
		int dx = to[0] - from[0];
		int dy = to[1] - from[1];
		TranslateAnimation translate = new TranslateAnimation(
		TranslateAnimation.RELATIVE_TO_SELF, 0f,
		TranslateAnimation.ABSOLUTE, dx,
		TranslateAnimation.RELATIVE_TO_SELF, 0f,
		TranslateAnimation.ABSOLUTE, dy);
		AlphaAnimation alpha = new AlphaAnimation(1f, 0.3f);
		// Scales from 1.3x down to normal size, pivoting on the view's own bottom-right corner
		// (1.0f relative to self).
		ScaleAnimation scale = new ScaleAnimation(1.3f, 1.0f, 1.3f, 1.0f,
		Animation.RELATIVE_TO_SELF, 1.0f,
		Animation.RELATIVE_TO_SELF, 1.0f);
		// Duration grows with the straight-line distance, at 0.5 px per ms (2 ms per pixel). For
		// example, dx=300 and dy=400 give a distance of 500 and a duration of 1000 ms.
		double distance = Math.sqrt(Math.pow(Math.abs(dx), 2)
		+ Math.pow(Math.abs(dy), 2));
		double speed = 0.5;
		long duration = (long) (distance / speed);
		AnimationSet set = new AnimationSet(false);
		// Without fill-after, the view jumps back when the set ends, so onAnimationEnd hides it
		// rather than leaving it at the target.
		set.setFillAfter(false);
		set.addAnimation(translate);
		set.addAnimation(alpha);
		set.addAnimation(scale);
		set.setDuration(duration);
		targetView.startAnimation(set);
		set.setAnimationListener(new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		frameView.setVisibility(View.VISIBLE);
		}
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		private void hideOverlay() {
		frameView.setVisibility(View.GONE);
		challengeTimeView.reset();
		}
		@Override
		public void onAnimationEnd(Animation animation) {
		// The end callback can arrive after the activity is finishing or destroyed. Skip touching
		// its views then.
		if (!destroyed && !isFinishing()) {
		runOnUiThread(new Runnable() {
		public void run() {
		hideOverlay();
		}
		});
		}
		}
		});
		}

private void showImagePicker() {
		ActionMenu menu = new ActionMenu(this, this);
		ArrayList<MenuItem> items = new ArrayList<>();
		items.add(new MenuItem(111, "选择背景图"));
		items.add(new MenuItem(222, "拍照"));
		items.add(new MenuItem(333, "从相册选择"));
		menu.setItems(items);
		menu.show();
		}

/**
 * The player is re-enabled only when no mode is still active.
 */
private void releasePlayerTask() {
		if (gameHelper != null) {
		gameHelper.hide();
		gameHelper = null;
		}
		boolean enabled = !isAnyModeActive();
		setPlayerEnabled(enabled);
		}

// 108/109: collect result, 110/111: cancel-collect result, 112: network error
private void handleCollectionResult(Message msg) {
		MessageHelper.dismissProgress();
		switch (msg.what) {
		case 110:
		isCollected = false;
		MessageHelper.showSuccessToast(AppUtils
		.getStringRes(R.string.live_room_cancel_colection_room_suc));
		closeIcon.setBackgroundResource(R.drawable.collection);
		break;
		case 111:
		MessageHelper.showFailToast(AppUtils
		.getStringRes(R.string.live_room_opetate_fail));
		break;
		case 108:
		isCollected = true;
		MessageHelper.showSuccessToast(AppUtils
		.getStringRes(R.string.live_room_colection_room_suc));
		closeIcon.setBackgroundResource(R.drawable.has_collection);
		break;
		case 109:
		MessageHelper.showFailToast(AppUtils
		.getStringRes(R.string.live_room_opetate_fail));
		break;
		case 112:
		MessageHelper.showWarningToast(AppUtils
		.getStringRes(R.string.net_error));
		break;
		}
		}

/**
 * refreshBoard is posted to the UI thread, only for admins or when the room has a non-blank music
 * URL. Handler message 1 goes last, after the room is attached to LiveManager and filtered.
 */
private void applyLiveInfo() {
		isAdmin = roomInfo.admin;
		if (isAdmin || (roomInfo.musicUrl != null && roomInfo.musicUrl.trim().length() > 0)) {
		runOnUiThread(new Runnable() {
		public void run() {
		refreshBoard();
		}
		});
		}
		roomInfo.userId = currentUserId;
		anchorName = roomInfo.nickName;
		backgroundFrontUrl = roomInfo.bgFrontUrl;
		backgroundList = roomInfo.bgList;
		autoDelaySeconds = roomInfo.delaySeconds;
		LiveManager.getInstance().attachRoom(roomInfo);
		LiveManager.getInstance().setQueueMode(roomInfo.queueMode);
		LiveHouseFilter.filterLiveHouseItems(roomInfo);
		uiHandler.sendEmptyMessage(1);
		}

private void releaseLyricTask() {
		if (dialogPanel != null) dialogPanel.hide();
		dialogPanel = null;
		// 8 is View.GONE.
		lyricView.setVisibility(8);
		}

/**
 * delCount 0 collects the room and 1 cancels the collection. A result page with current page 0
 * counts as success. Any other delCount leaves what at -1000, so the handler only dismisses the
 * progress. Makes a blocking call, then posts the result to the UI thread.
 */
private void submitCollection(final String roomNum, final String userId, int delCount) {
		final Message msg = Message.obtain();
		msg.what = -1000;
		if (dialogHolder == null) {
		dialogHolder = new AttentionController();
		}
		try {
		PagingInfo page = dialogHolder.setCollectionRoom(roomNum, userId, delCount);
		if (delCount == 0) {
		if (page != null && page.getCurrentPage() == 0)
		msg.what = 108;
		else
		msg.what = 109;
		} else if (delCount == 1) {
		if (page != null && page.getCurrentPage() == 0)
		msg.what = 110;
		else
		msg.what = 111;
		}
		} catch (NetworkException e) {
		e.printStackTrace();
		msg.what = 112;
		}
		runOnUiThread(new Runnable() {
		public void run() {
		handleCollectionResult(msg);
		}
		});
		}

private void loadLiveInfo2() {
		Logger.kLog("AutoReconnect++++>>> LiveMainActivity loadLiveInfo()");
		if (chatManager != null) {
		if (LiveManager.getInstance().isChorusOn())
		chatManager.setMessage("正在尝试重连...");
		else
		chatManager.setMessage("正在连接...");
		}
		Class<?> clazz = (Class<?>) this.getIntent().getSerializableExtra("INTENT_ACTIVITY");
		LiveManager.getInstance().setLiveActivityClass(clazz);
		// Room type 3 is the only one that shows the challenge timer.
		if (roomInfo.roomType == 3) {
		challengeTimeView.setVisibility(View.VISIBLE);
		} else {
		challengeTimeView.setVisibility(View.GONE);
		}
		// The chat list is set up only when LiveManager has not enabled it yet.
		if (!LiveManager.getInstance().isMsgListEnabled) setupChatList();
		initPlayerSession();
		FeatureChecker.checkFeature(FeatureChecker.Feature.KLive, null);
		}

/**
 * One dialog is reused. The title is set once, while the buttons, message and listener are
 * replaced for types 1 and 2. Other types reshow the previous content. For type 2, button 1
 * retries entering and button 3 exits.
 */
private void showPromptDialog(int type, String content) {
		if (firstTimer == null) {
		firstTimer = new ConfirmDialog(this, null);
		firstTimer.setCancelable(false);
		firstTimer.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
		}
		switch (type) {
		case 1:
		firstTimer.setButtons(AppUtils.getStringRes(R.string.dia_ok_str),
		AppUtils.getStringRes(R.string.dia_cancel_str));
		firstTimer.setMessage(content);
		firstTimer.setListener(new DialogClickListener() {
		public void onClick(int value) {
		onLiveModeChanged(value);
		}
		});
		break;
		case 2:
		firstTimer.setButtons(AppUtils.getStringRes(R.string.dia_ok_str),
		AppUtils.getStringRes(R.string.dia_cancel_str));
		firstTimer.setMessage(content);
		firstTimer.setListener(new DialogClickListener() {
		public void onClick(int value) {
		switch (value) {
		case 1:
		fetchRoomAsync();
		break;
		case 3:
		exitRoom();
		break;
		}
		}
		});
		break;
		}
		// Never show a dialog on a destroyed activity's window.
		if (destroyed) return;
		firstTimer.show();
		}

private void handleNewMessage(GiftMessage message) {
		LiveManager.getInstance().sendMsgIfAllowed(message);
		// Switches to tab 1 so a sent message is visible.
		if (currentTab != 1) switchTab(1);
		resetChatInput();
		}

/**
 * Performs file and network I/O, so it runs on a worker thread (see loadCurrentLyric). Every
 * exception is caught and printed, so a failed lyric just shows nothing.
 */
private void processLyric(FriendInfo song) {
		try {
		String key = song.getLrcKey();
		String lyricText;
		String path = null;
		// While a mode is active, the lyric path depends on the lrc type. Type 3 loads the text
		// directly, type 2 encodes the key as a name, and other types encode it as a path.
		if (isAnyModeActive()) {
		if (song.getLrcType() == 3) {
		lyricText = TextLoader.getInstance().loadText(key);
		song.setLyricText(lyricText);
		} else if (song.getLrcType() == 2) {
		path = StorageUtil.PathEncoder.instance.encodeName(key);
		} else {
		path = StorageUtil.PathEncoder.instance.encodePath(key);
		}
		lyricText = decodeLyricText(key, path);
		if (lyricText != null) {
		parseAndShowLrc(song.getTimeMs(), lyricText, null);
		// The owner also broadcasts the lyric as UTF-8 bytes with the song's start time. A user id
		// that is not numeric throws here and is caught, so the lyric still shows locally.
		if (LiveManager.getInstance().isOwner()) {
		try {
		int userIdInt = song.getUserId() != null ? Integer.parseInt(song.getUserId()) : 0;
		LiveManager.getInstance().sendEncryptedLyric(lyricText.getBytes("UTF-8"), song.getTimeMs(), userIdInt);
		} catch (Exception e) {
		e.printStackTrace();
		}
		}
		}
		} else if (song.getLrcUrl() != null && song.getLrcUrl().trim().length() > 0) {
		return;
		} else {
		// The cache file is the key plus ".kr". A failed download clears that path so a partial
		// file is not read as cached later.
		path = DataCache.instance.getCacheFilePath(key + ".kr");
		if (DataCache.instance.isLrcCached(path)) {
		lyricText = decodeLyricText(key, path);
		parseAndShowLrc(song.getTimeMs(), lyricText, path);
		} else if (dialogHolder.downloadSongLrc(song, path)) {
		lyricText = decodeLyricText(key, path);
		parseAndShowLrc(song.getTimeMs(), lyricText, path);
		} else {
		DataCache.instance.clearDir(path, false);
		}
		}
		} catch (Exception e) {
		e.printStackTrace();
		}
		}

/**
 * flag 1 loads an animated SVGA file; any other value loads a static image into the same view.
 */
public static void loadSvgImage(String url, SVGAImageView imageView, int flag) {
		String filePath = DataCache.instance.getImagePathByUrl(url);
		if (flag == 1) {
		SvgaLoader.companion.loadSvga(url, filePath, imageView);
		} else {
		ImageLoader2.display.loadImage(imageView, url, filePath);
		}
		}

/**
 * Does nothing while in edit mode.
 */
private void closeEmojiPanel() {
		if (!isEditMode) {
		overlayView.setVisibility(View.GONE);
		emojiButton.setImageResource(R.drawable.emojikeyboard);
		if (isInputShowing()) {
		hideInput();
		}
		updateInputState(true);
		}
		}

/**
 * Lyric loading does I/O, so it runs off the UI thread. With no current song, nothing happens.
 */
private void loadCurrentLyric() {
		final FriendInfo song = LiveManager.getInstance().getCurrentSong();
		if (song == null) return;
		new Thread(new Runnable() {
		public void run() {
		processLyric(song);
		}
		}).start();
		}

public static void loadUserIcon(String url, ImageView imageView) {
		String filePath = DataCache.instance.getImagePathByUrl(url);
		ImageLoader2.display.loadImageWithPlaceholder(imageView, url, filePath,
		R.drawable.user_default_icon);
		}

/**
 * Prefers the song queue's local file for the URL and falls back to the generic image cache path.
 * A null or blank URL passes a null path.
 */
public static void loadRoomIcon(String url, ImageView imageView) {
		String filePath = null;
		if (url != null && url.trim().length() > 0) {
		filePath = LiveManager.getInstance().getSongQueue().getLocalPath(url);
		if (filePath == null || filePath.trim().length() <= 0) {
		filePath = DataCache.instance.getImagePathByUrl(url);
		}
		}
		ImageLoader2.display.loadImage(imageView, url, filePath);
		}

/**
 * The message is built only when the dialog is first created, so later calls keep the first song
 * name. durationSeconds / 60 is whole minutes, e.g. 330 becomes 5.
 */
private void showHonorTip(String songName) {
		if (honorDialog == null) {
		honorDialog = new ConfirmDialog(this, null);
		honorDialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
		honorDialog.setButtons(AppUtils.getStringRes(R.string.dia_i_know),
		AppUtils.getStringRes(R.string.dia_no_prompt_str));
		String msg = String.format(AppUtils.getStringRes(R.string.honor_exist_tip),
		songName, (roomInfo.durationSeconds / 60L));
		honorDialog.setMessage(msg);
		honorDialog.setListener(new DialogClickListener() {
		public void onClick(int value) {
		onHonorStateChanged(value);
		}
		});
		}
		if (destroyed) return;
		honorDialog.show();
		}

/**
 * Retries entering the room on a worker thread. Result code 0 becomes 15 with the value in arg1,
 * and 1/2/3 become 16/17/18. A null result or a DataException is treated like code 1 (16), and a
 * NetworkException sends 13. Any other code sends nothing.
 */
private void fetchRoomAsync() {
		showProgressDialog(2, AppUtils.getStringRes(R.string.loading));
		new Thread() {
		@Override
		public void run() {
		super.run();
		try {
		CheckResult result = dialogHolder.enterRoom(currentUserId, roomKey);
		// No message is posted once the activity is destroyed.
		if (destroyed) return;
		if (result != null) {
		Message msg = Message.obtain();
		switch (result.getCode()) {
		case 1:
		msg.what = 16;
		uiHandler.sendMessage(msg);
		break;
		case 2:
		msg.what = 17;
		uiHandler.sendMessage(msg);
		break;
		case 3:
		msg.what = 18;
		uiHandler.sendMessage(msg);
		break;
		case 0:
		msg.what = 15;
		msg.arg1 = result.getValue();
		uiHandler.sendMessage(msg);
		break;
		}
		} else {
		uiHandler.sendEmptyMessage(16);
		}
		} catch (NetworkException e) {
		e.printStackTrace();
		uiHandler.sendEmptyMessage(13);
		} catch (DataException e) {
		e.printStackTrace();
		uiHandler.sendEmptyMessage(16);
		}
		}
		}.start();
		}

/**
 * Blocking lookup. On any exception, what stays -1000 and obj is null, so handleHonorResult
 * changes nothing.
 */
private void fetchRoomInfo(final FriendInfo song) {
		final Message msg = Message.obtain();
		msg.what = -1000;
		if (dialogHolder == null) {
		dialogHolder = new AttentionController();
		}
		try {
		UserInfo user = dialogHolder.getRoomMemberInfo(song.getUserId(), roomKey);
		msg.what = 1;
		msg.obj = user;
		} catch (Exception e) {
		e.printStackTrace();
		msg.obj = null;
		}
		runOnUiThread(new Runnable() {
		public void run() {
		handleHonorResult(msg, song);
		}
		});
		}

private void handleHonorResult(Message msg, FriendInfo song) {
		if (destroyed || msg == null) return;
		// A successful call that returned no user resets the room state. Layout changes apply only
		// when the returned user matches the song's user.
		if (msg.what == 1 && msg.obj == null) {
		resetRoomState3();
		}
		UserInfo info = (UserInfo) msg.obj;
		if (info != null && song != null) {
		if (info.getUserId() != null && song.getUserId() != null
		&& info.getUserId().equals(song.getUserId())) {
		if (info.isOnSeat()) applyLayoutState();
		else resetLayoutState();
		}
		}
		}

/**
 * A second call is ignored while the dialog is showing. Only button 1 finishes the activity, and
 * the dialog cannot be dismissed otherwise.
 */
private void showExitDialog(String content) {
		if (confirmDialog != null && confirmDialog.isShowing()) return;
		if (confirmDialog == null) {
		confirmDialog = new ConfirmDialog(this, new DialogClickListener() {
		public void onClick(int value) {
		if (value == 1) {
		LiveMainActivity.this.finish();
		}
		}
		});
		confirmDialog.setCancelable(false);
		confirmDialog.setCancelOnTouchOutside(false);
		}
		confirmDialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
		confirmDialog.setMessage(content);
		confirmDialog.setButtons(AppUtils.getStringRes(R.string.dia_ok_str), null);
		if (destroyed) return;
		confirmDialog.show();
		}

private void initPlayerSession() {
		LiveManager.getInstance().enterLiveRoom2();
		LiveManager.getInstance().setSystemVolume(DeviceInfo.getVolumeRatio());
		}

private void hideTopBar() {
		Logger.kLog("hideTopBarDelayed  roomInfoLayout => GONE");
		roomInfoLayout.setVisibility(View.GONE);
		lyricView.setVisibility(View.GONE);
		}

/**
 * The message id is the user id plus a timestamp in seconds, so two sends within one second share
 * an id.
 */
private void sendChatMessage(String text, int bgId) {
		final GiftMessage message = new GiftMessage();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		message.setMsgId(currentUserId + format.format(new Date(System.currentTimeMillis())));
		message.setSendUserId(currentUserId);
		message.setSendUserName(roomInfo.nickName);
		message.setType(6);
		message.setUserId(currentUserId);
		message.setRevUserName(roomInfo.nickName);
		message.setMsgContent(roomInfo.nickName + ":");
		message.rMsgSize = bgId;
		message.extraText = text;
		message.isHidden = true;
		ArrayList<String> keyArrays = new ArrayList<>();
		keyArrays.add(roomInfo.nickName);
		message.setKeyArrays(keyArrays);
		ArrayList<String> colorArrays = new ArrayList<>();
		// The color string and the color int must stay in step: red for admins, blue for everyone
		// else.
		if (LiveManager.getInstance().isAdmin(currentUserId)) {
		colorArrays.add("255|0|0");
		} else {
		colorArrays.add("0|0|255");
		}
		message.setKeyColorStrings(colorArrays);
		ArrayList<Integer> colorArrays2 = new ArrayList<>();
		if (LiveManager.getInstance().isAdmin(currentUserId)) {
		colorArrays2.add(Color.RED);
		} else {
		colorArrays2.add(Color.BLUE);
		}
		message.setKeyColorArrays(colorArrays2);
		ArrayList<String> linkArrays = new ArrayList<>();
		linkArrays.add(currentUserId);
		message.setLinkKeyArrays(linkArrays);
		ArrayList<Integer> userlvArrays = new ArrayList<>();
		userlvArrays.add(roomInfo.level);
		message.setUserlvArrays(userlvArrays);
		message.clone();
		runOnUiThread(new Runnable() {
		public void run() {
		updateMsgAdapter(message);
		}
		});
		}

/**
 * Each key has at most one counter view. A repeated key reuses its view and swaps it to the end of
 * the list; a new key is appended. When a view hides, its message (if any) is forwarded as what 4
 * and the view is dropped from the list.
 */
private void addFloatingItem(Bitmap bitmap, String name, String key, int type) {
		GiftCountView item = null;
		for (int i = 0; i < floatItems.size(); i++) {
		GiftCountView existing = floatItems.get(i);
		if (existing.isForKey(key)) {
		item = existing;
		Collections.swap(floatItems, floatItems.size() - 1, i);
		break;
		}
		}
		if (item == null) {
		item = new GiftCountView(this, bannerPanelThree, bitmap, key, name);
		floatItems.add(item);
		item.setListener(new OnCountHiddenListener() {
		public void onHidden(GiftCountView view, Message msg) {
		if (msg != null) {
		msg.what = 4;
		uiHandler.sendMessage(msg);
		}
		floatItems.remove(view);
		relayoutFloatItems();
		}
		});
		}
		item.addCount(type);
		relayoutFloatItems();
		}

/**
 * Returns false when a prompt is shown instead of leaving. The active-mode prompt comes first,
 * then the honor tip while its preference is unset or true. Only then does the user leave, through
 * a confirmation for sub-admins or directly otherwise.
 */
private boolean checkLeaveRoom() {
		if (isAnyModeActive()) {
		showPromptDialog(1, AppUtils.getStringRes(R.string.leave_live));
		return false;
		}
		SongInfo songInfo = LiveManager.getInstance().findSongById(currentUserId);
		if (songInfo != null && Prefs.getBoolean("KURO_OK_IS_SHOW_HONOR_DURATION_TIP2", true)) {
		showHonorTip(songInfo.getSongName());
		return false;
		}
		if (LiveManager.getInstance().isSubAdmin()) {
		confirmExit(currentSong.getTimeMs(), currentUserId);
		} else {
		exitRoom();
		}
		return true;
		}

private void showSongControls(QueueSong song) {
		if (song == null) return;
		// Long.parseLong throws on a non-numeric currentUserId. Only the current user's own song
		// swaps the close icon for collectedView.
		if (currentUserId != null && song.userId == Long.parseLong(currentUserId)) {
		if (collectedView != null) collectedView.setVisibility(View.VISIBLE);
		if (closeIcon != null) closeIcon.setVisibility(View.GONE);
		}
		}

private void showOperationMenu(int mode) {
		if (commentModel == null) {
		commentModel = new OperationMenu(this, this);
		}
		commentModel.setMode(mode);
		commentModel.show();
		}

}
