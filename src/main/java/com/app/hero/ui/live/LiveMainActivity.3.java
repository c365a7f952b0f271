package com.app.hero.ui.live;

import app.chorus.download.AvatarPicker;
import app.chorus.download.UserSession;
import adapter.LiveRepository;
import adapter.ResourceTextHelper;
import app.live.adapter.SongEventListener;
import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import app.api.AccountApi;
import car.CarAnimView;
import chat.Flow;
import chat.MessageListener;
import com.app.hero.ui.R;
import com.app.hero.ui.chat.photos.PhotoImgsActivity;
import com.app.hero.ui.context.ActivityStack;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.RoomRoundProgressBar;
import com.app.hero.ui.live.view.SvgaIconListener;
import com.app.hero.ui.onlineplayer.OnlinePlayerLrcListView;
import com.app.hero.ui.onlineplayer.OnlinePlayerLrcView;
import com.app.hero.ui.onlineplayer.OnlinePlayerMulLrcView;
import com.app.hero.ui.onlineplayer.OnlinePlayerStaticLrcView;
import com.app.hero.ui.page.live.LiveActivity;
import com.app.hero.ui.player.LyricStyle;
import com.app.hero.ui.webview.LiveAgreementDialog;
import com.opensource.svgaplayer.SVGAImageView;
import config.PrivacyConfig;
import app.carshop.dialog.DialogCallback;
import app.carshop.dialog.RequestDialog;
import app.carshop.dialog.RequestListener;
import app.live.gift.GiftPopupAnimator;
import emoticon.EmotionData;
import emotion.EmotionFragment;
import emotion.EmotionFragmentFactory;
import gift.GiftInfo;
import input.InputListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;
import listener.ActionListener;
import app.listener.ClickListener;
import app.listener.TabListener;
import app.live.LiveManager;
import mic.MicListener;
import app.gift2.Badge;
import app.gift2.ChatBgItem;
import app.gift2.FriendInfo;
import app.gift2.GiftMessage;
import app.gift2.RoomInfo;
import app.gift2.SongMeta;
import app.login.ActivityNavigator;
import app.live.gift2.GiftPanelHost;
import player.PlayerListener;
import app.dialog.ConfirmDialog;
import popup.OptionDialog;
import popup.PopupListener;
import app.hero.push.PushMessageManager;
import app.reward.OnlineRewardPanel;
import room.RoomListener;
import app.util.AppUtils;
import app.util.Clock;
import app.util.DataCache;
import app.util.Logger;
import app.util.Prefs;
import app.util.StorageUtil;
import app.util.TextLayout;

/**
 * Live room screen. It draws lyrics, chat, gifts and car entry effects, and it is also the
 * listener for many room, player, dialog and input events.
 */
public class LiveMainActivity extends SwipeBackActivity implements GestureDetector.OnGestureListener, View.OnTouchListener,
        View.OnClickListener, Animation.AnimationListener, ViewPager.OnPageChangeListener, ActionListener, ClickListener,
        InputListener, GiftPanelHost, RequestListener, PopupListener, OptionDialog.Listener, DialogCallback,
        View.OnKeyListener, LiveMenu.Callback, TabListener, PhotoImgsActivity.PhotoListener, View.OnLongClickListener,
        MessageListener, Flow, ResourceTextHelper.Callback, LiveRepository.Callback, View.OnFocusChangeListener,
        RoomListener, SongEventListener, LinkMicrophoneHeadFragment.Listener, PlayerListener, SvgaIconListener,
        OnlineRewardPanel.PanelHost, MicListener {
    private static boolean cachedFlag;
    private static boolean atRoom;
    public static PhotoImgsActivity.PhotoListener photoListener;
    /**
     * Start time of the last accepted room entry, used to drop repeated taps.
     */
    private static long lastEnterTimeMillis;

    //static
    private OnlinePlayerLrcListView lrcListView;
    //mul
    private OnlinePlayerLrcListView lrcListViewSecond;
    /**
     * current song info
     */
    private FriendInfo currentSong;
    private EmotionFragment danmakuManager;
    private EmotionData emotionData;
    private SVGAImageView giftAnimationView;
    /**
     * Subtracted from the 42% screen share when sizing the lyric layouts.
     */
    private int lyricHeightOffset;
    private final int entryMode;
    private final int bindKeyType;
    private boolean isCollected;
    private ImageView closeIcon;
    private int pendingIndex;
    private int bottomMeasuredHeight;

    /**
     * enter room info
     */
    private String currentUserId;
    private String anchorName;
    public RoomInfo roomInfo;

    // gift panel
    private RequestDialog giftPanel;
    private ConfirmDialog confirmDialog;

    private RelativeLayout mulLyricLayout;
    private OnlinePlayerLrcView lrcView;
    private OnlinePlayerMulLrcView mulLrcView;
    private OnlinePlayerStaticLrcView staticLrcView;
    private RelativeLayout topLayout;
    private RelativeLayout contentLayout;
    private View emptyView;
    private LinkMicrophoneHeadFragment chorusAdapter;
    private String currentTag;
    private ArrayList<GiftMessage> chorusSongs;
    private ArrayList<SongMeta> seatList;
    private TextView titleText;
    private ImageView avatarView2;
    private TextView nameText;
    private ImageView backImage;
    private TextView countText4;
    private ImageView avatarView3;
    private RoomRoundProgressBar progressBar;
    public int currentTab;
    private View midDivider;
    private int baseWidth;
    private CarAnimView carAnimator;

    // active banner / animation
    private RelativeLayout animationContainer;
    private RelativeLayout bannerPanelTwo;
    private RelativeLayout micPanel;
    private final int lyricLineCount;
    private String backgroundFrontUrl;
    private ArrayList<ChatBgItem> backgroundList;
    private Dialog loadingDialog4;
    private long autoDelaySeconds;
    private boolean isLiveMessageAllowed;
    private int pendingState;
    private LiveAgreementDialog webDialog;
    private Handler uiHandler;

    /**
     * runnable
     */
    private Runnable pendingRunnable;

    private boolean isActivityVisible;

    /**
     * collection button state
     */
    private void updateCollectionIcon() {
        this.closeIcon.setVisibility(View.VISIBLE);
        // isCollected mirrors roomInfo.collected, and the icon is always made visible.
        if (roomInfo.collected) {
            this.closeIcon.setBackgroundResource(R.drawable.has_collection);
            this.isCollected = true;
        } else {
            this.closeIcon.setBackgroundResource(R.drawable.collection);
            this.isCollected = false;
        }
    }

    /**
     * Handle @-mentions: replace names with levels, notify the target, and add spaces around each name
     */
    private String decorateMentions(GiftMessage msg, ArrayList<Integer> levels, ArrayList<String> atNames, String formattedText, String firstAtName) {
        // 1. Replace segments in the mention list
        if (levels != null && levels.size() > 0 && atNames != null && atNames.size() > 0) {
            // levels and atNames are paired by index. A level of 0 or below, an index past the end
            // of atNames, or a null name adds no tag. replace() tags every occurrence of the name,
            // so "Bob hi Bob" with level 5 becomes "Bob《[5]》 hi Bob《[5]》".
            for (int i = 0; i < levels.size(); i++) {
                Integer lv = levels.get(i);
                if (lv.intValue() > 0 && i < atNames.size()) {
                    String atName = atNames.get(i);
                    if (atName != null) {
                        // replace name+level only once
                        if (!formattedText.contains(atName + "《[" + lv + "]》")) {
                            formattedText = formattedText.replace(atName, atName + "《[" + lv + "]》");
                        }
                        // Each qualifying name overwrites the passed-in value, so this ends up
                        // holding the last tagged name, and that is the name the notifications
                        // show.
                        firstAtName = atName;
                    }
                }
            }
        }

        // 2. @-me detection and notification
        if (anchorName == null && roomInfo != null && roomInfo.nickName != null) {
            anchorName = roomInfo.nickName;
        }

        // Type 0 messages never raise a notification.
        if (msg.getType() != 0 && formattedText != null) {
            // && binds tighter than ||, so this notifies when the text has the anchor name, atRoom
            // is false, and either the at-me text appears without the front variant, or the say-me
            // text appears.
            if (anchorName != null
                    && formattedText.contains(anchorName)
                    && !atRoom
                    && (formattedText.contains(AppUtils.getStringRes(R.string.live_at_me))
                    && !formattedText.contains(AppUtils.getStringRes(R.string.live_at_me_fornt))
                    || formattedText.contains(AppUtils.getStringRes(R.string.live_say_me)))) {

                // Type 4 notifies only when the current user is the receiver or the sender. All
                // other non-zero types notify unconditionally once the text matches.
                if (msg.getType() == 4) {
                    if (currentUserId != null
                            && (currentUserId.equals(msg.getUserId())
                            || currentUserId.equals(msg.getSendUserId()))) {
                        PushMessageManager.showSystemNotification(this,
                                String.format(AppUtils.getStringRes(R.string.live_notification_private_me), firstAtName),
                                AppUtils.getStringRes(R.string.live_room_message),
                                String.format(AppUtils.getStringRes(R.string.live_notification_private_me), firstAtName));
                    }
                } else {
                    PushMessageManager.showSystemNotification(this,
                            String.format(AppUtils.getStringRes(R.string.live_notification_at_me), firstAtName),
                            AppUtils.getStringRes(R.string.live_room_message),
                            String.format(AppUtils.getStringRes(R.string.live_notification_at_me), firstAtName));
                }
            }
        }

        // 3. Add spaces around all @-mentions in text
        if (atNames != null && atNames.size() > 0) {
            for (int i = 0; i < atNames.size(); i++) {
                String atName = atNames.get(i);
                if (atName != null && atName.trim().length() > 0) {
                    // The first name gets only a trailing space and later names get spaces on both
                    // sides. "Ann,Bob" becomes "Ann ,Bob" and then "Ann , Bob ".
                    if (i == 0) {
                        formattedText = formattedText.replace(atName, atName + " ");
                    } else {
                        formattedText = formattedText.replace(atName, " " + atName + " ");
                    }
                }
            }
        }
        return formattedText;
    }

    private void showPopupDialog(String title, String content, String okText, String cancelTextOrCloseOnTouch) {
        // One RequestDialog is reused, and its callbacks are set again on every show.
        if (giftPanel == null) {
            giftPanel = new RequestDialog();
        }
        giftPanel.setCallback(this);
        giftPanel.setRequestListener(this);
        giftPanel.show(title, content, okText, cancelTextOrCloseOnTouch, 0L);
        giftPanel.display();
    }

    private void addEmotionFragment() {
        if (emotionData == null) {
            emotionData = new EmotionData();
        }

        Bundle param = new Bundle();
        param.putInt("bind_to_keyType", 0);

        // init
        (this.danmakuManager = (EmotionFragment) EmotionFragmentFactory.instantiate(EmotionFragment.class, param))
                .init(this, this, emotionData);
        // add fragment
        androidx.fragment.app.FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_emotionview_main, this.danmakuManager);
        // The back stack entry lets Back close the emotion panel before leaving the room.
        transaction.addToBackStack(null);
        transaction.commit();

        this.registerEmotionListener();
    }

    /**
     * show the image of the given url from the local cache, downloading it first when missing
     */
    private void loadRoomImage(String url) {
        // Runs only while the screen is live, resumed and on top, and only for a non-blank url. On
        // a cache miss the file is downloaded to the same path and nothing is shown in this call.
        if (!destroyed && resumed && url != null && url.trim().length() > 0 && isActivityOnTop()) {
            StorageUtil storage = StorageUtil.INSTANCE;
            String fileName = storage.getFileName(url);
            String path = DataCache.INSTANCE.getImageDir() + "/" + fileName;
            Bitmap bitmap = LiveManager.getInstance().getCachedBitmap(path);
            if (bitmap == null) {
                storage.download(url, path);
            } else {
                sendPhotoBitmap(bitmap);
            }
        }
    }

    private void resetSongInfo() {
        this.backImage.setVisibility(View.GONE);
        this.avatarView2.setImageResource(R.drawable.user_default_icon);
        this.giftAnimationView.setImageDrawable(null);
        this.nameText.setText(R.string.live_room_no_song);
        this.countText4.setText(R.string.live_room_no_singer);
        this.avatarView3.setVisibility(View.GONE);
        this.setSongIconVisible(false);
        this.setSongInfoVisible(false, false);
    }

    private void showPendingDialog() {
        if (loadingDialog4 != null) {
            if (!loadingDialog4.isShowing()) {
                loadingDialog4.show();
            }
        }
    }

    private void initTabHeadFragment() {
        // The head fragment is added only on the first call. Later calls just show it again.
        if (emptyView == null) {
            emptyView = this.findViewById(R.id.fragment_tab_head_view);
            currentSong = LiveManager.getInstance().getCurrentSong();
            Logger.kLog("isLMAllowed     " + isLiveMessageAllowed);
            chorusAdapter = LinkMicrophoneHeadFragment.newInstance(currentSong, isLiveMessageAllowed);
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragment_tab_head, chorusAdapter);
            fragmentTransaction.commit();
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void onLiveModeChanged(int mode) {
        // The mic is usable only while no mode is active. Mode 1 also leaves the room.
        setMicEnabled(!isAnyModeActive());
        if (mode == 1) {
            this.exitRoom();
        }
    }

    /**
     * open a room
     *
     * @param activity context
     * @param roomId   room id
     */
    public static void enterLiveRoom(Activity activity, String roomId) {
        // Taps within 500 ms of the last accepted call are dropped. The timestamp is static, so
        // this spans all instances, and it moves only when a call gets through.
        if (System.currentTimeMillis() - lastEnterTimeMillis > 500L) {
            lastEnterTimeMillis = System.currentTimeMillis();
            String strUserId = UserSession.getInstance().getUserId();
            // A null, blank or "0" user id counts as not logged in, and the login screen opens for
            // result with request code 200.
            if (strUserId != null && strUserId.trim().length() != 0 && !strUserId.equals("0")) {
                // user not allowed to log in
                if (!UserSession.getInstance().isValidUser(strUserId)) {
                    new ActivityNavigator(activity).start(false);
                    return;
                }
                // A song player running in a different room needs a confirmation before switching.
                // The callback gets the chosen button. Objects.equals also covers a null room id.
                if (LiveManager.getInstance().hasSongPlayer() && !Objects.equals(roomId, LiveManager.getInstance().getRoomId())) {
                    ConfirmDialog confirmDialog = new ConfirmDialog(activity, which -> openLiveRoom(activity, roomId, which));
                    confirmDialog.setTitle(AppUtils.getStringRes(R.string.dia_warm_prompt));
                    confirmDialog.setMessage(AppUtils.getStringRes(R.string.live_room_center_check_tip));
                    confirmDialog.setButtons(AppUtils.getStringRes(R.string.dia_ok_str), AppUtils.getStringRes(R.string.dia_cancel_str));
                    confirmDialog.show();
                } else {
                    LiveActivity.Companion.start(activity, roomId);
                }
            } else {
                // not logged in
                ActivityNavigator navigator = new ActivityNavigator(activity);
                navigator.putExtra("start_activity_state", Boolean.TRUE);
                navigator.startForResult(false, 200);
            }
        }
    }

    /**
     * initialize lyric views
     */
    private void initLyricViews() {
        // lyric area height: a share of the screen height
        int lyricHeight = (int) (ScreenAdapter.screenHeight * 0.42F) - lyricHeightOffset;
        lrcView = (OnlinePlayerLrcView) this.findViewById(R.id.duLrcView);
        lrcView.setVisibility(View.GONE);
        // Single-line lyric height is one text line, padding above and below, and 10 extra pixels.
        lrcView.getLayoutParams().height = TextLayout.getTextLineHeight(LyricStyle.textSize) + LyricStyle.linePadding * 2 + 10;

        // multi-part lyric
        mulLyricLayout = (RelativeLayout) this.findViewById(R.id.mulLrcLayout);
        micPanel = (RelativeLayout) this.findViewById(R.id.mulLrc_shadow_layout);
        mulLrcView = (OnlinePlayerMulLrcView) this.findViewById(R.id.mymulLrcView);

        lrcListViewSecond = (OnlinePlayerLrcListView) this.findViewById(R.id.mul_lyric_lv);
        // The multi-part view scrolls this list. Both list views send their touches to this
        // activity.
        mulLrcView.listView = lrcListViewSecond;
        lrcListViewSecond.setOnTouchListener(this);

        mulLyricLayout.setVisibility(View.GONE);
        micPanel.setVisibility(View.GONE);
        mulLyricLayout.getLayoutParams().height = lyricHeight;

        // static lyric
        topLayout = (RelativeLayout) this.findViewById(R.id.staticLrcLayout);

        staticLrcView = (OnlinePlayerStaticLrcView) this.findViewById(R.id.staticLrcView);

        lrcListView = (OnlinePlayerLrcListView) this.findViewById(R.id.static_lyric_lv);
        staticLrcView.listView = lrcListView;
        lrcListView.setOnTouchListener(this);

        topLayout.getLayoutParams().height = lyricHeight;
        topLayout.setVisibility(View.GONE);
    }

    /**
     * Values 1 and 3 leave the room, and 3 also clears the honor tip flag first. Any other value
     * does nothing.
     */
    private void onHonorStateChanged(int stoped) {
        if (stoped != 1) {
            if (stoped == 3) {
                Prefs.putBoolean("KURO_OK_IS_SHOW_HONOR_DURATION_TIP2", false);
                this.exitRoom();
            }
        } else {
            this.exitRoom();
        }
    }

    private void openPhotoPicker() {
        // Only the first registered listener is kept in the static field. Later instances do not
        // replace it.
        if (photoListener == null)
            photoListener = this;
        Intent intent = new Intent(this, PhotoImgsActivity.class);
        intent.putExtra("inputType", 1);
        this.startActivity(intent);
    }

    /**
     * show lyric if song type has one
     */
    private void showLyricView() {
        FriendInfo songInfoItem = LiveManager.getInstance().getCurrentSong();
        if (songInfoItem != null && songInfoItem.getSong() != null) {
            int type = songInfoItem.getSongType();
            // Types 0, 1 and 6 show the single-line view. Types 2 and 5 show the multi-part layout
            // and type 3 shows the static one. The mic panel appears only while a mode is active.
            if (type == 0 || type == 1 || type == 6) {
                if (this.lrcView != null) {
                    this.lrcView.setVisibility(View.VISIBLE);
                }
            }

            if (type == 2 || type == 5) {
                if (this.mulLyricLayout != null) {
                    this.mulLyricLayout.setVisibility(View.VISIBLE);
                    if (this.isAnyModeActive()) {
                        this.micPanel.setVisibility(View.VISIBLE);
                    }
                }
            } else if (type == 3) {
                if (this.topLayout != null) {
                    this.topLayout.setVisibility(View.VISIBLE);
                    if (this.isAnyModeActive()) {
                        this.micPanel.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * forward a message to the UI handler
     *
     * @param msg  message
     * @param text text content
     */
    private void sendHandlerMessage(Message msg, String text) {
        // A null message is ignored. Otherwise it is re-tagged as what = 4 before reaching the
        // handler.
        if (msg != null) {
            msg.what = 4;
            this.uiHandler.sendMessage(msg);
        }
    }

    private void sendChatMessage(boolean northOrSouth, boolean topBigCar) {
        PrivacyConfig notificationSettings = AppUtils.loadNotificationSettings();
        // Notification mode 0 suppresses this chat message entirely. A null setting does not.
        if (notificationSettings != null && notificationSettings.getMode() == 0) {
            return;
        }
        GiftMessage mChatMessage = new GiftMessage();
        mChatMessage.setCarInfo(this.roomInfo.badge);
        // 0 shows the message and -1 hides it.
        mChatMessage.setMsgShowValue(northOrSouth ? 0 : -1);
        mChatMessage.setPlayTitleLevelAnim(topBigCar);
        mChatMessage.setType(13);
        mChatMessage.setMsgId("1");
        mChatMessage.setSendUserId(this.currentUserId);
        mChatMessage.setSendUserName(this.roomInfo.nickName);
        mChatMessage.setUserId(this.currentUserId);
        mChatMessage.setRevUserName(this.roomInfo.nickName);
        ArrayList<String> atList = new ArrayList<String>();
        atList.add(this.roomInfo.nickName);
        mChatMessage.setKeyArrays(atList);
        ArrayList<String> colorList = new ArrayList<String>();
        // Key colors line up with the key list by index. The first key is red for admins and blue
        // for others.
        if (LiveManager.getInstance().isAdmin(this.currentUserId)) {
            colorList.add("255|0|0");
        } else {
            colorList.add("0|0|255");
        }
        colorList.add("255|0|0");
        mChatMessage.setKeyColorStrings(colorList);
        ArrayList<String> nKeyList = new ArrayList<String>();
        nKeyList.add(this.currentUserId);
        // Link keys also line up by index. The first key links to the user and "-1" gives no link.
        nKeyList.add("-1");
        mChatMessage.setLinkKeyArrays(nKeyList);
        ArrayList<Integer> levelList = new ArrayList<Integer>();
        levelList.add(Integer.valueOf(this.roomInfo.userLevel));
        mChatMessage.setUserlvArrays(levelList);
        LiveManager.getInstance().sendMsgIfAllowed(mChatMessage);
    }

    private void openUrlForResult() {
        // The avatar result comes back with request code 3020.
        AvatarPicker.pick(this, DataCache.INSTANCE.getAvatarPath(), 3020);
    }

    /**
     * remember the measured height of the content layout
     */
    private void captureTopHeight() {
        // Zero means not yet captured. A layout that is not yet measured reports 0, so a later
        // call tries again. Once set, the value is never updated.
        if (this.pendingIndex == 0) {
            this.pendingIndex = this.contentLayout.getMeasuredHeight();
        }
    }

    private void showGiftAnimation(Bitmap bitmap, int count, int swing, boolean goEast, GiftMessage dmInfo, GiftInfo nGiftInfo) {
        if (bitmap != null && !destroyed) {
            new GiftPopupAnimator(this, animationContainer, bitmap, count, swing, goEast, this.canSpeakAtLevel(swing), dmInfo.getGiftId(), nGiftInfo)
                    .play(this::sendHandlerMessage);
        }
    }

    // car entry message
    private void sendCarMessage(Badge carInfo, boolean goNorth) {
        PrivacyConfig notificationSettings = AppUtils.loadNotificationSettings();
        // Neither a missing car nor notification mode 0 produces any message.
        if (carInfo == null || (notificationSettings != null && notificationSettings.getMode() == 0))
            return;
        GiftMessage mChatMessage = new GiftMessage();
        mChatMessage.setCarInfo(carInfo);
        mChatMessage.setMsgShowValue(goNorth ? 0 : -1);
        mChatMessage.setType(5);
        mChatMessage.setMsgId("1");
        mChatMessage.setSendUserId(this.currentUserId);
        mChatMessage.setSendUserName(this.roomInfo.nickName);
        mChatMessage.setUserId(this.currentUserId);
        mChatMessage.setRevUserName(this.roomInfo.nickName);
        if (this.roomInfo.carMessageTemplate != null && this.roomInfo.carMessageTemplate.trim().length() > 0) {
            // The template fills #name# and #car_name#. "#name# drives #car_name#" with Ann and
            // Rocket gives "Ann drives Rocket".
            mChatMessage.setMsgContent(this.roomInfo.carMessageTemplate.replace("#name#", this.roomInfo.nickName).replace("#car_name#", carInfo.getName()));
        } else {
            mChatMessage.setMsgContent(this.roomInfo.nickName + ":" + String.format(AppUtils.getStringRes(R.string.live_room_car_msg), carInfo.getName()));
        }
        ArrayList<String> atList = new ArrayList<String>();
        atList.add(this.roomInfo.nickName);
        atList.add(carInfo.getName());
        mChatMessage.setKeyArrays(atList);
        ArrayList<String> colorList = new ArrayList<String>();
        if (LiveManager.getInstance().isAdmin(this.currentUserId)) {
            colorList.add("255|0|0");
        } else {
            colorList.add("0|0|255");
        }
        colorList.add("255|0|0");
        mChatMessage.setKeyColorStrings(colorList);
        ArrayList<String> ncolorList = new ArrayList<String>();
        ncolorList.add(this.currentUserId);
        ncolorList.add("-1");
        mChatMessage.setLinkKeyArrays(ncolorList);
        ArrayList<Integer> levelList = new ArrayList<Integer>();
        levelList.add(Integer.valueOf(this.roomInfo.userLevel));
        mChatMessage.setUserlvArrays(levelList);
        mChatMessage.setCurrUserDrivingCarId(this.roomInfo.drivingCarId);
        LiveManager.getInstance().sendMsgIfAllowed(mChatMessage);
    }

    private void showCarAnimation(Badge carInfo) {
        if (carInfo == null || !this.isActivityOnTop()) return;
        // The car animator is created once and reused. Nothing plays unless this screen is on top.
        if (this.carAnimator == null) {
            this.carAnimator = new CarAnimView(this, this.animationContainer, this.bannerPanelTwo, 3, null);
        }
        this.carAnimator.show(carInfo.getCarId(), this.baseWidth, 0);
    }

    private void appendChatMessage(GiftMessage message) {
        if (message == null) return;
        int semicolonIndex = 0;
        message.setExtraLabel(Clock.currentTime());
        String content = message.getMsgContent();
        if (content != null && content.trim().length() > 0) {
            if (currentTag == null || currentTag.trim().length() <= 0)
                currentTag = AppUtils.getStringRes(R.string.live_room_private_chat_tip2_key);
            semicolonIndex = content.indexOf(currentTag);
            // strip the private chat tip prefix and keep only the chat content
            message.setMsgContent(semicolonIndex > 0 ? content.substring(semicolonIndex + currentTag.length(), content.length()) : content);
        }
        boolean isExist = false;
        if (seatList == null) {
            seatList = new ArrayList<>();
        }

        // "0" means no private chat is on top, and it matches no real user.
        String friendId = "0";
        Activity top = ActivityStack.getInstance().getTopActivity();
        if (top != null && top instanceof LivePrivateChatActivity) {//friend chat
            friendId = ((LivePrivateChatActivity) top).getRecUserId();
        }

        // The conversation partner is the sender when the current user is the receiver, and the
        // receiver otherwise. The seat list is keyed by this id.
        String userId = currentUserId.equals(message.getUserId()) ? message.getSendUserId() : message.getUserId();

        // Scans from the end and stops at the first match. Only incoming messages raise the unread
        // count. coverUrl keeps the latest text and lyricUrl keeps its time.
        for (int i = seatList.size() - 1; i >= 0; i--) {
            if (!seatList.get(i).getUserId().equals(userId)) {
                continue;
            }
            isExist = true;
            SongMeta item = seatList.get(i);
            if (currentUserId.equals(message.getUserId())) {//me
                item.setCount(seatList.get(i).getCount() + 1);
            }
            item.setCoverUrl(message.getMsgContent());
            item.setLyricUrl(Clock.currentTime());
            // An open private chat with this user resets the unread count to 0, even if the count
            // was just raised above.
            if (item.getUserId() != null && item.getUserId().equals(friendId)) {
                item.setCount(0);
            }
            // An entry already at index 0 is not moved. Any other match is moved to the front, so
            // the list stays ordered by most recent activity.
            if (i == 0) break;
            seatList.remove(i);
            seatList.add(0, item);
            break;
        }

        if (!isExist) {
            // If toChatUser gives null, the message still goes into the history but no seat entry
            // is created.
            SongMeta item = LiveManager.getInstance().toChatUser(message);
            if (item != null) {
                if (currentUserId.equals(message.getUserId())) {
                    item.setCount(item.getCount() + 1);
                }
                item.setCoverUrl(message.getMsgContent());
                item.setLyricUrl(Clock.currentTime());
                if (item.getUserId() != null && item.getUserId().equals(friendId)) {
                    item.setCount(0);
                }
                seatList.add(0, item);
            }
        }

        if (chorusSongs == null) chorusSongs = new ArrayList<>();
        chorusSongs.add(message);
        // History is capped at 200 entries. The 201st add drops the oldest one.
        if (chorusSongs.size() > 200) {
            chorusSongs.remove(0);
        }
        // The divider marks new messages on every tab except tab 2.
        if (currentTab != 2) {
            if (midDivider != null) {
                midDivider.setVisibility(View.VISIBLE);
            }
        }
    }

    private void captureBottomHeight() {
        // Same rule as captureTopHeight: the first non-zero measured height is kept for good.
        if (this.bottomMeasuredHeight == 0) {
            this.bottomMeasuredHeight = this.contentLayout.getMeasuredHeight();
        }
    }

    private void closeWebViewPanel(boolean localBtn) {
        // Releases the web panel first, then records acceptance, then applies the room info.
        if (this.webDialog != null)
            this.webDialog.release();
        // accept the live agreement
        new AccountApi().acceptLiveAgreement(this.roomInfo.agreementId);
        this.applyLiveInfo();
    }

    private void sendSystemMessage(String id, String _mUrl, int sizeInMb) {
        GiftMessage mChatMessage = new GiftMessage();
        long curtime = System.currentTimeMillis();
        // The id is the user id plus the time to the second, so two messages sent within one
        // second share an id.
        mChatMessage.setMsgId(this.currentUserId + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(curtime)));
        mChatMessage.setSendUserId(this.currentUserId);
        mChatMessage.setSendUserName(this.roomInfo.nickName);
        mChatMessage.setType(6);

        mChatMessage.setUserId(this.currentUserId);
        mChatMessage.setRevUserName(this.roomInfo.nickName);
        mChatMessage.setMsgContent(this.roomInfo.nickName + ":");
        mChatMessage.rMsgSize = sizeInMb;
        mChatMessage.rMsgUrl = _mUrl;
        mChatMessage.rMsgText = id;
        mChatMessage.isHidden = true;

        ArrayList<String> keyList = new ArrayList<String>();
        keyList.add(this.roomInfo.nickName);
        mChatMessage.setKeyArrays(keyList);

        ArrayList<String> colorList = new ArrayList<String>();
        if (LiveManager.getInstance().isAdmin(this.currentUserId)) {
            colorList.add("255|0|0");
        } else {
            colorList.add("0|0|255");
        }
        mChatMessage.setKeyColorStrings(colorList);
        ArrayList<String> levelList = new ArrayList<String>();
        levelList.add(this.currentUserId);
        mChatMessage.setLinkKeyArrays(levelList);
        ArrayList<Integer> levelList2 = new ArrayList<Integer>();
        levelList2.add(Integer.valueOf(this.roomInfo.userLevel));
        mChatMessage.setUserlvArrays(levelList2);
        LiveManager.getInstance().sendMsgIfAllowed(mChatMessage);

        // switch to the chat tab
        if (this.currentTab != 1) {
            this.switchTab(1);
        }
    }

    private void openBackgroundChooser () {
        Intent intent = new Intent(this, ChooseBackgroundImageActivity.class);
        intent.putExtra("backgroundType", 0);
        intent.putExtra("backgroundFrontUrl", this.backgroundFrontUrl);
        intent.putExtra("backgroundList", this.backgroundList);

        // The chooser result comes back with request code 111.
        this.startActivityForResult(intent, 111);
    }
}
