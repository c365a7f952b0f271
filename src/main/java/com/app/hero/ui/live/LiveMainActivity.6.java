package com.app.hero.ui.live;

import bgmusic.BgmPlayer;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.listener.ClickListener;
import app.listener.RoomEventListener;
import app.listener.TabListener;
import chat.ChatMessageListener;
import chat.Flow;
import com.app.hero.ui.chat.photos.PhotoImgsActivity;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.customview.BaseRecyclerView;
import com.app.hero.ui.customview.KuroChatBgView;
import com.app.hero.ui.customview.RoomRoundProgressBar;
import com.app.hero.ui.customview.kotlin.CircleProgressBar;
import com.app.hero.ui.live.view.SvgaIconListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.opensource.svgaplayer.SVGAImageView;
import app.live.adapter.SongEventListener;
import app.live.adapter.LiveMsgAdapter;
import adapter.EffectAdapter;
import adapter.MsgAdapterCallback;
import adapter.SeatAdapterCallback;
import app.live.adapter.VipSeatAdapter;
import java.util.ArrayList;

import app.dialog.ConfirmDialog;
import app.dialog.ItemSelectListener;
import app.dialog.LoadingDialog;
import app.carshop.dialog.DialogCallback;
import app.carshop.dialog.RequestListener;

import app.reward.OnlineRewardPanel;

import app.gift2.FriendInfo;
import app.gift2.GiftMessage;
import app.gift2.SongMeta;

import app.util.AppUtils;
import app.util.Logger;

import app.live.LiveManager;
import app.live.LiveAlbumPresenter;
import svga.SvgaDrawable;
import app.ui.gift.GiftListener;
import refresh.RefreshListener;
import app.live.gift2.GiftPanelHost;
import app.speedtest.SpeedTestListener;
import event.LiveStateListener;

/**
 * Live room screen. It registers itself as the listener for its views, adapters and room events,
 * which is why it implements so many callback interfaces.
 */
public class LiveMainActivity extends SwipeBackActivity implements GestureDetector.OnGestureListener, View.OnTouchListener,
        View.OnClickListener, Animation.AnimationListener, ViewPager.OnPageChangeListener, RoomEventListener, ClickListener,
        GiftListener, RefreshListener, RequestListener, ItemSelectListener,
        LoadingDialog.LoadingCallback, DialogCallback, View.OnKeyListener, AttentionController.AttentionListener, TabListener,
        PhotoImgsActivity.PhotoListener, View.OnLongClickListener, ChatMessageListener, Flow,
        SeatAdapterCallback.Callback, MsgAdapterCallback.Callback, View.OnFocusChangeListener, SpeedTestListener, SongEventListener,
        LinkMicrophoneHeadFragment.LinkMicrophoneListener, LiveStateListener, SvgaIconListener, OnlineRewardPanel.PanelHost,
        GiftPanelHost {
    private static boolean cachedFlag;
    public static PhotoImgsActivity.PhotoListener photoListener;
    private FrameLayout ktvScoreboardLayout;
    private CircleProgressBar loadingProgress;
    private RelativeLayout lrcPanel;
    private FriendInfo currentSong;
    private LinearLayout leftPanel;
    private LinearLayout chatContainer;
    private RelativeLayout topPanel;
    private ImageView coverView;
    private SVGAImageView giftAnimationView;
    private int lyricHeightOffset;
    private boolean hasLoadedRoom = false;
    private final String pageTag;
    private final int firstMessageCode;
    private final int secondMessageCode;
    private final int thirdMessageCode;
    private final int fourthMessageCode;
    private final int fifthMessageCode;
    private TextView countText2;
    private View collectedView;
    private ImageView closeIcon;
    private View micHintView;
    private LinearLayout roomInfoLayout;
    private String roomKey;
    private ConfirmDialog confirmDialog;
    private SwipeToLoadLayout swipeLayout;
    private BaseRecyclerView songListView;
    private RelativeLayout contentLayout;
    private LiveMsgAdapter chatAdapter;
    public VipSeatAdapter favoriteAdapter;
    private EffectAdapter effectController;
    private ArrayList<GiftMessage> chatMessages;
    private ArrayList<SongMeta> seatList;
    private FrameLayout bottomGiftContainer;
    private RelativeLayout contentLayout2;
    private RelativeLayout titleChatPublicLayout;
    private RelativeLayout titleChatPrivateLayout;
    private LinearLayout honorTabLayout;
    private LinearLayout carTabLayout;
    private RelativeLayout linkMicTabLayout;
    private RelativeLayout bottomLayout2;
    private EditText inputEdit;
    private ImageView clearChatButton;
    private LiveChallengeTimeView challengeTimeView;
    private LinearLayout bottomBar2;
    private LinearLayout bottomBar3;
    private TextView titleText;
    private RelativeLayout bannerLayout;
    private TextView countText;
    private ImageView avatarView2;
    private TextView nameText;
    private ImageView youtubeIcon;
    private TextView countText4;
    private ImageView avatarView3;
    private View challengeDivider;
    private RoomRoundProgressBar progressBar;
    private View challengeBadge;
    /**
     * Decides which adapter receives scroll-state changes in the list's scroll listener: 1 is the
     * chat adapter, 4 is favoriteAdapter and 6 is effectController. Other values forward nothing.
     */
    public int currentTab;
    public int itemWidth;
    private TextView progressTextView;
    private int baseWidth;
    private int panelHeight;
    private int roomInfoHeight;
    private RelativeLayout animationContainer;
    private RelativeLayout bannerPanelTwo;
    private RelativeLayout bannerPanelThree;
    private RelativeLayout bannerPanelFour;
    private AttentionController dialog;
    private boolean flinging;
    private BgmPlayer bgmPlayer;
    private OnlineRewardPanel dialogManager;
    public LiveAlbumPresenter musicPlayer;
    private ImageView micIcon;
    private LinearLayout quickMessageLayout;
    private Button addSongButton;
    private ImageView inviteIcon;
    private float progressRatio;
    private View divider;
    private Button actionButton;
    private boolean emojiVisible;
    private ImageView emojiButton;
    private LinearLayout bottomBar4;
    private View overlayView;
    private int giftLayerIndex;
    private TextView lyricView;
    private boolean chatPaused;
    private boolean chatInputOpen;
    private int frameCount;
    private Handler uiHandler;
    private Runnable pendingRunnable;

    /**
     * Runs after the content view is set. musicPlayer, dialogManager and bgmPlayer must be
     * non-null here, because they are dereferenced without checks. chatMessages, roomKey and
     * lyricHeightOffset are read as they stand at this point.
     */
    @SuppressLint("NewApi")
    private void initViews() {
        initLyricViews();
        challengeBadge = findViewById(com.app.hero.ui.R.id.llSingerInfo);
        titleChatPublicLayout = (RelativeLayout) findViewById(com.app.hero.ui.R.id.titleChatPublicLayout);
        titleChatPrivateLayout = (RelativeLayout) findViewById(com.app.hero.ui.R.id.titleChatPrivateLayout);
        honorTabLayout = (LinearLayout) findViewById(com.app.hero.ui.R.id.titleHonorLayout);
        carTabLayout = (LinearLayout) findViewById(com.app.hero.ui.R.id.titleCarLayout);
        linkMicTabLayout = (RelativeLayout) findViewById(com.app.hero.ui.R.id.titleLinkMicrophoneLayout);
        bottomLayout2 = (RelativeLayout) findViewById(com.app.hero.ui.R.id.titleDkLayout);
        ktvScoreboardLayout = (FrameLayout) findViewById(com.app.hero.ui.R.id.ktvScoreboard);
        swipeLayout = (SwipeToLoadLayout) findViewById(com.app.hero.ui.R.id.listViewRootLayout);
        (songListView = (BaseRecyclerView) findViewById(com.app.hero.ui.R.id.swipe_target)).setVisibility(0);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        // 1 is LinearLayoutManager.VERTICAL.
        manager.setOrientation(1);
        songListView.setLayoutManager(manager);
        // The adapter is created only once. Calling this method again keeps the existing adapter
        // and its message list.
        if (chatAdapter == null) {
            LiveMsgAdapter adapter = chatAdapter = new LiveMsgAdapter(chatMessages, this, songListView, this, LiveManager.getInstance().getSongQueue());
            songListView.setAdapter(adapter);
        }
        swipeLayout.setTargetView(songListView);
        songListView.setOnTouchListener(this);
        songListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
                // Any non-idle state, dragging or settling, counts as flinging.
                LiveMainActivity.this.flinging = newState != RecyclerView.SCROLL_STATE_IDLE;
                switch (currentTab) {
                    case 1:
                        // Drops any pending 113 message first, so each scroll restarts the
                        // 5-second timer instead of stacking messages.
                        uiHandler.removeMessages(113);
                        if (chatAdapter != null) {
                            Logger.kLog("-------> isFlingListView:" + flinging);
                            // Chat is marked not paused while the list moves. It becomes true
                            // again only once scrolling stops and the delayed message is queued.
                            chatPaused = false;
                            chatAdapter.onScrollStateChanged(newState);
                            // Once scrolling stops, scroll back to the latest message after a delay
                            if (!LiveMainActivity.this.flinging) {
                                Logger.kLog("-------> msg:LISTVIEW_TO_LAST");
                                chatPaused = true;
                                // 5000 ms, so 113 arrives 5 seconds after the last scroll stops
                                // unless another scroll cancels it.
                                LiveMainActivity.this.uiHandler.sendEmptyMessageDelayed(113, 5000L);
                            }
                        }
                        break;
                    case 4:
                        if (favoriteAdapter != null) {
                            favoriteAdapter.onScrollStateChanged(newState);
                        }
                        break;
                    case 6:
                        if (effectController != null) {
                            effectController.onScrollStateChanged(newState);
                        }
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
            }
        });
        contentLayout = (RelativeLayout) findViewById(com.app.hero.ui.R.id.listViewLayout);
        KuroChatBgView view = (KuroChatBgView) findViewById(com.app.hero.ui.R.id.chat_background_iv);
        bottomGiftContainer = (FrameLayout) findViewById(com.app.hero.ui.R.id.baseRootLayout);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) (contentLayout2 = (RelativeLayout) findViewById(com.app.hero.ui.R.id.rootLayout)).getLayoutParams();
        // Keeps the root layout's top margin as read at setup time.
        this.frameCount = layoutParams.topMargin;
        lrcPanel = (RelativeLayout) findViewById(com.app.hero.ui.R.id.main_layout);
        this.titleText = (TextView) findViewById(com.app.hero.ui.R.id.tvTime);
        bannerLayout = (RelativeLayout) findViewById(com.app.hero.ui.R.id.rlLiveInfo);
        challengeTimeView = (LiveChallengeTimeView) findViewById(com.app.hero.ui.R.id.widgetPro);
        // Reads the input bar's Y only once, here. Later moves of the bar do not update
        // progressRatio.
        progressRatio = (bottomBar2 = (LinearLayout) findViewById(com.app.hero.ui.R.id.llInput)).getY();
        bottomBar3 = (LinearLayout) findViewById(com.app.hero.ui.R.id.llChose);
        (clearChatButton = (ImageView) findViewById(com.app.hero.ui.R.id.clear_word_iv)).setOnClickListener(this);
        // Hidden at start to match the empty input. afterTextChanged keeps it visible only while
        // the text is non-empty.
        clearChatButton.setVisibility(View.GONE);
        overlayView = findViewById(com.app.hero.ui.R.id.fl_emotionview_main_mask);
        (inputEdit = (EditText) findViewById(com.app.hero.ui.R.id.etInput)).setOnClickListener(this);
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    LiveMainActivity.this.clearChatButton.setVisibility(View.VISIBLE);
                } else {
                    LiveMainActivity.this.clearChatButton.setVisibility(View.GONE);
                }
            }
        });
        (emojiButton = (ImageView) findViewById(com.app.hero.ui.R.id.emojiIv)).setImageResource(com.app.hero.ui.R.drawable.emojiface);
        (bottomBar4 = (LinearLayout) findViewById(com.app.hero.ui.R.id.emojiIv_layout)).setOnClickListener(this);
        bottomBar4.setVisibility(View.VISIBLE);
        roomInfoLayout = (LinearLayout) findViewById(com.app.hero.ui.R.id.roomInfoLayout);
        inputEdit.setOnKeyListener(this);
        inputEdit.setOnFocusChangeListener(this);
        (micIcon = (ImageView) findViewById(com.app.hero.ui.R.id.quick_message_iv)).setVisibility(View.GONE);
        micIcon.setOnClickListener(this);
        quickMessageLayout = (LinearLayout) findViewById(com.app.hero.ui.R.id.quick_message_layout);
        (addSongButton = (Button) findViewById(com.app.hero.ui.R.id.press_speak_btn)).setOnTouchListener(this);
        addSongButton.setOnLongClickListener(this);
        (inviteIcon = (ImageView) findViewById(com.app.hero.ui.R.id.voice_chat_iv)).setOnClickListener(this);
        divider = findViewById(com.app.hero.ui.R.id.shadow_View);
        (actionButton = (Button) findViewById(com.app.hero.ui.R.id.send_msg_btn)).setOnClickListener(this);
        (countText = (TextView) findViewById(com.app.hero.ui.R.id.tvUserNum)).setText(String.format(AppUtils.getStringRes(com.app.hero.ui.R.string.live_room_member_tip), 0));
        avatarView2 = (ImageView) findViewById(com.app.hero.ui.R.id.ivHead);
        (giftAnimationView = (SVGAImageView) findViewById(com.app.hero.ui.R.id.iv_headFrame)).setVisibility(View.VISIBLE);
        giftAnimationView.setImageDrawable(null);
        progressBar = (RoomRoundProgressBar) findViewById(com.app.hero.ui.R.id.roundProgressBar);
        avatarView2.setOnClickListener(this);
        nameText = (TextView) findViewById(com.app.hero.ui.R.id.tvSongName);
        youtubeIcon = (ImageView) findViewById(com.app.hero.ui.R.id.youtube_icon);
        countText4 = (TextView) findViewById(com.app.hero.ui.R.id.tvSingerName);
        avatarView3 = (ImageView) findViewById(com.app.hero.ui.R.id.ivLv);
        challengeDivider = findViewById(com.app.hero.ui.R.id.singerInfoLayout);
        panelHeight = AppUtils.getDimenPixels(com.app.hero.ui.R.dimen.live_room_singer_info_h);
        roomInfoHeight = AppUtils.getDimenPixels(com.app.hero.ui.R.dimen.live_room_top_bar_height);
        collectedView = findViewById(com.app.hero.ui.R.id.ivPrivinixEdit);
        countText2 = (TextView) findViewById(com.app.hero.ui.R.id.ivStopSong);
        closeIcon = (ImageView) findViewById(com.app.hero.ui.R.id.iv_collection);
        View view1 = micHintView = findViewById(com.app.hero.ui.R.id.ivExit);
        // When the room has already been loaded, the exit view is hidden. Its click listener is
        // still attached below.
        if (hasLoadedRoom) {
            view1.setVisibility(View.GONE);
        }
        micHintView.setOnClickListener(this);
        countText2.setOnClickListener(this);
        collectedView.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
        ((TextView) findViewById(com.app.hero.ui.R.id.roomIdView)).setText(String.format(AppUtils.getStringRes(com.app.hero.ui.R.string.live_room_id_str2), roomKey));
        animationContainer = (RelativeLayout) findViewById(com.app.hero.ui.R.id.animationLayout);
        bannerPanelTwo = (RelativeLayout) findViewById(com.app.hero.ui.R.id.animationFillLayout);
        bannerPanelThree = (RelativeLayout) findViewById(com.app.hero.ui.R.id.animationFillLayout2);
        findViewById(com.app.hero.ui.R.id.ivGift).setOnClickListener(this);
        findViewById(com.app.hero.ui.R.id.ivPriviNix).setOnClickListener(this);
        findViewById(com.app.hero.ui.R.id.ivInput).setOnClickListener(this);
        findViewById(com.app.hero.ui.R.id.ivKFriend).setOnClickListener(this);
        findViewById(com.app.hero.ui.R.id.ivMore).setOnClickListener(this);
        chatContainer = (LinearLayout) findViewById(com.app.hero.ui.R.id.top_lyric_Layout);
        // The lyric area is 45% of the screen height. For example, a 2000 px screen gives 900 px.
        // giftLayerIndex keeps the same value.
        int lrcHeight = (int) (ScreenAdapter.screenHeight * 0.45F);
        giftLayerIndex = lrcHeight;
        View view2 = findViewById(com.app.hero.ui.R.id.msgLayout);
        (bannerPanelFour = (RelativeLayout) findViewById(com.app.hero.ui.R.id.lrcLayout)).getLayoutParams().height = lrcHeight;
        musicPlayer.initAlbumViews(lrcHeight);
        int topOffset = lyricHeightOffset;
        // The space left below the top offset. For example, 900 - 60 = 840 px. It is used for the
        // chat container height and the left panel's top padding.
        int offsetHeight = lrcHeight - topOffset;
        view2.setPadding(0, topOffset, 0, 0);
        // Replaces the value set above so the status offset is included. For example, a 48 px bar
        // with a 60 px offset gives 108 px.
        roomInfoHeight = AppUtils.getDimenPixels(com.app.hero.ui.R.dimen.live_room_top_bar_height) + topOffset;
        findViewById(com.app.hero.ui.R.id.topbar).getLayoutParams().height = topOffset;
        LinearLayout layout = (LinearLayout) findViewById(com.app.hero.ui.R.id.top_info_bar);
        // The info bar grows by topOffset and is padded by the same amount, so its content keeps
        // the bar's normal height below the offset.
        layout.getLayoutParams().height = AppUtils.getDimenPixels(com.app.hero.ui.R.dimen.live_room_top_bar_height) + topOffset;
        layout.setPadding(0, topOffset, 0, 0);
        Logger.kLog("Activity = offsetHeight : " + offsetHeight);
        topPanel = (RelativeLayout) findViewById(com.app.hero.ui.R.id.assist_layout);
        chatContainer.getLayoutParams().height = offsetHeight;
        chatContainer.setOnTouchListener(this);
        baseWidth = lrcHeight - AppUtils.getDimenPixels(com.app.hero.ui.R.dimen.room_main_layout_duLrcView_height)
                - AppUtils.getDimenPixels(com.app.hero.ui.R.dimen.live_car_ani_bottom_y_d);
        (leftPanel = (LinearLayout) findViewById(com.app.hero.ui.R.id.chat_linear_layout)).setPadding(0, offsetHeight, 0, 0);
        leftPanel.setOnTouchListener(this);
        updateVoiceChatIcon();
        // Watches the visible frame to tell when the soft keyboard has been closed
        contentLayout2.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private int lastBottom = -1;
            private int initialBottom = -1;

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                LiveMainActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                // A negative value means no layout has been seen yet, so the current bottom
                // becomes both the last and the initial value.
                if (lastBottom < 0) {
                    initialBottom = lastBottom = rect.bottom;
                } else if (lastBottom != rect.bottom) {
                    lastBottom = rect.bottom;
                    if (lastBottom == initialBottom) {
                        // The guard makes postNcUpdate run once per return to the baseline, not on
                        // every layout pass at that height.
                        if (!chatInputOpen) {
                            chatInputOpen = true;
                            LiveMainActivity.this.postNcUpdate();
                        }
                        RelativeLayout layout = LiveMainActivity.this.animationContainer;
                    } else {
                        // Any bottom that differs from the baseline clears the flag, so the next
                        // return to the baseline posts again.
                        chatInputOpen = false;
                    }
                }
            }
        });
        coverView = (ImageView) findViewById(com.app.hero.ui.R.id.reward_new_tag_iv);
        dialogManager.attach();
        ImageView view3 = (ImageView) findViewById(com.app.hero.ui.R.id.ivDown);
        // The views and the offset are given to bgmPlayer before init() is called.
        bgmPlayer.bindViews(view, roomInfoLayout, leftPanel, chatContainer, bannerPanelFour, view3);
        bgmPlayer.setOffset(offsetHeight);
        bgmPlayer.init();
        loadingProgress = (CircleProgressBar) findViewById(com.app.hero.ui.R.id.lamp_game_join_progress);
        LiveMainActivity activity = this;
        // Clicking the join view starts the progress animation on that same view.
        findViewById(com.app.hero.ui.R.id.lamp_game_join).setOnClickListener(view4 -> activity.startProgressAnimation(view4));
        (lyricView = (TextView) findViewById(com.app.hero.ui.R.id.live_lead_sing_settings_tag)).setVisibility(View.GONE);
    }

    /**
     * Plays a gift's SVGA animation only while the activity is alive, resumed and on top, and only
     * when the gift has a non-blank animation URL. Otherwise it returns without doing anything.
     */
    private void loadSvgaForGift(GiftMessage message, boolean flag) {
        if (destroyed) {
            return;
        }
        if (!resumed) {
            return;
        }
        String animUrl = message.getGiftAnimDataUrl();
        if (animUrl != null) {
            if (animUrl.trim().length() > 0) {
                if (!isActivityOnTop()) {
                    return;
                }
                // Cached drawables are keyed by gift id.
                SvgaDrawable drawabled = LiveManager.getInstance().getCachedData(message.getGiftId());
                if (drawabled == null) {
                    LiveMainActivity activity = this;
                    // On a cache miss, the work runs on a new background thread, so
                    // sendMessageToPeer does not run on the calling thread.
                    new Thread(() -> {
                        activity.sendMessageToPeer(message, flag);
                    }).start();
                } else {
                    // On a cache hit, onSvgaDecoded runs immediately on the caller's thread, with
                    // the flag passed through unchanged.
                    this.onSvgaDecoded(drawabled, message, flag);
                }
            }
        }
    }

    /**
     * Does nothing if the current layout has no chorus icon. A click listener is attached only
     * when showing the icon. Hiding it leaves any earlier listener in place.
     */
    private void setChorusIconVisible(boolean visible) {
        ImageView view = (ImageView) findViewById(com.app.hero.ui.R.id.iv_chrous);
        if (view == null) {
            return;
        }
        if (visible) {
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(this);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Shows nothing when the friend is null or has no avatar URL.
     */
    private void showFriendPopup(String from, FriendInfo friend) {
        if (friend != null && friend.getAvatarUrl() != null) {
            showPopupDialog(friend.getName(), friend.getAvatarUrl(), friend.getUserId(), from);
        }
    }

    /**
     * Shows or hides the hint bar for the given tab. Tab 5 depends on the current song. Other tabs
     * show the hint only when the list is empty. Returns early if the layout has no hint views.
     */
    private void updateEmptyHint(int tabType) {
        LinearLayout layout = (LinearLayout) findViewById(com.app.hero.ui.R.id.youtube_alert);
        TextView view = (TextView) findViewById(com.app.hero.ui.R.id.youtube_alert_text);
        if (tabType == 5) {
            if (view == null || layout == null) {
                return;
            }
            if (currentSong != null) {
                // Status is checked before type, so a song with status 5 and type 1 shows the
                // first message.
                if (currentSong.getStatus() == 5) {
                    layout.setVisibility(View.VISIBLE);
                    view.setVisibility(View.VISIBLE);
                    view.setText("YouTube歌曲不支持连麦");
                } else if (currentSong.getType() == 1) {
                    layout.setVisibility(View.VISIBLE);
                    view.setVisibility(View.VISIBLE);
                    view.setText("合唱模式不支持连麦");
                } else {
                    layout.setVisibility(View.GONE);
                    view.setVisibility(View.GONE);
                }
            } else {
                layout.setVisibility(View.GONE);
                view.setVisibility(View.GONE);
            }
        } else {
            // songListView must already have an adapter here. Its item count is read without a
            // null check.
            Logger.kLog("listViewContent.getAdapter().getItemCount()    " + songListView.getAdapter().getItemCount());
            // A non-empty list always hides the hint, whatever the tab.
            if (songListView.getAdapter().getItemCount() == 0) {
                if (view == null || layout == null) {
                    return;
                }
                switch (tabType) {
                    case 2:
                        // A null list is treated the same as an empty one and shows the no-data
                        // text.
                        if (seatList != null) {
                            if (seatList.size() == 0) {
                                layout.setVisibility(View.VISIBLE);
                                view.setVisibility(View.VISIBLE);
                                view.setText(com.app.hero.ui.R.string.no_data);
                            } else {
                                // The text is also cleared, so a hidden hint keeps no stale
                                // message.
                                layout.setVisibility(View.GONE);
                                view.setVisibility(View.GONE);
                                view.setText("");
                            }
                        } else {
                            layout.setVisibility(View.VISIBLE);
                            view.setVisibility(View.VISIBLE);
                            view.setText(com.app.hero.ui.R.string.no_data);
                        }
                        break;
                    case 3:
                        // A null member list counts as empty. copyMembers() is called separately
                        // for the null check and for the size check.
                        if (LiveManager.getInstance().copyMembers() != null) {
                            if (LiveManager.getInstance().copyMembers().size() == 0) {
                                layout.setVisibility(View.VISIBLE);
                                view.setVisibility(View.VISIBLE);
                                view.setText(com.app.hero.ui.R.string.no_data);
                            } else {
                                layout.setVisibility(View.GONE);
                                view.setVisibility(View.GONE);
                                view.setText("");
                            }
                        } else {
                            layout.setVisibility(View.VISIBLE);
                            view.setVisibility(View.VISIBLE);
                            view.setText(com.app.hero.ui.R.string.no_data);
                        }
                        break;
                    case 4:
                        // A null id list counts as empty, the same as in the other tabs.
                        if (LiveManager.getInstance().getRecvSongIds() != null) {
                            if (LiveManager.getInstance().getRecvSongIds().size() == 0) {
                                layout.setVisibility(View.VISIBLE);
                                view.setVisibility(View.VISIBLE);
                                view.setText(com.app.hero.ui.R.string.no_data);
                            } else {
                                layout.setVisibility(View.GONE);
                                view.setVisibility(View.GONE);
                                view.setText("");
                            }
                        } else {
                            layout.setVisibility(View.VISIBLE);
                            view.setVisibility(View.VISIBLE);
                            view.setText(com.app.hero.ui.R.string.no_data);
                        }
                        break;
                    // Tabs without their own data check always hide the hint.
                    default:
                        layout.setVisibility(View.GONE);
                        view.setVisibility(View.GONE);
                        view.setText("");
                }
            } else if (view != null && layout != null) {
                layout.setVisibility(View.GONE);
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The voice chat icon is shown exactly when emojiVisible is true. A missing view is skipped.
     */
    private void updateVoiceChatIcon() {
        if (emojiVisible) {
            if (inviteIcon != null) {
                inviteIcon.setVisibility(View.VISIBLE);
            }
        } else {
            if (inviteIcon != null) {
                inviteIcon.setVisibility(View.GONE);
            }
        }
    }
}
