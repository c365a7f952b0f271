package com.app.hero.ui.live;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import adapter.ChatAdapter2;
import adapter.ChatAdapter3;
import adapter.ChatAdapter5;
import adapter.GuestAdapter;
import adapter.SeatAdapter;
import app.live.adapter.SongEventListener;
import app.api.EventBus;
import app.api.RoomApi;
import app.bgmusic.GalnoTecManager;
import chat.ChatListener;
import chat.Flow;
import chat.GiftManager;
import com.app.hero.ui.chat.photos.PhotoImgsActivity;
import com.app.hero.ui.context.ActivityStack;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.BaseRecyclerView;
import com.app.hero.ui.live.adapter.QuickMessageContentLayoutManager;
import com.app.hero.ui.live.kt.KtvUserInfoQueue;
import com.app.hero.ui.live.kt.UserInfoTask;
import com.app.hero.ui.live.view.SvgaIconListener;
import com.app.hero.ui.onlineplayer.OnlinePlayerLrcView;
import com.opensource.svgaplayer.SVGAImageView;
import comment.CommentModel;
import comment.RefreshListener;
import app.dialog.ConfirmDialog;
import app.dialog.ItemSelectListener;
import app.dialog.LoadingDialog;
import app.chorus.download.ShareManager;
import app.chorus.download.UpdateManager;
import emotion.EmotionCallback;
import emotion.EmotionManager;
import error.ErrorChecker;
import app.gift.burst.GiftBurstPlayer;
import app.live.gift.GiftCountView;
import app.live.gift2.GiftPanelHost;
import app.ui.gift.GiftAnimView;
import app.ui.gift.GiftListener;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import ktv.UserPanel;
import app.listener.ClickListener;
import app.listener.RoomEventListener;
import app.listener.TabListener;
import app.live.LiveManager;
import livedialog.BadgeDialog;
import app.carshop.dialog.DialogCallback;
import app.carshop.dialog.GalnoTecSettingsView;
import app.carshop.dialog.RequestListener;
import app.carshop.dialog.UserMenuDialog;
import livegift.LiveGiftListener;
import app.data.LrcParser;
import app.gift2.Badge;
import app.gift2.FriendInfo;
import app.gift2.GiftMessage;
import app.gift2.RoomInfo;
import app.gift2.SongInfo;
import app.gift2.SongMeta;
import app.gift2.TagInfo;
import app.gift2.UserInfo;
import net.NetworkUtil;
import panel.SidePanel;
import report.ErrorReporter;
import scoreboard.ScoreboardDialog;
import app.speedtest.SpeedTestListener;
import stats.NetworkStats;
import app.util.AppUtils;
import app.util.DataCache;
import app.util.DrawableCache;
import app.util.Logger;
import app.util.StorageUtil;

public class LiveMainActivity extends SwipeBackActivity implements
        GestureDetector.OnGestureListener, View.OnTouchListener, View.OnClickListener, Animation.AnimationListener,
        ViewPager.OnPageChangeListener, RoomEventListener, ClickListener, GiftListener, RefreshListener, RequestListener,
        ItemSelectListener, LoadingDialog.LoadingCallback, DialogCallback, View.OnKeyListener, AttentionManager.AttentionListener,
        TabListener, PhotoImgsActivity.PhotoListener, View.OnLongClickListener, ChatListener, Flow, SeatAdapter.SeatListener,
        GuestAdapter.GuestListener, View.OnFocusChangeListener, SpeedTestListener, SongEventListener,
        LinkMicrophoneHelper.LinkMicrophoneListener, LiveGiftListener, SvgaIconListener, SidePanel.PanelHost, GiftPanelHost {

    private static boolean cachedFlag;
    public static PhotoImgsActivity.PhotoListener photoListener;
    private FrameLayout ktvScoreboardLayout;
    private EmotionManager emotionListenerUtil;
    private SVGAImageView giftAnimationView;
    private boolean hasLoadedRoom = false;
    private final String roomLabel;
    private final int maxCount;
    private final int maxSize;
    private int backAction;
    private int pendingAction;
    private TextView cancelMicText;
    private View micOnView;
    private ImageView micOffIcon;
    private View micHintView;
    private String currentUserId;
    private String roomKey;
    private RoomApi roomApi;
    public RoomInfo roomInfo;
    private GestureDetector gestureDetector;
    private UserMenuDialog seatPanel;
    private LoadingDialog loadingDialog;
    private ConfirmDialog confirmDialog;
    private CommentModel commentModel;
    private GiftAnimView bottomGiftView;
    private boolean bottomGiftShowing;
    private boolean isLoadingMore;
    private OnlinePlayerLrcView lrcView;
    private LrcParser lrcParser;
    private String lastSongTitle;
    private BaseRecyclerView chatListView;
    public ChatAdapter3 chatAdapterType3;
    private ChatAdapter5 chatAdapterType5;
    private ChatAdapter2 chatAdapterType2;
    private ArrayList<GiftMessage> chatMessages;
    private ArrayList<SongMeta> seatList;
    private FrameLayout bottomGiftContainer;
    private RelativeLayout centerContainer;
    private LiveChallengeTimeView challengeTimeView;
    private ImageView coverView;
    private TextView nameText;
    private ImageView flagIcon;
    private TextView countText;
    private ImageView avatarView;
    private boolean isMicRequested;
    public int currentTab;
    private TextView tipText;
    private BadgeDialog badgeDialog;
    private boolean flinging;
    private ShareManager shareManager;
    private Map<Integer, ArrayList<TagInfo>> quickMessageMap;
    private List<TagInfo> quickMessageList2;
    private RecyclerView guestRecycler;
    private RecyclerView quickMessageList;
    private SeatAdapter seatAdapter;
    private GuestAdapter guestAdapter;
    private TagInfo currentTag;
    private GiftManager giftManager;
    private Dialog voiceChatDialog;
    private View voiceChatView;
    private LinearLayout voiceChatLayout;
    private LinearLayout voiceLayout;
    private RelativeLayout voice_2;
    private RelativeLayout voice_3;
    private RelativeLayout voice_4;
    private RelativeLayout voice_5;
    private RelativeLayout voice_6;
    private ArrayList<String> pendingMessages;
    private boolean isEditMode;
    private ArrayList<GiftCountView> floatItems;
    private UserPanel userPanel;
    private TextView lyricView;
    private boolean chatPaused;
    private EmotionCallback emotionCallback;
    private Handler uiHandler;
    private Runnable pendingRunnable;
    private ScoreboardDialog scoreboardDialog;
    private GalnoTecSettingsView galnoTecSettingsView;

    private void showUserPopup(String source, UserInfo user) {
        // Users without an id are ignored.
        if (user != null && user.getUserId() != null) {
            showPopupDialog(user.getNickname(), user.getUserId(), user.getAvatarUrl(), source);
        }
    }

    private void handleVoiceResult(UserInfo user, boolean hasError) {
        if (hasError) {
            // On error only a prompt is shown; user is not read, so it may be null on this path.
            showPrompt(ErrorReporter.instance.reportWithPhoneState());
        } else {
            // When the private chat cannot be opened, the panel is still dismissed but the tab
            // stays the same.
            if (!openPrivateChat(user.getUserId(), user.getNickname(), user.getAvatarUrl(), user.getRole(), user.getRemark())) {
                UserMenuDialog panel = seatPanel;
                if (panel != null) {
                    panel.dismiss();
                }
                return;
            }
            UserMenuDialog panel = seatPanel;
            if (panel != null) {
                panel.dismiss();
            }
            // Tab 2 is shown only after the private chat has been opened.
            switchTab(2);
        }
    }

    private void initVoiceChatDialog() {

        voiceChatDialog = new Dialog(this, com.app.hero.ui.R.style.PlayerDialogStyle);
        // Inflated with a null root, so the root's layout_ attributes from XML are not applied
        // until setContentView.
        voiceChatView = LayoutInflater.from(this).inflate(com.app.hero.ui.R.layout.dialog_voice_chat, null);
        voiceChatLayout = (LinearLayout) voiceChatView.findViewById(com.app.hero.ui.R.id.voice_chat_linear);

        voiceLayout = (LinearLayout) voiceChatView.findViewById(com.app.hero.ui.R.id.voice_linear);
        voice_2 = (RelativeLayout) voiceChatView.findViewById(com.app.hero.ui.R.id.voice_2);
        voice_3 = (RelativeLayout) voiceChatView.findViewById(com.app.hero.ui.R.id.voice_3);
        voice_4 = (RelativeLayout) voiceChatView.findViewById(com.app.hero.ui.R.id.voice_4);
        voice_5 = (RelativeLayout) voiceChatView.findViewById(com.app.hero.ui.R.id.voice_5);
        voice_6 = (RelativeLayout) voiceChatView.findViewById(com.app.hero.ui.R.id.voice_6);

        voiceChatDialog.setContentView(voiceChatView);

    }

    private void registerEmotionListener() {
        Logger.kLog("emotionListenerUtil " + this.emotionListenerUtil);
        EmotionManager emotionListenerUtil = this.emotionListenerUtil;
        // A missing manager makes this a no-op.
        if (emotionListenerUtil != null) {
            emotionListenerUtil.register(emotionCallback);
        }
    }

    private void updateSingGuide(int guideType, int singMode, String songId) {

        // The guide stays hidden unless the room is not live and lead singing is enabled after
        // startSing.
        boolean hideGuide = Boolean.TRUE;
        if (!LiveManager.getInstance().isLive()) {
            GalnoTecManager.LeadSongHelper instance = GalnoTecManager.helper;
            instance.getManager().startSing(guideType, singMode, songId);
            if (instance.getManager().isGalnoTecEnable()) {

                hideGuide = Boolean.FALSE;
                lyricView.setVisibility(View.VISIBLE);
                // The click handler captures this songId; a later call replaces it.
                lyricView.setOnClickListener(view -> showSingSettings(songId, view));
            }
        }
        if (hideGuide) {
            lyricView.setVisibility(View.GONE);
        }
    }

    private void onLinkMicRequest(UserInfoTask task) {
        UserInfo user = task.getUserInfo();
        SongInfo songInfo = LiveManager.getInstance().getSongInfo();
        // The request is shown as a system message and goes through updateMsgAdapter, so its type
        // rules and the scroll apply.
        updateMsgAdapter(LiveManager.getInstance().buildSystemMessage(user, songInfo,
                com.app.hero.ui.R.string.live_room_link_microphone_request_msg_for_pub));
    }

    public static void releaseLiveResources() {

        // Resets the static state so the next room starts without cached data.
        cachedFlag = false;
        LiveManager.getInstance().getChatList().clear();
        LiveManager.getInstance().release2();
        GiftBurstPlayer.instance.release();
        DataCache dataCache = DataCache.instance;
        dataCache.deleteFile(StorageUtil.provider.getPath());
        NetworkStats.getInstance().clear();
        DrawableCache.getInstance().release();

        // Playback is stopped on a separate thread, so this method and the steps after it do not
        // wait for it.
        new Thread(() -> stopPlayback()).start();

        dataCache.clearTempList();

        EventBus.getInstance().post("LIVEKTVUPDATEUSERINFONOCATION");
    }

    private void updateChallengeTime() {
        View timeView = this.challengeTimeView;
        // The timer is only updated while its view is visible.
        if (timeView != null && timeView.getVisibility() == View.VISIBLE) {
            int remaining = computeRemainingTime();
            this.challengeTimeView.setTime(remaining);
            this.challengeTimeView.postInvalidate();
            // The isInChallenge check means finishChallenge is only requested while a challenge is
            // running, not on every tick once the time is at or below zero.
            if (remaining <= 0 && LiveManager.getInstance().isInChallenge()) {
                LiveManager.getInstance().finishChallenge();
            }
        }
    }

    private void stopFloatItem(String key) {
        if (key == null) {
            return;
        }
        for (int i = 0; i < floatItems.size(); i++) {
            GiftCountView item = floatItems.get(i);
            if (item.matches(key)) {
                item.stop();
                // Only the first matching item is stopped.
                break;
            }
        }
    }

    private boolean isTopActivity() {
        // A finishing activity is never treated as the top one.
        if (isFinishing()) {
            return false;
        }
        // The check uses the exact class, so a subclass on top does not count as this activity.
        return ActivityStack.getInstance().getTopActivity().getClass().equals(LiveMainActivity.class);
    }

    private void updateMsgAdapterType5(UserInfoTask info) {

        // The type 5 adapter is only rebound while tab 5 is shown.
        if (this.chatAdapterType5 != null && this.currentTab == 5) {
            this.chatAdapterType5.bindUser(info.getUserInfo());
        }

    }

    private void scrollChatToBottom() {

        // Nothing is scrolled or trimmed while the activity is not resumed.
        if (!resumed) {
            return;
        }

        StringBuilder append = new StringBuilder().append("-------> setListViewChatSelection isFlingListView:").append(this.flinging).append(",size:");

        Logger.kLog(append.append(this.chatMessages == null ? "null" : (Object) Integer.valueOf(this.chatMessages.size())).toString());
        if (this.currentTab == 1 && !this.chatPaused && !this.flinging) {
            // Only lists with more than three items are moved; the target is the last index,
            // itemCount - 1.
            if (this.chatListView.getAdapter() != null && this.chatListView.getAdapter().getItemCount() > 3) {
                RecyclerView view = this.chatListView;
                view.s1(view.getAdapter().getItemCount() - 1);
            }
            Logger.kLog("-------> setListViewChatSelection checkPublicChatListSize");
            // Trimming happens only on the public tab, and only when the user is not flinging and
            // chat is not paused.
            trimPublicChatList();
        }
    }

    private boolean isKeyboardShown() {

        int screenHeight = getWindow().getDecorView().getHeight();
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // The keyboard counts as shown when the visible frame ends above two thirds of the decor
        // height. With a 1920 px decor the threshold is 1920 * 2 / 3 = 1280, so a visible bottom
        // of 1200 means shown. Multiplying before dividing keeps the integer result exact.
        return screenHeight * 2 / 3 > rect.bottom;
    }

    private void showShareMenu() {
        // The share manager is created on first use and reused after that.
        if (shareManager == null) {
            this.shareManager = new ShareManager(this);
        }
        shareManager.shareLiveAndShowMenu(roomInfo);
    }

    private void trimPublicChatList() {

        // Keep the public chat at most 200 entries; the first entry is never removed
        if (this.chatMessages != null) {
            // Each pass removes the entry right after the first one, so a list of 203 drops
            // indices 1 three times and ends at 200 with index 0 unchanged.
            while (this.chatMessages.size() > 200) {
                this.chatMessages.remove(1);
            }
        }
        StringBuilder append = new StringBuilder().append("-------> checkPublicChatListSize isFlingListView:").append(this.flinging).append(",size:");
        Logger.kLog(append.append(this.chatMessages == null ? "null" : (Object) Integer.valueOf(this.chatMessages.size())).toString());

    }

    private void updateMsgAdapterType3(UserInfoTask info){

        // The type 3 adapter is only rebound while tab 3 is shown.
        if (this.chatAdapterType3 != null && this.currentTab == 3) {
            this.chatAdapterType3.bindUser(info.getUserInfo());
        }

    }

    private void updateHostInfo() {
        FriendInfo host = LiveManager.getInstance().getCurrentHost();
        if (host != null) {
            // Every host update clears the pending mic request, whether or not the user is on the
            // mic.
            isMicRequested = false;
            if (isOnMic()) {
                if (cancelMicText != null) {
                    if (LiveManager.getInstance().isInLinkMode()) {
                        cancelMicText.setText(com.app.hero.ui.R.string.live_room_link_microphone_cancel_mic);
                    } else {
                        cancelMicText.setText(com.app.hero.ui.R.string.live_room_cancel_mic);
                    }
                    cancelMicText.setVisibility(View.VISIBLE);
                }
                // The mic-off icon is shown only when both isMicOpen and isMicEnabled are false;
                // either one being true shows the mic-on view.
                if (!LiveManager.getInstance().isMicOpen() && !isMicEnabled()) {
                    ImageView view = micOffIcon;
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    View view1 = micOnView;
                    if (view1 != null) {
                        view1.setVisibility(View.GONE);
                    }
                } else {
                    View view = micOnView;
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    ImageView view1 = micOffIcon;
                    if (view1 != null) {
                        view1.setVisibility(View.GONE);
                    }
                }
                View view = micHintView;
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
                if (LiveManager.getInstance().isInChallenge()) {
                    showSingControls(false, false);
                } else {
                    hideSingControls();
                }
            } else {
                TextView view = cancelMicText;
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
                ImageView view1 = micOffIcon;
                if (view1 != null) {
                    view1.setVisibility(View.VISIBLE);
                }
                View view2 = micOnView;
                if (view2 != null) {
                    view2.setVisibility(View.GONE);
                }
                View view3 = micHintView;
                // The hint appears only while the room has not been loaded.
                if (view3 != null && !hasLoadedRoom) {
                    view3.setVisibility(View.VISIBLE);
                }
                hideSingControls();
            }
            // Status 0 hides the status; any other value shows it.
            if (host.getStatus() == 0) {
                setStatusVisible(false);
            } else {
                setStatusVisible(true);
            }
            SongInfo songInfo = host.songInfo;
            if (songInfo != null && songInfo.isActive()) {
                flagIcon.setVisibility(View.VISIBLE);
            } else {
                flagIcon.setVisibility(View.GONE);
            }
            nameText.setText(host.getNickname());
            countText.setText(AppUtils.formatNumber(host.getFansCount()));
            bindRoomVisuals(0, avatarView, coverView, giftAnimationView, host);
        }
    }

    private void updatePlayerInfo(UserInfoTask task) {

        if (this.seatList != null) {
            UserInfo user = task.getUserInfo();
            for (int i1 = 0; i1 < this.seatList.size(); i1++) {
                SongMeta meta = this.seatList.get(i1);
                // Only the first seat that belongs to this user is touched; the method returns
                // after it in every case.
                if (user.getUserId().equals(meta.getUserId())) {

                    // A seat whose artist is already set is left as it is, so only empty seats are
                    // filled from user info.
                    if (meta.getArtist() != null && meta.getArtist().length() > 0) {
                        return;
                    }

                    meta.setTitle(user.getAvatarUrl());
                    meta.setArtist(user.getNickname());
                    meta.setTag(user.getRemarkName());
                    meta.sortIndex = user.sortOrder;
                    meta.setStatus(user.getRole());
                    this.seatList.set(i1, meta);

                    if (chatAdapterType2 != null && currentTab == 2) {
                        // The adapter is only rebound while tab 2 is shown.
                        this.chatAdapterType2.bindUser(task.getUserInfo());
                    }

                    return;
                }
            }
        }
    }

    /**
     * Synchronized so two calls cannot create or attach the bottom gift view at the same time.
     */
    private synchronized void showGiftAnim(int giftId, int mode) {

        if (bottomGiftView == null) {

            bottomGiftView = new GiftAnimView(this);
            bottomGiftView.setListener(this);

        }

        if (bottomGiftContainer == null) {

            bottomGiftContainer = (FrameLayout) findViewById(com.app.hero.ui.R.id.baseRootLayout);

        }

        if (bottomGiftContainer != null) {

            // Removing first means the view is never added to a second parent, which addView would
            // reject with an exception, and it ends up as the last child, drawn above the others.
            // Removing a view that is not a child does nothing.
            bottomGiftContainer.removeView(bottomGiftView);
            bottomGiftContainer.addView(bottomGiftView);

        }

        // Mode 1 plays with style 1; every other mode uses style 3.
        if (mode == 1) {

            bottomGiftView.show(giftId, 1);

        } else {

            bottomGiftView.show(giftId, 3);

        }

        bottomGiftView.start();
        bottomGiftShowing = true;
    }

    private void leaveSessionIfActive() {
        // Only edit mode is left here; nothing happens otherwise.
        if (this.isEditMode) {
            showChatInput();
            setQueueVisible(false);
        }
    }

    private void showLoadingDialog(int action, String message) {
        // Remembers which action is waiting, and sets the back action while loading.
        pendingAction = action;
        backAction = 1;
        ProgressDialog dialog = this.loadingDialog;
        // A dialog that is already showing is reused and only its message changes. Otherwise a new
        // one is created and shown.
        if (dialog != null && dialog.isShowing()) {
            this.loadingDialog.setCancelable(true);
            this.loadingDialog.setMessageText(message);
        } else {
            this.loadingDialog = new LoadingDialog(this, this);
            this.loadingDialog.setCancelable(true);
            this.loadingDialog.setMessageText(message);
            this.loadingDialog.show();
        }
    }

    private void showQuickMessages(TagInfo tag) {
        // Does nothing unless the tag's group already has an entry in quickMessageMap.
        if (tag != null && quickMessageMap.get(tag.getGroupId()) != null) {
            currentTag = tag;
            SeatAdapter adapter = seatAdapter;
            // Adapters are created on first use; later calls update the selection and data and
            // notify the adapters.
            if (adapter == null) {
                seatAdapter = new SeatAdapter(this, quickMessageList2, this);
                seatAdapter.setSelected(tag.getId());
                quickMessageList.setAdapter(seatAdapter);
            } else {
                adapter.setSelected(tag.getId());
                seatAdapter.notifyDataSetChanged();
            }
            GuestAdapter contentAdapter = guestAdapter;
            if (contentAdapter == null) {
                guestAdapter = new GuestAdapter(this, tag.getId(), quickMessageMap.get(tag.getGroupId()), this);
                guestRecycler.setAdapter(guestAdapter);
            } else {
                contentAdapter.setData(tag.getId(), quickMessageMap.get(tag.getGroupId()));
                guestAdapter.notifyDataSetChanged();
                ((QuickMessageContentLayoutManager) guestRecycler.getLayoutManager()).resetScroll();
            }
        }
    }

    private void closeScoreboard() {
        ScoreboardDialog dialog = this.scoreboardDialog;
        if (dialog != null) {
            dialog.close();
            // Clearing the field means the next scoreboard creates a new dialog.
            this.scoreboardDialog = null;
        }

        if (ktvScoreboardLayout != null) {
            ktvScoreboardLayout.setVisibility(View.GONE);
        }

        Logger.log("scoreboard", "closeScoreboard()");
    }

    private void updateMsgAdapter(GiftMessage msg) {

        // Types 3 and 18 are dropped completely, without a refresh or a scroll.
        if (msg != null && msg.getType() != 3 && msg.getType() != 18) {
            // Type 10 never reaches handleIncomingMessage; it only refreshes the list while tab 5
            // is shown.
            if (msg.getType() == 10) {
                if (this.currentTab == 5) {
                    updateAdapter();
                }
            } else {
                handleIncomingMessage(msg);
                // On tab 1 every handled type refreshes the list. On tab 2 only type 4 does.
                if (msg.getType() == 4 && this.currentTab == 2) {
                    updateAdapter();
                } else if (this.currentTab == 1) {
                    updateAdapter();
                }
            }

            Logger.kLog("-------> updateMsgAdapter  setListViewChatSelection");

            // Runs for every message that was not dropped, whatever tab is shown;
            // scrollChatToBottom does its own tab check.
            scrollChatToBottom();
        }
    }

    private void startSubmitThread(String key, String value, int giftId) {
        new Thread(() -> submitCollection(key, value, giftId)).start();
    }

    private void updateHostFromUser(FriendInfo host, UserInfoTask task) {
        host.setAvatarUrl(task.getUserInfo().getAvatarUrl());
        host.setNickname(task.getUserInfo().getNickname());
        host.setLevel(task.getUserInfo().getLevel());
        host.setCharmLevel(task.getUserInfo().charmLevel);
        host.sortOrder = task.getUserInfo().sortOrder;
        host.setTitle(task.getUserInfo().getTitle());
        host.setRemark(task.getUserInfo().getRemark());
        // The reply list and header are refreshed only while tab 5 is shown.
        if (currentTab == 5) {
            refreshReplyList();
            refreshReplyHeader();
        }
        updateHostInfo();
        // Lyrics are loaded only when there is neither a parser nor a remembered song title.
        if (lrcParser == null && lastSongTitle == null) {
            loadLyrics();
        }
    }

    private void updateQuickMessages(ArrayList<TagInfo> list) {
        // The list is stored under the group id currently held by LiveManager, not under the tag's
        // group.
        quickMessageMap.put(LiveManager.getInstance().quickMessageGroupId, list);
        TagInfo tag = currentTag;
        // The panel is only rebuilt when a tag was already chosen.
        if (tag != null) {
            showQuickMessages(tag);
        }
    }

    private ViewGroup createOverlayLayout() {
        ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        LinearLayout layout = new LinearLayout(this);
        // -1 is MATCH_PARENT for both width and height.
        layout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        layout.setId(Integer.MAX_VALUE);
        layout.setBackgroundResource(android.R.color.transparent);
        // Added as the last child of the decor view, so it covers the existing content.
        decorView.addView(layout);
        return layout;
    }

    private void showSingSettings(String songId, View view) {
        // A new settings view is created on every call.
        galnoTecSettingsView = new GalnoTecSettingsView(
                (RelativeLayout) findViewById(com.app.hero.ui.R.id.live_guide_sing_settings_dialog_root), this);
        galnoTecSettingsView.show(songId);
    }

    private void updateUserPanel(UserInfoTask task) {
        // Only tasks whose keys include the current queue key update the panel.
        if (userPanel != null && task.getKeys().contains(KtvUserInfoQueue.current.getKey())) {
            userPanel.updateUser(task.getUserInfo());
        }
    }

    private void showBadgeDialog(Badge badge, String source, int count, String extra, int position) {
        if (badge != null && badge.getId() != null) {
            // One dialog instance is reused for every badge; roomInfo must be non-null here.
            if (badgeDialog == null) {
                badgeDialog = new BadgeDialog(this);
            }
            // Each call sets new data on the shared dialog before showing it.
            badgeDialog.setData(badge, roomInfo.roomId, source, this);
            badgeDialog.show();
        }
    }

    private void deletePendingFiles() {
        try {
            ArrayList<String> paths = this.pendingMessages;
            if (paths != null && paths.size() > 0) {
                for (int i1 = 0; i1 < this.pendingMessages.size(); i1++) {
                    String path = this.pendingMessages.get(i1);
                    DataCache.instance.deleteFile(path);
                }
            }
        } catch (Exception e) {
            // Failures are ignored; the list is cleared below in any case
        } finally {
            // The finally block clears and drops the list even when deletion stopped early. An
            // exception on one path skips the paths after it.
            ArrayList<String> paths = this.pendingMessages;
            if (paths != null) {
                paths.clear();
                this.pendingMessages = null;
            }
        }
    }

    private void loadData() {
        // Listeners are registered before the network check, so they stay set even when loading
        // stops early for lack of connection.
        LiveManager.getInstance().setRoomListener(this);
        LiveManager.getInstance().setSongListener(this);
        if (!NetworkUtil.isConnected()) {
            LiveManager.getInstance().onNetworkUnavailable();
            return;
        }
        if (LiveManager.getInstance().isAutoReconnect()) {
            Logger.kLog("AutoReconnect++++>>> loadData() AutoReconnect");
            showLoadingDialog(1, "\u6b63\u5728\u5c1d\u8bd5\u91cd\u8fde...");
        } else {
            Logger.kLog("AutoReconnect++++>>> loadData()");
            showLoadingDialog(1, AppUtils.getString(com.app.hero.ui.R.string.loading));
        }
        new Thread() {
            private void onUpdateChoice(int which) {
                // Only choice 1 starts the update; any other choice just closes the dialog.
                if (which == 1) {
                    LiveMainActivity.this.showProgressDialog(null, "\u6b63\u5728\u66f4\u65b0\uff0c\u8bf7\u7a0d\u5019...");
                    UpdateManager.getInstance().startUpdate();
                }
            }

            private void showUpdateDialog() {
                ConfirmDialog dialog = new ConfirmDialog(LiveMainActivity.this, which -> onUpdateChoice(which));
                dialog.setButtons("\u7acb\u5373\u66f4\u65b0", "\u5173\u95ed");
                dialog.setDialogTitle("\u6e29\u99a8\u63d0\u793a");
                dialog.setContent(LiveMainActivity.this.roomInfo.updateMessage);
                dialog.showDialog();
            }

            @Override
            public void run() {
                super.run();
                try {
                    byte[] data = LiveMainActivity.this.roomApi.fetchRoomData(LiveMainActivity.this.roomKey,
                            LiveMainActivity.this.currentUserId, 0);
                    // The response bytes are decoded as UTF-8 before parsing.
                    String json = new String(data, StandardCharsets.UTF_8);
                    LiveMainActivity activity = LiveMainActivity.this;
                    // roomInfo is assigned before the destroyed check, so a destroyed activity
                    // still holds the parsed result; returning here also skips the error message
                    // and the update dialog.
                    activity.roomInfo = activity.roomApi.parseRoomInfo(json);
                    if (activity.destroyed) {
                        return;
                    }
                    RoomInfo info = activity.roomInfo;
                    if (info != null && info.success) {
                        if (info.needsConfirm) {
                            // A room that needs confirmation is passed to the UI thread as message
                            // 9 instead of being loaded here.
                            activity.uiHandler.sendEmptyMessage(9);
                        } else {
                            // onRoomLoaded is called directly on this worker thread, not through
                            // uiHandler.
                            activity.onRoomLoaded();
                        }
                    } else {
                        Message message = Message.obtain();
                        message.what = 2;
                        RoomInfo current = activity.roomInfo;
                        if (current != null) {
                            // When parsing returned null, message 2 is sent with a null obj, so
                            // the handler must accept a missing error text.
                            message.obj = current.errorMessage;
                        }
                        activity.uiHandler.sendMessage(message);
                    }
                    RoomInfo loaded = LiveMainActivity.this.roomInfo;
                    if (loaded != null) {
                        String updateMessage = loaded.updateMessage;
                        // The update dialog is offered whenever an update message is present,
                        // whether the room load succeeded or failed.
                        if (updateMessage != null && !updateMessage.isEmpty()) {
                            LiveMainActivity.this.runOnUiThread(() -> showUpdateDialog());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String message = e.getMessage();
                    // Errors that ErrorChecker handles go to the same message 2 path as a failed
                    // load, but with no text; only the other errors show the load-failed screen.
                    if (ErrorChecker.getInstance().handleError(message, true)) {
                        // uiHandler is checked here but not on the success path above, which uses
                        // it without a check.
                        if (LiveMainActivity.this.uiHandler != null) {
                            Message errorMessage = Message.obtain();
                            errorMessage.what = 2;
                            LiveMainActivity.this.uiHandler.sendMessage(errorMessage);
                        }
                    } else {
                        LiveMainActivity.this.runOnUiThread(() -> onLoadFailed());
                    }
                }
            }

            private void onLoadFailed() {
                LiveMainActivity.this.showLoadFailed();
            }
        }.start();
    }
}
