package com.app.hero.ui.live;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.listener.TabListener;
import app.listener.ClickListener;
import app.listener.RoomEventListener;
import app.chat.ChatHistoryListener;
import app.chat.ChatInputListener;
import app.gift2.FriendInfo;
import app.gift2.GiftMessage;
import app.gift2.RoomInfo;
import app.gift2.TagInfo;
import app.bgmusic.BlackListManager;
import app.filter.FilterWords;
import app.live.LiveManager;
import app.api.RoomApi;
import app.util.AppUtils;
import app.util.BitmapLoader;
import app.util.Logger;
import app.util.MessageHelper;
import app.ui.gift.GiftListener;
import app.speedtest.SpeedTestListener;
import app.dialog.ConfirmDialog;
import app.dialog.DialogClickListener;
import app.dialog.ItemSelectListener;
import app.dialog.LoadingDialog;
import app.carshop.dialog.DialogCallback;
import app.carshop.dialog.ExitDialog;
import app.carshop.dialog.RequestListener;
import app.live.adapter.ResourceTextHelper;
import app.live.adapter.SongEventListener;
import app.live.adapter.TextStyleHelper;
import app.live.gift.GiftAnimator;
import app.live.gift.OnGiftShownListener;
import app.live.gift2.GiftPanelHost;
import app.reward.OnlineRewardPanel.PanelHost;
import app.refresh.RefreshListener;
import app.gifteffect.LiveGiftListener;
import app.pay.PurchaseDialog;
import app.purchase.PurchaseCheck;
import app.song.SongVolumeState;
import audio.VocalVolumeController;
import com.app.hero.ui.R;
import com.app.hero.ui.chat.photos.PhotoImgsActivity;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.RoomRoundProgressBar;
import com.app.hero.ui.live.adapter.QuickMessageContentLayoutManager;
import com.app.hero.ui.live.view.SvgaIconListener;
import com.app.hero.ui.onlineplayer.OnlinePlayerLrcView;
import com.app.hero.ui.onlineplayer.OnlinePlayerMulLrcView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;

public class LiveMainActivity extends SwipeBackActivity implements GestureDetector.OnGestureListener, View.OnTouchListener, View.OnClickListener, Animation.AnimationListener, ViewPager.j_2, RoomEventListener, ClickListener, GiftListener, RefreshListener, RequestListener, ItemSelectListener, LoadingDialog.LoadingCallback, DialogCallback, View.OnKeyListener, AttentionController.AttentionListener, TabListener, PhotoImgsActivity.PhotoListener, View.OnLongClickListener, ChatInputListener, ChatHistoryListener, ResourceTextHelper.Callback, TextStyleHelper.Callback, View.OnFocusChangeListener, SpeedTestListener, SongEventListener, LinkMicrophoneHeadFragment.LinkMicrophoneListener, LiveGiftListener, SvgaIconListener, PanelHost, GiftPanelHost {

    /**
     * This flag is static, so it is shared by every instance in the process.
     */
    private static boolean cachedFlag;

    public static PhotoImgsActivity.PhotoListener photoListener;

    private FriendInfo currentSong;

    private LinearLayout leftPanel;

    private LinearLayout bottomBarLayout;

    private ImageView avatarView;

    private LinearLayout giftPanel2;

    private final String TAG;

    private final int DEFAULT_MAI_LIST_LOAD;

    private final int UNIFIED_MESSAGE;

    private final int DEFAULT_POLL_ROOMINFO_TIME;

    private final int DEFAULT_RECONNECTION_TIME;

    private final int TIP_TIME;

    private final int MAX_PUBLIC_CHAT_SIZE;

    private final int MAX_PRIVATE_CHAT_SIZE;

    private final int FLING_MIN_DISTANCE;

    private final int FLING_MIN_VELOCITY;

    private final int LONG_PRESS_DELAY;

    private final int TIP_SHOW_TIME;

    private final int SEAT_REFRESH_TIME;

    private float accompanimentVolume;

    private float lastDownY;

    private float effectVolume;

    private int pitchOffset;

    private float dragDistance;

    private String roomKey;

    private String currentUserId;

    private RoomApi dialogHolder;

    public RoomInfo roomInfo;

    private LoadingDialog loadingDialog;

    private ConfirmDialog confirmDialog;

    private ConfirmDialog tipDialog;

    private ExitDialog exitDialog;

    private boolean isLoadingMore;

    private OnlinePlayerLrcView lrcView;

    private OnlinePlayerMulLrcView mulLrcView;

    private Bitmap coverBitmap;

    private ArrayList<GiftMessage> chatMessages;

    private RelativeLayout footerPanel;

    private RelativeLayout bottomLayout;

    private LinearLayout honorTabLayout;

    private LinearLayout carTabLayout;

    private RelativeLayout linkMicTabLayout;

    private RelativeLayout bottomLayout2;

    private LinearLayout titleBarLayout;

    private boolean hasPendingLayout;

    private RoomRoundProgressBar roundProgressBar;

    /**
     * Tabs are numbered from 1, and tab 1 is the chat tab.
     */
    public int currentTab;

    // 选中tab长度
    public int itemWidth;

    private ImageView hotIcon;

    private TextView chatTabText;

    private TextView fansText;

    private TextView countText;

    private TextView familyTabText;

    private TextView idText;

    private TextView countText3;

    private View chatEmptyView;

    private View midDivider;

    private View bottomDivider;

    private int baseWidth;

    private RelativeLayout animationContainer;

    private RelativeLayout bannerPanelTwo;

    private boolean flinging;

    private LinearLayout quickMessageLayout;

    private Map<Integer, ArrayList<TagInfo>> quickMessageMap;

    private List<TagInfo> quickMessageList2;

    private RecyclerView quickMessageList;

    private RecyclerView guestRecycler;

    private boolean panelOpened;

    private boolean emojiVisible;

    // 进入房间记录的延迟秒数
    private long autoDelaySeconds;

    public boolean isAdmin;

    private Lock chatLock;

    private boolean chatPaused;

    private Handler mainHandler2;

    private Handler uiHandler;

    private Runnable pendingTask;

    private boolean taskScheduled;

    private void addMsgToPublicList(GiftMessage msg) {

        if (chatMessages == null) {
            chatMessages = new ArrayList<>();
        }
        chatMessages.add(msg);
        Logger.kLog("-------> addMsgDataToChatPublicList isFlingListView:" + flinging);
        // The list is trimmed only when chat is not paused and the list is not being flung, so it
        // can grow past its limit while the user scrolls.
        if (!this.chatPaused && !flinging) {
            Logger.kLog("-------> addMsgDataToChatPublicList checkPublicChatListSize");
            trimPublicChatList();
        }
        // 聊天界面选中才去掉隐藏提示
        if (currentTab != 1) {
            if (chatEmptyView != null) {
                chatEmptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 初始化播放器的相关设置
     *
     * */
    private void applySingingSettings() {
        Logger.getInstance().debugLog("开始演唱 2222");
        SongVolumeState songValume = LiveManager.getInstance().getMagicValue();
        // With no stored state, AppUtils defaults are used, with key 0 and music volume 1.0.
        // lastDownY holds the mic volume and dragDistance holds the music volume.
        if (songValume == null) {
            accompanimentVolume = AppUtils.volumeLow;
            lastDownY = AppUtils.speedHigh;
            effectVolume = AppUtils.fadeRatio;
            pitchOffset = 0;
            dragDistance = 1.0f;
        }else {
            accompanimentVolume = songValume.accompanyVolume;
            lastDownY = songValume.micVolume;
            effectVolume = songValume.reverbLevel;
            pitchOffset = songValume.key;
            dragDistance = songValume.musicVolume;
        }

        LiveManager.getInstance().setAccompanyVolume(accompanimentVolume);// 伴奏音量
        LiveManager.getInstance().setMicVolume(lastDownY);// 麦克风音量
        LiveManager.getInstance().setReverbLevel(effectVolume);//混响设置
        LiveManager.getInstance().setKey(pitchOffset);//音调
        LiveManager.getInstance().setMusicVolume(dragDistance);
        VocalVolumeController.Companion.applyVolume(lastDownY);//人声音量
        // Message 103 is sent 1 s after every value has been pushed to LiveManager.
        uiHandler.sendEmptyMessageDelayed(103, 1 * 1000);
    }

    /**
     * 发言
     *
     * @param text
     *            内容
     */
    private void sendChatText(final String text) {

        // The filter path is taken only with a known user, a known room, a filter turned on and
        // non-empty text. Everything else is echoed at once.
        if (currentUserId != null && roomInfo != null
                && (roomInfo.maskFilter || roomInfo.blockFilter)
                && text != null && text.length() > 0) {
            sendFilteredMessage(text);
            return;
        }
        addLocalChatMessage(text);
    }

    private void resetPendingRefresh(){
        // The flag is cleared before posting, so repeated calls post message 107 only once per set
        // flag. The message is delivered 5 s later.
        if (isLoadingMore) {
            isLoadingMore = false;
            uiHandler.sendEmptyMessageDelayed(107, 5000);
        }
    }

    /**
     * 处理收到的聊天消息
     *
     * @param message
     */
    private void handleIncomingMessage(GiftMessage message) {
        // Type 4 is kept only if the current user is its receiver or sender. With no current user,
        // every type 4 message is dropped.
        if (message.getType() == 4) {
            if (currentUserId == null || (!currentUserId.equals(message.getUserId()) && !currentUserId.equals(message.getSendUserId()))) {
                return;
            }
        }
        ArrayList<Integer> userlvArrays = message.getUserlvArrays();
        ArrayList<String> keyArrays = message.getKeyArrays();
        String msgContent = message.getMsgContent();
        if (msgContent != null && msgContent.trim().length() > 0) {
            // Mentions are decorated twice: once on the raw content and once on the formatted
            // text. The formatted text is read after the new content has been stored.
            msgContent = decorateMentions(message, userlvArrays, keyArrays, msgContent, null);
            message.setMsgContent(msgContent);
            msgContent = message.getFormattedText();
            msgContent = decorateMentions(message, userlvArrays, keyArrays, msgContent, null);
            message.setFormattedText(msgContent);
        }
        if (message.getMsgContent().contains(getString(R.string.live_room_link_microphone))
                && currentUserId.equals(message.getUserId())
                && LiveManager.getInstance().isPresenter() && currentTab != 5) {
            if (bottomDivider != null) {
                bottomDivider.setVisibility(View.VISIBLE);
            }
        }

        // When the public screen is on, types 4, 7 and 8 only pass if they involve the current
        // user and the sender is not blacklisted. Type 4 already passed the user check above, so
        // this check matters only for 7 and 8.
        if (emojiVisible) {
            // 与自己相关的消息
            if (message.getType() == 4 || message.getType() == 8 || message.getType() == 7) {
                if (currentUserId == null || (!currentUserId.equals(message.getUserId()) && !currentUserId.equals(message.getSendUserId()))) {
                    return;
                }
                if (BlackListManager.Companion.getInstance().isBlacklisted(message.getSendUserId())) {
                    return;
                }
                // A clone rebuilt as a private message goes to the public list, and the original
                // goes to appendChatMessage, so one message can appear in both places. A null
                // clone skips only the public copy.
                GiftMessage cloneMessage = message.clone();
                if (cloneMessage != null) {
                    buildPrivateMessage(cloneMessage);
                    addMsgToPublicList(cloneMessage);
                }
                appendChatMessage(message);
                return;
            }
            addMsgToPublicList(message);
            return;
        }

        // 与自己相关的消息
        if (message.getType() == 4) {
            if (currentUserId == null || (!currentUserId.equals(message.getUserId()) && !currentUserId.equals(message.getSendUserId()))) {
                return;
            }
            if (BlackListManager.Companion.getInstance().isBlacklisted(message.getSendUserId())) {
                return;
            }
            GiftMessage cloneMessage = message.clone();
            if (cloneMessage != null) {
                buildPrivateMessage(cloneMessage);
                addMsgToPublicList(cloneMessage);
            }
            appendChatMessage(message);
            return;
        }
        addMsgToPublicList(message);
    }

    /**
     * 初始化快捷消息
     */
    private void initQuickMessages() {
        quickMessageMap = LiveManager.getInstance().groupMessagesByType(currentUserId);
        if(quickMessageList2 == null){
            quickMessageList2 = new ArrayList<TagInfo>();
            List<Integer> indexList = new ArrayList<Integer>();

            // The map is rebuilt on every call, but the tab list is built only once. It keeps one
            // entry per non-empty level, in ascending level order, copying the level and tag from
            // that level's first item. Example: {3:[a], 1:[b,c], 2:[]} gives [level 1 from b,
            // level 3 from a].
            for (Integer level : quickMessageMap.keySet()) {
                List<TagInfo> mapList = quickMessageMap.get(level);
                if(mapList.size() > 0){
                    indexList.add(level);
                }
            }
            Collections.sort(indexList);
            for(int i = 0 ; i < indexList.size(); i++){
                List<TagInfo> mapList = quickMessageMap.get(indexList.get(i));
                if(mapList.size() > 0){
                    TagInfo tagInfo = mapList.get(0);
                    TagInfo listTagInfo = new TagInfo();
                    listTagInfo.setLevel(tagInfo.getLevel());
                    listTagInfo.setTag(tagInfo.getTag());
                    quickMessageList2.add(listTagInfo);
                }
            }

        }
        quickMessageList = (RecyclerView) quickMessageLayout.findViewById(R.id.quick_message_lv);

        quickMessageList.setLayoutManager(new QuickMessageContentLayoutManager(this));

        guestRecycler = (RecyclerView) findViewById(R.id.quick_message_type_lv);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.E2(0);
        guestRecycler.setLayoutManager(manager);
        // The type list starts hidden.
        guestRecycler.setVisibility(View.GONE);
        if(quickMessageList2.size() > 0){
            refreshSeatAdapters(quickMessageList2.get(0));
        }else {
            // With no levels, a placeholder tag under connectState is shown with the custom label.
            // An empty list is put under the same level so the map holds an entry for the tab
            // being shown.
            TagInfo tagInfo2 = new TagInfo();
            tagInfo2.setLevel(LiveManager.getInstance().connectState);
            tagInfo2.setTag(AppUtils.getStringRes(R.string.live_room_custom_quick_message));
            quickMessageMap.put(LiveManager.getInstance().connectState, new ArrayList<TagInfo>());
            refreshSeatAdapters(tagInfo2);
        }

    }

    /**
     * 发送过滤后的消息
     *
     * @param message_text
     */
    private void sendFilteredMessage(final String message_text) {
        // Filtering runs on a new thread. Every UI step, including the toast, the dialog and the
        // hand-off of the message, is posted back to the main thread.
        new Thread() {
            public void run() {
                int filter_level = 0;
                String send_text = message_text;
                if (currentUserId != null && roomInfo != null
                        && (roomInfo.maskFilter || roomInfo.blockFilter)
                        && message_text != null && message_text.length() > 0) {
					/*
					 * 发送敏感词处理，3级(0不屏蔽，1屏蔽，2提示)
					 */
                    String[] temp = FilterWords.Companion.getInstance().filterSend(message_text);
                    // filterSend returns the text in slot 0 and the level as a string in slot 1. A
                    // non-numeric level makes parseInt throw, which ends this thread and sends
                    // nothing.
                    filter_level = Integer.parseInt(temp[1]);
                    Logger.kLog("filterWords filterLv " + filter_level);
                    // maskFilter swaps in the filtered text but keeps the level. Levels 1 and 2
                    // still go to the warning or the dialog below, so masking alone does not
                    // guarantee the message is sent.
                    if (roomInfo.maskFilter) {
						/* 使用过滤后的文本 */
                        send_text = temp[0];
                    } else if (roomInfo.blockFilter && filter_level > 0) {
                        FilterWords.Companion.getInstance().recordSend(message_text, 0, currentUserId, filter_level);
                        filter_level = 0;
                    }
                }

                final GiftMessage msg = new GiftMessage();
                msg.setMsgId("1");
                msg.setSendUserId(currentUserId);
                msg.setSendUserName(roomInfo.nickname);
                msg.setType(1);
                msg.setUserId(currentUserId);
                msg.setRevUserName(roomInfo.nickname);
                msg.setMsgContent((new StringBuilder()).append(roomInfo.nickname).append(":").append(send_text).toString());
                ArrayList<String> nameArrays = new ArrayList<String>();
                nameArrays.add(roomInfo.nickname);
                msg.setKeyArrays(nameArrays);
                ArrayList<String> colors = new ArrayList<String>();
                if (LiveManager.getInstance().isAdmin(currentUserId)) {
                    colors.add("255|0|0");
                } else
                    colors.add("0|0|255");
                msg.setKeyColorStrings(colors);

                ArrayList<String> linkKeyArrays2 = new ArrayList<String>();
                linkKeyArrays2.add(currentUserId);
                msg.setLinkKeyArrays(linkKeyArrays2);
                ArrayList<Integer> userptArrays4_1 = new ArrayList<Integer>();
                userptArrays4_1.add(roomInfo.userLevel);
                msg.setUserlvArrays(userptArrays4_1);
				/* 发送 */
                switch (filter_level) {
                    case 1:
						/* 提示 */
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MessageHelper.showWarningToast("输入文字中包含了非法敏感词，请修改后再发送。");
                            }
                        });
                        // Level 1 only warns the user. The message is never sent on this path.
                        if (roomInfo.blockFilter) {
							/* 加入屏蔽记录 */
                            FilterWords.Companion.getInstance().recordSend(message_text, 0, currentUserId, filter_level);
                        }
                        break;
                    case 2:
						/* 显示是否发送对话框 */
                        final int level = filter_level;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showFilterDialog(message_text, level, msg);
                            }
                        });
                        break;
                    default:
                        // Level 3 can reach this branch with blockFilter on only when maskFilter
                        // is also on, because the blockFilter-only path has already reset every
                        // positive level to 0.
                        if (filter_level == 3 && roomInfo.blockFilter) {
							/* 加入屏蔽记录 */
                            FilterWords.Companion.getInstance().recordSend(message_text, 0, currentUserId, filter_level);
                        }
                        HeroApplication.postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                handleNewMessage(msg);
                            }
                        });
                        break;
                }
            }

            private void showFilterDialog(final String message_text, final int filter_level, final GiftMessage msg) {
                ConfirmDialog dialog = new ConfirmDialog(LiveMainActivity.this, new DialogClickListener() {

                    @Override
                    public void onChoice(int index) {
                        if (index == 1) {
							/* 进入编辑框 */
                            if (roomInfo.blockFilter) {
								/* 加入屏蔽记录 */
                                FilterWords.Companion.getInstance().recordSend(message_text, 2, currentUserId, filter_level);
                            }
                        } else {
							/* 直接发送消息 */
                            handleNewMessage(msg);
                            if (roomInfo.blockFilter) {
								/* 加入屏蔽记录 */
                                FilterWords.Companion.getInstance().recordSend(message_text, 1, currentUserId, filter_level);
                            }
                        }
                    }
                });
                dialog.setTitle(AppUtils.getStringRes(R.string.dia_warm_prompt));
                dialog.setMessage("输入文字中有可能包含了非法敏感词，建议您检查修改后再发送");
                dialog.setButtons("修改", "直接发送");
                dialog.setCancelable(false);
                dialog.show();
            }
        }.start();

    }

    private void scheduleRoomEntry() {
        // Zero disables the record. The delay is in seconds, so 5 becomes 5000 ms. cachedFlag is
        // read when the timer fires, not when it is scheduled, and the save runs off the main
        // thread.
        if (autoDelaySeconds != 0) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (cachedFlag) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                dialogHolder.saveRoomEnterHistory(currentUserId, roomKey);
                            }
                        }).start();
                    }
                }
            }, autoDelaySeconds * 1000);
        }
    }

    private synchronized void sendPhotoBitmap(Bitmap bitmap) {
        // A gift is shown only for a non-null bitmap while the activity is alive and on top. Its
        // callback message is retagged as 4 before it reaches uiHandler.
        if (bitmap != null && !isDestroyed && isActivityOnTop()) {
            new GiftAnimator(this, animationContainer, bitmap).showGift(new OnGiftShownListener() {
                @Override
                public void onGiftShown(Message msg) {
                    if(msg != null){
                        msg.what = 4;
                        uiHandler.sendMessage(msg);
                    }
                }
            });
        }

    }

    /**
     * 名字
     */
    private void initRoomTitle() {
        TextView namView = (TextView) findViewById(R.id.roomNameView);
        // Rooms of type 2 show altName instead of roomName.
        if (roomInfo.roomType == 2) {
            namView.setText(roomInfo.altName);
        } else {
            namView.setText(roomInfo.roomName);
        }
        updateCollectionIcon();

        //公屏状态
        emojiVisible = roomInfo.emojiEnabled == 1;
        LiveManager.getInstance().isLivePlaying = emojiVisible;

        refreshRoomSettings();

    }

    private void onDialogDismissed(DialogInterface dialogInterface) {

        // The lock is held only while posting. The dialog is shown 100 ms later, outside the lock,
        // and nothing is shown when mainHandler2 is null.
        chatLock.lock();

        if (mainHandler2 != null) {
            mainHandler2.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // 弹出dialog
                    exitDialog.show();
                }
            }, 100);
        }
        chatLock.unlock();
    }


    /**
     * 将用户在界面上发送的一条文本消息格式化为 GiftMessage 并交给 LiveManager，同时触发 UI 更新
     * ，相当于本地回显。
     *
     * @param msgText 输入框中的原始文本内容
     */
    private void addLocalChatMessage(String msgText) {
        // ---------- 构建 GiftMessage 对象 ----------
        final GiftMessage msg = new GiftMessage();
        msg.setMsgId("1");                            // 消息ID（本地生成，固定为1）
        msg.setSendUserId(currentUserId);             // 发送者用户ID
        // roomInfo is dereferenced with no check, so it must be set before this runs.
        msg.setSendUserName(roomInfo.nickname);       // 发送者昵称
        msg.setType(1);                               // 消息类型：1
        msg.setUserId(currentUserId);                 // 消息所属用户
        msg.setRevUserName(roomInfo.nickname);        // 接收者昵称（这里设置为自己）
        msg.setMsgContent((new StringBuilder())
                .append(roomInfo.nickname)
                .append(":")
                .append(msgText).toString());           // 消息内容格式：“昵称:原始文本”

        // 设置键名数组，这里只包含发送者的昵称
        ArrayList<String> nameArrays = new ArrayList<String>();
        nameArrays.add(roomInfo.nickname);
        msg.setKeyArrays(nameArrays);

        // 设置键对应的颜色（管理员红色，普通用户蓝色）
        ArrayList<String> colors = new ArrayList<String>();
        if (LiveManager.getInstance().isAdmin(currentUserId))
            colors.add("255|0|0");      // 红色
        else
            colors.add("0|0|255");      // 蓝色
        msg.setKeyColorStrings(colors);

        // 设置链接键
        ArrayList<String> linkKeyArrays2 = new ArrayList<String>();
        linkKeyArrays2.add(currentUserId);
        msg.setLinkKeyArrays(linkKeyArrays2);

        // 设置用户等级数组
        ArrayList<Integer> userptArrays4_1 = new ArrayList<Integer>();
        userptArrays4_1.add(roomInfo.userLevel);
        msg.setUserlvArrays(userptArrays4_1);

        // ---------- 本地保存消息 ----------
        LiveManager.getInstance().sendMsgIfAllowed(msg);
        // 如果当前不是聊天tab（应该是1），则切换到聊天tab，确保用户能看到刚发送的消息
        if (currentTab != 1) {
            switchTab(1);
        }
        // 重置输入框
        resetChatInput();
    }

    /**
     * 检查是否需要显示付费弹窗，不需要则进入麦序
     *
     * @return 是否已展示付费弹窗
     */
    private boolean handlePurchaseCheck(PurchaseCheck check, boolean cancelable) {
        if (check.needsPurchase()) {
            PurchaseDialog dialog = new PurchaseDialog(this);
            // The dialog width is 1.35 times baseWidth, so 400 gives 540.
            int w = (int) (baseWidth * 1.35f);
            dialog.show(bannerPanelTwo, check, w, 0);
            dialog.setCancelable(cancelable);
            return true;
        }
        // Returns true only when the dialog is shown. Otherwise the user is queued right away and
        // false is returned.
        LiveManager.getInstance().queueRemoteUser(check.getUserId(), check.getRoomId());
        return false;
    }

    private View placeViewAt(ViewGroup parent, View view, int[] coords) {
        // coords needs at least two entries: x becomes the left margin and y the top margin. These
        // are LinearLayout params, so the margins apply only under a LinearLayout parent.
        int x = coords[0];
        int y = coords[1];
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = x;
        params.topMargin = y;
        view.setLayoutParams(params);

        return view;
    }

    private synchronized void initTitleViews() {
        // 初始化
        if (chatTabText == null) {
            this.hotIcon = (ImageView) this.findViewById(R.id.tabLineView);
            if(this.hotIcon == null && this.leftPanel != null){
                this.hotIcon = (ImageView) this.leftPanel.findViewById(R.id.tabLineView);
            }
            this.chatTabText = (TextView) this
                    .findViewById(R.id.titleChatPublicView);
            this.fansText = (TextView) this
                    .findViewById(R.id.titleChatPrivateView);

            this.countText = (TextView) this
                    .findViewById(R.id.titleHonorView);

            this.familyTabText = (TextView) this
                    .findViewById(R.id.titleCarView);

            this.idText = (TextView) this
                    .findViewById(R.id.titleLinkMicrophoneView);

            this.countText3 = (TextView) this
                    .findViewById(R.id.titleDKView);

            this.chatEmptyView = this
                    .findViewById(R.id.titleChatPublicTagView);
            this.midDivider = this
                    .findViewById(R.id.titleChatPrivateTagView);
            this.bottomDivider = this
                    .findViewById(R.id.titleLinkMicrophoneTagView);
        }
        // Without the indicator or the chat title, nothing below runs: no widths, no visibility
        // changes and no mic switch listener.
        if (this.hotIcon == null || this.chatTabText == null)
            return;

        // 选中tab长度
        this.itemWidth = ScreenAdapter.screenWidth / countMenuItems();
        // 设置 背景选中长度
        ViewGroup.LayoutParams params = this.hotIcon.getLayoutParams();
        params.width = itemWidth;
        if(this.coverBitmap == null) {
            this.coverBitmap =  BitmapLoader.loadBitmap(R.drawable.live_room_title_focus);
        }

        if (this.coverBitmap != null && this.itemWidth != this.coverBitmap.getWidth()) {
            // Both axes use the same ratio, so the height changes with the width. Example: a 108
            // px wide image and a 216 px tab give 2.0. When the widths already match, no bitmap is
            // set here.
            float scaleX = this.itemWidth * 1.0f
                    / this.coverBitmap.getWidth();
            Bitmap tempBitmap = BitmapLoader.scaleBitmap(this.coverBitmap, scaleX, scaleX);
            if (tempBitmap != null) {
                this.hotIcon.setImageBitmap(tempBitmap);
            }
        }

        // 设置选中tab指示条的位置
        if(this.currentTab == 6){
            if(this.isAdmin){
                // Tab n puts the indicator at (n-1)*itemWidth. For tab 6, non-admins lose one slot
                // because the link-mic tab is hidden for them. With itemWidth 216, admins get 1080
                // and others get 864.
                this.hotIcon.setLeft((this.currentTab - 1) * this.itemWidth);
            }else {
                this.hotIcon.setLeft((this.currentTab - 2) * this.itemWidth);
            }
        }else {
            this.hotIcon.setLeft((this.currentTab - 1) * this.itemWidth);
        }

        // 各个tab的宽度
        ViewGroup.LayoutParams chatParam = this.footerPanel
                .getLayoutParams();
        if (chatParam != null)
            chatParam.width = itemWidth;

        chatParam = this.bottomLayout.getLayoutParams();
        if (chatParam != null)
            chatParam.width = itemWidth;
        chatParam = this.honorTabLayout
                .getLayoutParams();
        if (chatParam != null)
            chatParam.width = itemWidth;
        chatParam = this.carTabLayout
                .getLayoutParams();
        if (chatParam != null)
            chatParam.width = itemWidth;

        if(this.isAdmin) {
            this.linkMicTabLayout.setVisibility(View.VISIBLE);
            chatParam = this.linkMicTabLayout
                    .getLayoutParams();
            if (chatParam != null)
                chatParam.width = itemWidth;
        }else {
            this.linkMicTabLayout.setVisibility(View.GONE);
        }

        if(this.roomInfo != null && roomInfo.dkText != null && roomInfo.dkText.trim().length() > 0){
            this.bottomLayout2.setVisibility(View.VISIBLE);
            chatParam = this.bottomLayout2
                    .getLayoutParams();
            if (chatParam != null)
                chatParam.width = itemWidth;
            ((TextView)this
                    .bottomLayout2
                    .findViewById(R.id.titleDKView)).setText(roomInfo.dkText);
        }else {
            this.bottomLayout2.setVisibility(View.GONE);
        }

		/*-----------------------------------------------------------------------------*/
        if (bottomBarLayout == null) {
            bottomBarLayout = (LinearLayout) findViewById(R.id.tipLm_control_layout);
            giftPanel2 = (LinearLayout) findViewById(R.id.link_microphone_head_user_layout);
            avatarView = (ImageView) findViewById(R.id.lm_control_switch);
            bottomBarLayout.setVisibility(View.GONE);
            giftPanel2.setVisibility(View.GONE);
            if (this.currentSong != null && giftPanel2 != null && this.currentSong.getMicStatus() == 5) {
                giftPanel2.setVisibility(View.VISIBLE);
            }
        }
        final LiveMainActivity self = this;
        // A new listener is set on every call and replaces the previous one.
        avatarView.setOnClickListener((v -> self.toggleMic(v)));
    }

    private void safeSendMessage(String action, String userId, String extra) {
        // Any exception from the popup is printed and swallowed, so the caller never sees it.
        try {
            showPopupDialog(action, userId, extra, roomKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resetLayoutState() {
        // The flag is cleared before applyLayout runs, so anything applyLayout reads sees false.
        this.hasPendingLayout = false;
        applyLayout(true, false);
    }

}
