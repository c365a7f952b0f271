package com.app.hero.ui.live;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.app.hero.ui.R;
import com.app.hero.ui.chat.photos.PhotoImgsActivity;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.BaseRecyclerView;
import com.app.hero.ui.customview.RoomRoundProgressBar;
import com.app.hero.ui.live.view.SvgaIconListener;
import com.app.hero.ui.onlineplayer.OnlinePlayerLrcView;
import com.app.hero.ui.onlineplayer.OnlinePlayerMulLrcView;
import com.app.hero.ui.onlineplayer.OnlinePlayerStaticLrcView;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;

import adapter.HonorMemberAdapter;
import adapter.LiveItemListener;
import app.live.adapter.LiveMsgAdapter;
import adapter.LiveSongAdapter;
import adapter.MicViewHolder;
import adapter.RoomSongListAdapter;
import adapter.SeatViewHolder;
import adapter.SongQueueAdapter;
import app.live.adapter.VipSeatAdapter;
import audio.VocalVolumeController;
import bgmusic.BackgroundItem;
import chat.ChatClickListener;
import chat.ChatEventListener;
import chat.ChatFlowListener;
import dialog.DialogListener;
import gamepanel.GameHelper;
import gamepanel.GameListener;
import gift.BottomGiftView;
import gift.GiftViewListener;
import giftpanel.GiftPanel;
import giftpanel.GiftPanelHelper;
import giftpanel.GiftPanelListener;
import app.live.LiveManager;
import media.MediaListener;
import media.VoiceDownloader;
import media.VoiceRecordListener;
import menu.MenuItemListener;
import app.gift2.FriendInfo;
import app.gift2.GiftMessage;
import app.api.ProfileData;
import model.RequestedSong;
import app.gift2.RoomInfo;
import app.gift2.SongInfo;
import app.gift2.UserInfo;
import network.NetworkOptimizer;
import network.OptimizeListener;
import room.RoomHelper;
import room.RoomListener;
import room.RoomStateListener;
import scoreboard.KtvManager;
import scoreboard.KtvState;
import scoreview.ScoreboardController;
import app.util.AppUtils;
import app.util.Logger;
import app.util.MessageHelper;
import app.util.Prefs;
import app.util.SecureFileUtils;
import app.chat.VoicePlayer;

public class LiveMainActivity extends SwipeBackActivity implements GestureDetector.OnGestureListener, View.OnTouchListener,
        View.OnClickListener, Animation.AnimationListener, ViewPager.OnPageChangeListener, ChatEventListener, ChatClickListener,
        GiftViewListener, MenuItemListener, RoomListener, GiftPanelListener, GiftPanel.Callback, RoomStateListener,
        View.OnKeyListener, AttentionController.AttentionListener, ChatFlowListener, PhotoImgsActivity.PhotoListener,
        View.OnLongClickListener, VoiceRecordListener, MediaListener, SeatViewHolder.Listener, MicViewHolder.Listener,
        View.OnFocusChangeListener, OptimizeListener, LiveItemListener, LiveMenuDialog.Listener, DialogListener,
        SvgaIconListener, VoicePlayer.CallBack, GameListener {

    /**
     * Tab ids compared against currentTab and passed to switchTab.
     */
    private static final int TAB_CHAT = 1;
    private static final int TAB_REQUEST = 2;
    private static final int TAB_HONOR = 3;
    private static final int TAB_SEAT = 4;
    private static final int TAB_SING = 5;
    private static final int TAB_SONG_LIST = 6;
    /**
     * Menu ids handled by onItemSelected.
     */
    private static final int BG_CHOOSER_POSITION = 111;
    private static final int BG_URL_POSITION = 222;
    private static final int BG_PHOTO_POSITION = 333;

    private static boolean cachedFlag;
    public static PhotoImgsActivity.PhotoListener photoListener;
    private FrameLayout ktvScoreboardLayout;
    private FriendInfo currentSong;
    private LinearLayout topLayout;
    private NetworkOptimizer networkOptimizer;
    private LinearLayout headerLayout;
    private LinearLayout bottomBarLayout;
    private LinearLayout songTabLayout;
    private int topOffset;
    private final int msgRefreshTitle;
    private final int msgHideTip;
    private final int msgShowGift;
    private final int msgUpdateList;
    private final int msgCountdown;
    private final int msgHeartbeat;
    private final int msgDismiss;
    private float touchDownX;
    private float touchDownY;
    private String currentUserId;
    public RoomInfo roomInfo;
    private GiftPanel giftPanel;
    private GiftPanelHelper giftPanelHelper;
    private BottomGiftView bottomGiftView;
    private boolean bottomGiftShowing;
    private OnlinePlayerLrcView lrcView;
    private OnlinePlayerMulLrcView mulLrcView;
    private OnlinePlayerStaticLrcView staticLrcView;
    private boolean tabViewReady;
    private SwipeToLoadLayout swipeLayout;
    private BaseRecyclerView tabListView;
    private RelativeLayout tabContentLayout;
    private View emptyView;
    private LiveMsgAdapter chatAdapter;
    public HonorMemberAdapter honorAdapter;
    public VipSeatAdapter vipSeatAdapter;
    private SongQueueAdapter songQueueAdapter;
    private LiveSongAdapter requestedSongAdapter;
    private RoomSongListAdapter roomSongListAdapter;
    private ArrayList<GiftMessage> chatMessages;
    private ArrayList<RequestedSong> requestedSongs;
    private FrameLayout rootLayout;
    private RelativeLayout contentLayout;
    private LiveChallengeTimeView challengeTimeView;
    private LinearLayout quickMsgLayout;
    private TextView tipText;
    private ImageView tipIcon;
    private RoomRoundProgressBar roundProgressBar;
    private boolean isSinging;
    public int currentTab;
    public int secondaryTab;
    private ImageView tabIndicator;
    private TextView tabChatText;
    private TextView tabRequestText;
    private TextView tabHonorText;
    private TextView tabSeatText;
    private TextView tabSingText;
    private TextView tabSongListText;
    private View chatDot;
    private View requestDot;
    private View singDot;
    private RoomHelper roomHelper;
    private int roomMode;
    private boolean chatTouching;
    private List<ProfileData> seatProfiles;
    private RecyclerView quickMessageList;
    private VoiceDownloader voiceDownloader;
    private ArrayList<String> downloadedVoicePaths;
    private GameHelper gameHelper;
    private boolean songQueueEditable;
    private boolean optimizing;
    private TextView singTipText;
    private boolean chatScrolledUp;
    private int scrollOffset;
    private boolean topBarPending;
    private boolean topBarSaved;
    private Runnable hideRunnable;
    private Handler tabHandler;
    private Runnable tabSwitchRunnable;
    private ScoreboardController scoreboardController;

    /**
     * Binds tabListView to the adapter of currentTab, giving it a new vertical layout manager each
     * time. tabViewReady is set first so that updateAdapter below does not return early.
     */
    private void showTabView() {
        tabViewReady = true;
        if (emptyView != null) emptyView.setVisibility(View.GONE);
        if (currentTab == TAB_CHAT) {
            chatDot.setVisibility(View.INVISIBLE);
            if (chatAdapter != null) {
                LinearLayoutManager llm = new LinearLayoutManager(this);
                llm.setOrientation(LinearLayoutManager.VERTICAL);
                tabListView.setLayoutManager(llm);
                tabListView.setAdapter(chatAdapter);
            }
        } else if (currentTab == TAB_REQUEST) {
            requestDot.setVisibility(View.INVISIBLE);
            if (requestedSongAdapter != null) {
                LinearLayoutManager llm = new LinearLayoutManager(this);
                llm.setOrientation(LinearLayoutManager.VERTICAL);
                tabListView.setLayoutManager(llm);
                tabListView.setAdapter(requestedSongAdapter);
            }
        } else if (currentTab == TAB_HONOR) {
            if (honorAdapter != null) {
                LinearLayoutManager llm = new LinearLayoutManager(this);
                llm.setOrientation(LinearLayoutManager.VERTICAL);
                tabListView.setLayoutManager(llm);
                tabListView.setAdapter(honorAdapter);
            }
        } else if (currentTab == TAB_SEAT) {
            if (vipSeatAdapter != null) {
                LinearLayoutManager llm = new LinearLayoutManager(this);
                llm.setOrientation(LinearLayoutManager.VERTICAL);
                tabListView.setLayoutManager(llm);
                tabListView.setAdapter(vipSeatAdapter);
            }
        } else if (currentTab == TAB_SING) {
            singDot.setVisibility(View.INVISIBLE);
            if (songQueueAdapter != null) {
                LinearLayoutManager llm = new LinearLayoutManager(this);
                llm.setOrientation(LinearLayoutManager.VERTICAL);
                tabListView.setLayoutManager(llm);
                tabListView.setAdapter(songQueueAdapter);
            }
            // Only the sing tab sets up the head fragment, and songTabLayout is hidden for every
            // other tab.
            initTabHeadFragment();
        } else if (currentTab == TAB_SONG_LIST && roomSongListAdapter != null) {
            LinearLayoutManager llm = new LinearLayoutManager(this);
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            tabListView.setLayoutManager(llm);
            tabListView.setAdapter(roomSongListAdapter);
        }
        // The chat tab is transparent so whatever lies behind the list shows through, while all
        // other tabs get a white background.
        tabContentLayout.setBackgroundColor(currentTab != TAB_CHAT ? Color.WHITE : Color.TRANSPARENT);
        bottomBarLayout.setVisibility(View.GONE);
        if (currentTab != TAB_SING) songTabLayout.setVisibility(View.GONE);
        // The seat and honor adapters are released and cleared once their tab is left.
        // updateAdapter creates them again when their tab is shown.
        if (currentTab != TAB_SEAT && vipSeatAdapter != null) {
            vipSeatAdapter.release();
            vipSeatAdapter = null;
        }
        if (currentTab != TAB_HONOR && honorAdapter != null) {
            honorAdapter.release();
            honorAdapter = null;
        }
        updateAdapter();
        Logger.kLog("-------> showTabView setListViewChatSelection");
        scrollChatToBottom();
    }

    private void setupChatList() {
        // The adapter is created only once and reused on later calls. The room notice is added
        // only when it is not blank after trimming.
        if (chatAdapter == null) {
            chatAdapter = new LiveMsgAdapter(chatMessages, this, tabListView, this, LiveManager.getInstance().getSongQueue());
        }
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        tabListView.setLayoutManager(llm);
        tabListView.setAdapter(chatAdapter);
        // the room notice is shown as the first system message
        if (roomInfo != null && roomInfo.notice != null && roomInfo.notice.trim().length() > 0) {
            GiftMessage introMsg = new GiftMessage();
            introMsg.setSendUserId(currentUserId);
            introMsg.setMsgContent(AppUtils.getStringRes(R.string.system_msg)
                    + roomInfo.notice.trim());
            introMsg.setType(0);
            addChatMessage(introMsg);
        }
    }

    /**
     * Opened shows the scoreboard and Closed closes it. Any other state only refreshes an existing
     * controller. Exceptions are printed and swallowed, so a failure here never reaches the
     * caller.
     */
    private void refreshScoreboardState() {
        try {
            Logger.log("scoreboard", "refreshScoreboardState() ktvScoreboardLayout:" + ktvScoreboardLayout + "\r\n" + "state=" + KtvManager.instance.get().getState());
            if (KtvManager.instance.get().getState() == KtvState.Opened) {
                showKtvScoreboard();
            } else if (KtvManager.instance.get().getState() == KtvState.Closed) {
                closeScoreboard2();
            } else {
                if (scoreboardController != null) {
                    scoreboardController.refresh();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lyric types 0, 1 and 6 use lrcView, types 2 and 5 use mulLrcView, and type 3 uses the static
     * view, which is never seeked. A position of -1 refreshes without seeking. Any other type, or
     * a null song, does nothing.
     */
    private void scrollLrcToPosition(FriendInfo song, int position) {
        if (song != null) {
            switch (song.getType()) {
                case 0:
                case 1: {
                    if (lrcView != null) {
                        if (position != -1) {
                            lrcView.seekTo(position);
                        }
                        lrcView.refresh();
                    }
                    break;
                }
                case 3: {
                    if (staticLrcView != null) {
                        staticLrcView.refresh();
                    }
                    break;
                }
                case 2:
                case 5: {
                    if (mulLrcView != null) {
                        if (position != -1) {
                            mulLrcView.seekTo(position);
                        }
                        mulLrcView.refresh();
                    }
                    break;
                }
                case 6: {
                    if (lrcView != null) {
                        if (position != -1) {
                            lrcView.seekTo(position);
                        }
                        lrcView.refresh();
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onFastHostUrl(String fastHostUrl) {
        MessageHelper.dismissProgress();
        if (fastHostUrl != null && fastHostUrl.length() > 0) {
            Logger.kLog("####### 网络优化成功！！！");
            LiveManager.getInstance().loading = true;
            LiveManager.getInstance().leaveRoom();
            loadCurrentUser();
            return;
        }
        Logger.kLog("####### 网络优化地址无效");
        if (LiveManager.getInstance().isHostMode()) {
            showPrompt("网络优化失败！请网络设置后再试...");
        } else {
            LiveManager.getInstance().showDisconnectDialog2();
        }
    }

    /**
     * Replays the top bar animation at most once, and only if saveTopBarState recorded it while a
     * mode was active.
     */
    public void resumeTopBarState() {
        Logger.kLog("resumeTopBarState()");
        topBarSaved = false;
        if (topBarPending) {
            topBarPending = false;
            showTopBarAnimation();
        }
    }

    /**
     * topBarPending is set only while a mode is active. topBarSaved is always set and is cleared
     * again by resumeTopBarState.
     */
    public void saveTopBarState() {
        Logger.kLog("saveTopBarState()");
        if (isAnyModeActive()) {
            topBarPending = true;
        }
        topBarSaved = true;
    }

    @Override
    public void dismissProgress() {
        // In host mode nothing happens until connectState2 is positive. Outside host mode the
        // progress is always dismissed and the room view exited.
        if (!LiveManager.getInstance().isHostMode() || LiveManager.getInstance().connectState2 > 0) {
            super.dismissProgress();
            exitRoomView();
        }
    }

    @Override
    public void onSeatClicked(GiftMessage message, int position) {
		if(message != null) {
			String url = Prefs.getString("CHAT_REC_VICOE_HEADER_URL", "") + message.rMsgUrl;
			String fileName;
			if (message.isHidden) {
				fileName = message.chatHeadUrl;
			} else {
				// local cache path for the voice file
				fileName = AppUtils.getChatMessageCachePath(url, currentUserId);
				try {
					if (chatMessages != null) {
						chatMessages.get(position).chatHeadUrl = fileName;
					}
				} catch (Exception e) {
				}
				if(downloadedVoicePaths == null) {
					downloadedVoicePaths = new ArrayList<>();
				}
				// Each cached path is recorded only once, no matter how often the same message is
				// clicked.
				if(!downloadedVoicePaths.contains(fileName)) {
					downloadedVoicePaths.add(fileName);
				}
			}
			if(chatMessages != null) {
				chatMessages.get(position).isPinned = true;
			}
			voiceDownloader.download(url, fileName);
		}
    }

    @Override
    public void onPrivateChatRequested(UserInfo userInfo, String userName) {
        // Continues only when the user is in the queue. Otherwise the prompt names the user when a
        // non-blank name is given.
        if (userInfo != null && LiveManager.getInstance().isUserInQueue(userInfo.getUserId())) {
            handleVoiceResult(userInfo, false);
            return;
        }
        if (userName != null && userName.trim().length() > 0) {
            showPrompt(String.format(AppUtils.getStringRes(R.string.live_room_chat_private_no_in_room), userName));
        } else {
            showPrompt(AppUtils.getStringRes(R.string.live_room_chat_private_user_no_in_room));
        }
    }

    @Override
    public void onTabChanged(int index, String oldText) {
        if (destroyed) return;
        if ((index == 1 || index == 2)) {
            if (LiveManager.getInstance().isOwner()) {
                LiveManager.getInstance().reportSongEvent(2);
            }
            finish();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Positions outside seatProfiles are ignored.
        if (position >= 0 && seatProfiles.size() > position) {
            refreshSeatAdapters(seatProfiles.get(position));
        }
    }

    /**
     * Does nothing when the tab is already selected. The song-list adapter is released whenever
     * any other tab is chosen, and it is rebuilt on the next visit.
     */
    public void switchTab(int tab) {
        if (currentTab == tab) return;
        if (tab != TAB_SONG_LIST) {
            if (roomSongListAdapter != null) {
                roomSongListAdapter.release();
                roomSongListAdapter = null;
            }
        }
        // Every tab title is reset to the default colour, and then only the chosen one is set to
        // red.
        tabChatText.setTextColor(AppUtils.getColorCompat(R.color.family_title_black));
        tabRequestText.setTextColor(AppUtils.getColorCompat(R.color.family_title_black));
        tabHonorText.setTextColor(AppUtils.getColorCompat(R.color.family_title_black));
        tabSeatText.setTextColor(AppUtils.getColorCompat(R.color.family_title_black));
        tabSingText.setTextColor(AppUtils.getColorCompat(R.color.family_title_black));
        tabSongListText.setTextColor(AppUtils.getColorCompat(R.color.family_title_black));
        if (tab == TAB_CHAT) {
            tabChatText.setTextColor(AppUtils.getColorCompat(R.color.live_title_text_color_red));
        }else if (tab == TAB_REQUEST) {
            tabRequestText.setTextColor(AppUtils.getColorCompat(R.color.live_title_text_color_red));
        }else if (tab == TAB_HONOR) {
            tabHonorText.setTextColor(AppUtils.getColorCompat(R.color.live_title_text_color_red));
        } else if (tab == TAB_SEAT) {
            tabSeatText.setTextColor(AppUtils.getColorCompat(R.color.live_title_text_color_red));
        }else if (tab == TAB_SING) {
            tabSingText.setTextColor(AppUtils.getColorCompat(R.color.live_title_text_color_red));
        }else if (tab == TAB_SONG_LIST) {
            tabSongListText.setTextColor(AppUtils.getColorCompat(R.color.live_title_text_color_red));
        }
        // Stays false until the delayed switch runs, so updateAdapter skips its work during the
        // slide while the activity is not resumed.
        tabViewReady = false;
        // The animation has to be built before currentTab changes, because it slides from the old
        // tab to the new one.
        Animation anim = createSlideAnimation(currentTab, tab);
        currentTab = tab;
        anim.setFillAfter(true);
        anim.setDuration(300L);
        tabIndicator.startAnimation(anim);
        if (tabHandler == null) {
            tabHandler = new Handler(Looper.getMainLooper());
        }
        // Drops any switch still pending, so rapid taps apply only the last tab. The 300 ms delay
        // matches the indicator animation.
        tabHandler.removeCallbacksAndMessages(null);
        tabHandler.postDelayed(tabSwitchRunnable, 300L);
    }

    @Override
    public void onSystemMessage(String message) {
		GiftMessage giftMessage = new GiftMessage();
		giftMessage.setSendUserId(currentUserId);
		giftMessage.setMsgContent(message);
		giftMessage.setType(0);
		onUserShow(giftMessage);
    }

    @Override
    public void onUserKicked(GiftMessage message) {
		dismissProgress();
		updateMsgAdapter(message);
    }

    @Override
    public void onOptimizeFinished() {
        MessageHelper.dismissProgress();
        optimizing = false;
    }

    public void reportSongState(String bizParam, FriendInfo friendInfo) {
        // Nothing is shown unless the song has metadata.
        if (friendInfo != null && friendInfo.getSongMeta() != null) {
            showPopupDialog(friendInfo.getSongMeta().getTag(), friendInfo.getSongMeta().getSortIndex(), friendInfo.getSongName(), bizParam);
        }
    }

    @Override
    public void onStopSing(FriendInfo song, GiftMessage message) {
        Logger.getInstance().debugLog("************onStopSing");
        // isSinging is cleared before it is passed on, so the challenge timer receives the stopped
        // state.
        isSinging = false;
        if (challengeTimeView != null && challengeTimeView.getVisibility() == View.VISIBLE) {
            challengeTimeView.setOnLiveState(isSinging);
        }
        resetRoomState3();
        updateMsgAdapter(message);
        VocalVolumeController.Companion.getInstance().release();
        dismissProgress();
        refreshMessages();
        // KTV songs are cleared only once the room's song list is empty.
        if (LiveManager.getInstance().getSongList().isEmpty()) {
            KtvManager.instance.get().clearSongs();
        }
        scheduleHideRoomInfo();
        if (singTipText.getVisibility() == View.VISIBLE) {
            singTipText.setVisibility(View.GONE);
        }
        if (song != null) {
            // The background of the song that stopped is added to the cache. A null song skips
            // this.
            BackgroundItem.cache.add(song.getBackgroundUrl());
        }
    }

    @Override
    public void onItemSelected(int id) {
        if (id == BG_CHOOSER_POSITION) {
            openBackgroundChooser();
        } else if (id == BG_URL_POSITION) {
            // The URL option needs storage to be available; otherwise a warning is shown.
            if (SecureFileUtils.isStorageAvailable()) {
                openUrlForResult();
            } else {
                MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.sorry_no_sd));
            }
        } else if (id == BG_PHOTO_POSITION) {
            openPhotoPicker();
        }
    }

    /**
     * Works only when the activity is resumed or a tab view has been shown. Each adapter is
     * created lazily on first use and refreshed after that.
     */
    public void updateAdapter() {
        if (!resumed && !tabViewReady) {
            return;
        }
        Logger.kLog("LiveMainActivity updateAdapter");
        if (currentTab == TAB_CHAT) {
            if (chatAdapter == null) {
                LinearLayoutManager llm = new LinearLayoutManager(this);
                llm.setOrientation(LinearLayoutManager.VERTICAL);
                tabListView.setLayoutManager(llm);
                chatAdapter = new LiveMsgAdapter(chatMessages, this, tabListView, this, LiveManager.getInstance().getSongQueue());
                tabListView.setAdapter(chatAdapter);
            } else {
                chatAdapter.updateMessages(chatMessages);
                chatAdapter.notifyDataSetChanged();
            }
        } else if (currentTab == TAB_REQUEST) {
            if (requestedSongAdapter == null) {
                LinearLayoutManager llm = new LinearLayoutManager(this);
                llm.setOrientation(LinearLayoutManager.VERTICAL);
                tabListView.setLayoutManager(llm);
                requestedSongAdapter = new LiveSongAdapter(this, tabListView, requestedSongs, this);
                tabListView.setAdapter(requestedSongAdapter);
            } else {
                requestedSongAdapter.setItems(requestedSongs);
                requestedSongAdapter.notifyDataSetChanged();
            }
        } else if (currentTab == TAB_HONOR) {
            // The honor adapter is only created here. Later changes reach it through
            // refreshHonorCount.
            if (honorAdapter == null) {
                LinearLayoutManager llm = new LinearLayoutManager(this);
                llm.setOrientation(LinearLayoutManager.VERTICAL);
                tabListView.setLayoutManager(llm);
                honorAdapter = new HonorMemberAdapter(this, tabListView, LiveManager.getInstance().copyMembers(), this);
                tabListView.setAdapter(honorAdapter);
            }
        } else if (currentTab == TAB_SEAT) {
            if (vipSeatAdapter == null) {
                LinearLayoutManager llm = new LinearLayoutManager(this);
                llm.setOrientation(LinearLayoutManager.VERTICAL);
                tabListView.setLayoutManager(llm);
                vipSeatAdapter = new VipSeatAdapter(this, tabListView, this);
                tabListView.setAdapter(vipSeatAdapter);
                vipSeatAdapter.updateCarList(null);
            }
        } else if (currentTab == TAB_SING) {
            updateLrcSwitchViews();
            if (songQueueAdapter == null) {
                LinearLayoutManager llm = new LinearLayoutManager(this);
                llm.setOrientation(LinearLayoutManager.VERTICAL);
                tabListView.setLayoutManager(llm);
                songQueueAdapter = new SongQueueAdapter(this, tabListView, currentSong, songQueueEditable, this);
                tabListView.setAdapter(songQueueAdapter);
            } else {
                songQueueAdapter.setCurrentSong(currentSong);
                songQueueAdapter.notifyDataSetChanged();
            }
        } else if (currentTab == TAB_SONG_LIST) {
            RecyclerView.Adapter adapter = roomSongListAdapter;
            if (adapter == null) {
                LinearLayoutManager llm = new LinearLayoutManager(this);
                llm.setOrientation(LinearLayoutManager.VERTICAL);
                tabListView.setLayoutManager(llm);
                roomSongListAdapter = new RoomSongListAdapter(swipeLayout, tabListView, roomInfo.ownerInfo, this);
                roomSongListAdapter.setSongInfoListener((LiveMainActivity.this)::showSongInfo);
                tabListView.setAdapter(roomSongListAdapter);
                roomSongListAdapter.setEditable(false);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
        // Runs for every tab, including those whose adapter already existed.
        applyTabMode(currentTab);
    }

    @Override
    public void removeBottomGiftView() {
        if (rootLayout != null) {
            rootLayout.removeView(bottomGiftView);
        }
        // The flag is cleared even when rootLayout is null.
        bottomGiftShowing = false;
    }

    @Override
    public void onSongRemoved(String songId) {
        FriendInfo song = LiveManager.getInstance().getCurrentSong();
        if (song != null) {
            String currentId = song.getSongId();
            if (currentId != null && currentId.equals(songId)) {
                resetCurrentSong();
            }
        }
    }

    /**
     * Returns true when the room can be left without asking first.
     **/
    public boolean canLeaveRoom() {
        boolean isAllowBack = false;
        if (isAnyModeActive()) {
            showPromptDialog(1, AppUtils.getStringRes(R.string.leave_live));
        } else {
            SongInfo songInfo = LiveManager.getInstance().findSongById(currentUserId);
            if (songInfo != null && Prefs.getBoolean("KURO_OK_IS_SHOW_HONOR_DURATION_TIP2", true)) {
                showHonorTip(songInfo.getSongName());
            } else {
                isAllowBack = true;
            }
        }
        return isAllowBack;
    }

    @Override
    public void onSongCancelled(String songId) {
        FriendInfo song = LiveManager.getInstance().getCurrentSong();
        if (song != null) {
            String currentId = song.getSongId();
            if (currentId != null && currentId.equals(songId)) {
                resetLayoutState();
            }
        }
    }

    /**
     * Shrinks the tab list so it fits above the keyboard, keeping it at least dimens_size_145
     * tall. Swipe-back is turned off while the gift view is open.
     */
    @Override
    public void onBottomGiftViewShow(int keyboardHeight) {
        if (contentLayout == null || gameHelper == null) {
            return;
        }
        setSwipeBackEnable(false);
        int minHeight = AppUtils.getDimenPixels(R.dimen.dimens_size_145);
        int paddingTop = topLayout.getPaddingTop();
        // Example: root height 1800, top padding 60 and topOffset 140 give a base of 1600. A 900
        // px keyboard leaves 700, and subtracting a dimens_size_38 of 100 leaves 600. With a
        // minimum of 400 that needs no scroll. A 1300 px keyboard leaves 200, so the list is set
        // to 400 and the content scrolls up by 200.
        int measuredHeight = paddingTop + topOffset;
        int baseHeight = rootLayout.getHeight() - measuredHeight;
        int actualHeight = baseHeight - keyboardHeight;
        int dimenPixels = AppUtils.getDimenPixels(R.dimen.dimens_size_38);
        actualHeight = actualHeight - dimenPixels;
        int scrollAmount = 0;
        int newHeight = actualHeight;
        if (actualHeight < minHeight) {
            scrollAmount = minHeight - actualHeight;
            newHeight = minHeight;
        }
        ViewGroup.LayoutParams params = tabListView.getLayoutParams();
        params.height = newHeight;
        tabListView.setLayoutParams(params);
        // Jumps to the newest message only on the chat tab, and only when the user has not
        // scrolled up and is not touching the list.
        if (currentTab == TAB_CHAT && !chatScrolledUp && !chatTouching) {
            Logger.kLog("-------> liveRoomBottomGiftViewShow scrollToPosition");
            tabListView.scrollToPosition(tabListView.getAdapter().getItemCount() - 1);
        }
        // When the list had to be held at its minimum height, the quick-message row is hidden and
        // the whole content is scrolled up by the missing amount.
        if (scrollAmount > 0) {
            quickMsgLayout.setVisibility(View.GONE);
            contentLayout.scrollTo(0, scrollAmount);
        }
    }

    /**
     * The optimizing flag allows only one run at a time and is cleared by onOptimizeFinished. Any
     * previous optimizer is released before a new one starts.
     */
    public void startNetworkOptimize(boolean stopMusic) {
        if (!optimizing) {
            optimizing = true;
            Logger.kLog("######## K歌房开始网络优化");
            MessageHelper.showProgress(this, LiveMainActivity::releaseResources);
            if (networkOptimizer != null) {
                networkOptimizer.release();
            }
            networkOptimizer = new NetworkOptimizer();
            networkOptimizer.start(this);
            if (stopMusic) {
                LiveManager.getInstance().stopAudioMix();
            }
            return;
        }
        // A repeat request during a run shows the disconnect dialog to non-hosts and a short toast
        // to the host.
        if (!LiveManager.getInstance().isHostMode()) {
            LiveManager.getInstance().showDisconnectDialog2();
        } else {
            Toast.makeText(this, "优化中...", Toast.LENGTH_SHORT).show();
        }
    }

    public void refreshHonorCount() {
        // A single copy of the member list feeds the honor tab count and both adapters.
        ArrayList<UserInfo> users = LiveManager.getInstance().copyMembers();
        tabHonorText.setText(String.format(AppUtils.getStringRes(R.string.live_room_title_honor), users.size()));
        if (chatAdapter != null) {
            chatAdapter.setUserList(users);
        }
        if (honorAdapter != null) {
            honorAdapter.setList(users);
        }
    }

    @Override
    public void onMicrophoneClick() {
        // Sends the call through the same click path as the ivPriviNix view.
        onClick(findViewById(R.id.ivPriviNix));
    }
}
