package com.app.hero.ui.live;

import app.chorus.download.UserSession;
import adapter.LiveRepository;
import adapter.ResourceTextHelper;
import app.live.adapter.SongEventListener;
import app.live.adpoint.AdPointBanner;
import app.api.LiveApiClient;
import audio.VocalVolumeController;
import app.bgmusic.GiftSender;
import app.bgmusic.GalnoTecManager;
import data.DataListener;
import app.dialog.ConfirmDialog;
import app.dialog.DialogClickListener;
import app.dialog.ItemSelectListener;
import app.dialog.LoadingDialog;
import flow.AiqaWebView;
import flow.Flow;
import app.live.gift2.GiftPanelHost;
import app.ui.gift.GiftListener;
import app.listener.ClickListener;
import app.listener.RoomEventListener;
import app.listener.TabListener;
import app.carshop.dialog.DialogCallback;
import menu.LocalSong;
import app.carshop.dialog.MoreMenuDialog;
import app.carshop.dialog.RecordCallback;
import app.carshop.dialog.RequestDialog;
import app.carshop.dialog.RequestListener;
import app.gift2.FriendInfo;
import app.gift2.GiftMessage;
import app.gift2.RoomInfo;
import app.gift2.SongInfo;
import app.gift2.SongMeta;
import app.gift2.UserInfo;
import net.NetworkException;
import pay.AddSongResult;
import pay.PayInfo;
import player.MusicPlayer;
import recorder.RecordController;
import refresh.RefreshListener;
import app.reward.OnlineRewardPanel;
import app.live.LiveManager;
import display.DisplayUtils;
import settings.SongVolumeState;
import app.speedtest.SpeedTestListener;
import app.live.gift.SvgaGiftPlayer;
import app.util.AppUtils;
import app.util.JsonUtil;
import app.util.Logger;
import app.notify.MessageManager;
import com.app.hero.ui.R;
import com.app.hero.ui.chat.photos.PhotoImgsActivity;
import com.app.hero.ui.context.ActivityStack;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.BaseRecyclerView;
import com.app.hero.ui.customview.RoomRoundProgressBar;
import com.app.hero.ui.customview.kotlin.CircleProgressBar;
import com.app.hero.ui.live.view.SvgaIconListener;
import com.app.hero.ui.onlineplayer.OnlinePlayerLrcView;
import com.app.hero.ui.webview.LiveAgreementDialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Live room screen. It implements many listener interfaces so that it can pass itself as the
 * callback, as it does for AttentionController and MoreMenuDialog.
 */
public class LiveMainActivity extends SwipeBackActivity implements
        GestureDetector.OnGestureListener,
        View.OnTouchListener,
        View.OnClickListener,
        Animation.AnimationListener,
        ViewPager.j_2,
        RoomEventListener,
        ClickListener,
        GiftListener,
        RefreshListener,
        RequestListener,
        ItemSelectListener,
        LoadingDialog.LoadingCallback,
        DialogCallback,
        View.OnKeyListener,
        AttentionController.AttentionListener,
        TabListener,
        PhotoImgsActivity.PhotoListener,
        View.OnLongClickListener,
        AiqaWebView,
        Flow,
        ResourceTextHelper.Callback,
        LiveRepository.Callback,
        View.OnFocusChangeListener,
        SpeedTestListener,
        SongEventListener,
        LinkMicrophoneHeadFragment.LinkMicrophoneListener,
        DataListener,
        SvgaIconListener,
        OnlineRewardPanel.PanelHost,
        GiftPanelHost {

    private static boolean sharedFlag;

    public static PhotoImgsActivity.PhotoListener photoListener;
    private CircleProgressBar loadingProgress;
    private long lastClickTime;
    private FriendInfo currentSong;
    private LinearLayout chatContainer;
    private int listHeight;
    private final String roomHint;
    private final int maxCount;
    private final int sideMargin;
    private final int orientation;
    private float accompanimentVolume;
    private float lastDownY;
    private float effectVolume;
    private int pitchOffset;
    private float dragDistance;
    private String currentUserId;
    public RoomInfo roomInfo;
    private InputMethodManager inputMethodManager;
    private RequestDialog giftPanel;
    private MoreMenuDialog giftModel;
    private LoadingDialog loadingDialog;
    private ConfirmDialog promptDialog;
    private ConfirmDialog confirmDialog;
    private LiveApiClient rankModel;
    private OnlinePlayerLrcView lrcView;
    private RelativeLayout lrcLayout;
    private boolean isFullScreen;
    private BaseRecyclerView songListView;
    private RelativeLayout contentLayout;
    private ArrayList<GiftMessage> chatMessages;
    private ArrayList<SongMeta> seatList;
    private RelativeLayout contentLayout2;
    private EditText inputEdit;
    private LinearLayout bottomBar2;
    private LinearLayout bottomBar3;
    private TextView countText;
    private RelativeLayout bannerLayout;
    private RoomRoundProgressBar progressBar;
    private boolean chatVisible;
    private int challengeSeconds;
    public final int maxItems2;
    public int itemWidth;
    private TextView titleText;
    private LocalSong countdownTimer;
    private RelativeLayout animationContainer;
    private GiftSender pagerModel;
    private AttentionController dialog;
    private boolean stateFlag;
    private OnlineRewardPanel dialogManager;
    private View divider;
    private boolean emojiVisible;
    public boolean isAdmin;
    private boolean isLiveMessageAllowed;
    private ImageView emojiButton;
    private int menuHeight;
    private View overlayView;
    private ArrayList<SvgaGiftPlayer> pendingList;
    private LiveAgreementDialog webDialog;
    private AdPointBanner adPointView;
    private boolean isConnected;
    private boolean chatInputOpen;
    private int frameCount;
    private Handler mainHandler2;
    private Handler uiHandler;
    private Runnable pendingTask;
    private RecordController recordHelper;

    private void exitRoom() {
        if (adPointView != null) {
            adPointView.clear();
            adPointView = null;
        }
        GalnoTecManager.Companion.getInstance().stopPlayback();
        MusicPlayer.Companion.getInstance().stop();

        // In host mode the activity finishes here only when exitRoomSafely() returns false. A true
        // result leaves it open.
        if (LiveManager.getInstance().isHostMode()) {
            if (!LiveManager.getInstance().exitRoomSafely()) {
                finish();
            }
        } else {
            finish();
        }
    }

    private void toggleMic(View view) {
        // Debounce: taps within 500 ms of the last accepted tap are dropped. lastClickTime moves
        // only on accepted taps, so fast repeated tapping cannot extend the window.
        if (System.currentTimeMillis() - lastClickTime < 500) {
            return;
        }

        lastClickTime = System.currentTimeMillis();
        // The flag is flipped first, then written to currentSong and LiveManager, so both receive
        // the same value. currentSong must be non-null here.
        isLiveMessageAllowed = !isLiveMessageAllowed;
        currentSong.setLmOpen(isLiveMessageAllowed);
        LiveManager.getInstance().setLmState(currentSong.getSongId(), isLiveMessageAllowed);
    }

    private void showChatInput() {
        captureBottomHeight();
        restoreBottomBar();
        chatInputOpen = true;
        emojiButton.setImageResource(R.drawable.emojiface);

        // The input method service is looked up once and then cached.
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        // The field takes focus before the keyboard is requested, because the soft keyboard
        // attaches to the focused view.
        inputEdit.requestFocus();
        inputMethodManager.showSoftInput(inputEdit, 0);
        overlayView.setVisibility(View.VISIBLE);
    }

    private Animation createSlideAnimation(int from, int to) {

        // Slots are counted from 1 and move only along X. Only a non-admin target of 6 stops one
        // slot short. With itemWidth 100, from 2 to 6: an admin moves 100→500, others 100→400.
        return to == 6 ?
                (isAdmin ? new TranslateAnimation(
                        (from - 1) * itemWidth,
                        (to - 1) * itemWidth,
                        0, 0)
                        : new TranslateAnimation(
                        (from - 1) * itemWidth,
                        (to - 2) * itemWidth,
                        0, 0))
                : new TranslateAnimation(
                (from - 1) * itemWidth,
                (to - 1) * itemWidth,
                0, 0);
    }

    private void buildPrivateMessage(GiftMessage d) {
        String msg = "[私聊]";
        String text = d.getFormattedText();
        // The formatted text is used when it is non-empty, otherwise the raw content.
        // getFormattedText() must not return null.
        if (text.length() > 0) {
            msg += text;
        } else {
            msg += d.getMsgContent();
        }

        if (msg.contains("[语音]")) {
            // replaceAll takes a regex, so the brackets are escaped. Every voice tag is removed,
            // not just the first.
            msg = msg.replaceAll("\\[语音\\]", "");
        }

        d.setMsgContent(msg);

        ArrayList<String> arrayList = new ArrayList<>();
        // The key, colour and link lists are built in the same order: tag, sender, then receiver.
        // The receiver is added only when the message's user is not the current user.
        if (currentUserId != null && currentUserId.equals(d.getUserId())) {
            arrayList.add("[私聊]");
            arrayList.add(d.getSendUserName());
        } else {
            arrayList.add("[私聊]");
            arrayList.add(d.getSendUserName());
            arrayList.add(d.getRevUserName());
        }

        d.setKeyArrays(arrayList);

        ArrayList<Integer> arrayList1 = new ArrayList<>();
        // 私聊标记
        arrayList1.add(Color.RED);
        // 发消息人颜色
        if (LiveManager.getInstance().isAdmin(d.getSendUserId())) {
            arrayList1.add(Color.RED);
        } else {
            arrayList1.add(Color.BLUE);
        }
        // 收消息人颜色
        if (currentUserId != null && !currentUserId.equals(d.getUserId())) {
            if (LiveManager.getInstance().isAdmin(d.getSendUserId())) {
                arrayList1.add(Color.RED);
            } else {
                arrayList1.add(Color.BLUE);
            }
        }

        d.setKeyColorArrays(arrayList1);

        ArrayList<String> arrayList2 = new ArrayList<>();
        try {
            // 私聊标记没有链接地址
            arrayList2.add(null);
            // 发消息人链接地址
            if (currentUserId != null && currentUserId.equals(d.getUserId())) {
                arrayList2.add(d.getSendUserId());
            } else {
                // 收消息人没有链接地址
                arrayList2.add(null);
                arrayList2.add(d.getUserId());
            }
        } catch (Exception e) {
        }
        d.setLinkKeyArrays(arrayList2);

    }

    private void restoreBottomBar() {
        // The divider is only ever shown here, never hidden.
        if (emojiVisible) {
            divider.setVisibility(View.VISIBLE);
        }

        bottomBar3.setVisibility(View.GONE);
        bottomBar2.setVisibility(View.VISIBLE);
    }

    private AttentionController getOrCreateDialog() {
        // Created once. It keeps the currentUserId from the moment of creation.
        if (dialog == null) {
            dialog = new AttentionController(this, this, currentUserId);
        }
        return dialog;
    }

    private void startProgressAnimation(View view) {
        // Only the first call runs, because isConnected is never reset here. The progress fills
        // over 3000 ms, and clearScrolling() follows 100 ms later, at 3100 ms.
        if (!isConnected) {
            isConnected = true;
            loadingProgress.startProgress(100, 3000);
            mainHandler2.postDelayed(() -> {
                clearScrolling();

            }, 3000 + 100);
        }
    }

    private void handleMicUser(UserInfo user, boolean flag) {
        // Both branches report the recording state. Only the local user, with flag false, also
        // sends mute-on. The session user id must be non-null.
        if (UserSession.getInstance().getUserId().equals(user.getUserId())) {
            LiveManager.getInstance().onRecordState(true, user.getUserId());
            if (!flag) {
                LiveManager.getInstance().sendMuteOn();
            }
        } else {
            LiveManager.getInstance().onRecordState(true, user.getUserId());
        }
    }

    private void scrollToLastItem() {
        Logger.kLog("-------> showListViewLastItem scrollToPosition");

        if (songListView == null) {
            return;
        }

        // Scrolls to index size-1. It does nothing for a null or empty list.
        if (chatMessages != null && chatMessages.size() > 0) {
            songListView.s1(chatMessages.size() - 1);
        }
    }

    private int computeScrollOffset() {
        if (!chatVisible) {
            return 0;
        }

        // Non-owners get 0 unless the offset is positive.
        if (!LiveManager.getInstance().isOwner()
                && !(LiveManager.getInstance().getOffsetSeconds() > 0)) {
            return 0;
        }

        // Remaining challenge time, clamped at 0. The cast truncates: challengeSeconds 10,
        // challengeTime 60, offset 25.7 gives 70 - 25 = 45.
        int offset = challengeSeconds + roomInfo.challengeTime
                - ((int) LiveManager.getInstance().getOffsetSeconds());

        if (offset >= 0) {
            return offset;
        }

        return 0;
    }

    private void addScrollOffset(int delta) {
        // delta may be negative. The timer is refreshed at once.
        challengeSeconds += delta;
        updateChallengeTimer();
    }

    private void showWebDialog() {
        // A new dialog is built on every call, replacing the previous reference.
        webDialog = new LiveAgreementDialog(this, roomInfo.agreementUrl,
                visible -> closeWebViewPanel(visible));
        webDialog.show();
    }

    private int computeListHeight() {
        // Integer maths: the width minus 10 dp on each side, divided by 7, times 3, plus 110 dp.
        // At 1080 px and 3x density: (1080-60)/7 = 145, times 3 = 435, plus 330 = 765.
        return ((DisplayUtils.getScreenWidth(this) - DisplayUtils.dp2px(this, 10f) * 2) / 7 * 3)
                + DisplayUtils.dp2px(this, 110f);
    }

    private void removeMessage(Message msg, GiftMessage d) {
        if (msg != null) {
            msg.what = 4;
            uiHandler.sendMessage(msg);
        }
        if (d != null) {
            // Only the first player matching the gift id is removed. The break avoids the index
            // shift after removal. The tagged item is dismissed even when nothing matched.
            for (int i = 0; i < pendingList.size(); i++) {
                SvgaGiftPlayer render = pendingList.get(i);
                if (render.matches(d.getGiftId())) {
                    pendingList.remove(render);
                    break;
                }
            }
            dismissItemByTag(d.getGiftId());
        }
    }

    private void handleMessageClick(GiftMessage msg) {
        if (msg == null) {
            return;
        }
        // Types 2 and 1000 resend the clicked gift, except trial gifts. A parse failure counts as
        // not a trial gift.
        if (msg.getType() == 2 || msg.getType() == 1000) {
            JSONObject obj = msg.otherMsgContent;
            if (obj != null) {
                boolean isTry = false;
                try {
                    isTry = JsonUtil.getInt(obj, "isTryGift") == 1;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (isTry) {
                    return;
                }
            }

            FriendInfo singer = LiveManager.getInstance().getCurrentSong();
            // Sending needs a current song with both a song name and a singer id.
            if (singer == null || singer.getSongName() == null
                    || singer.getSingerId() == null) {
                return;
            } else {
                SongInfo song = LiveManager.getInstance().getSongById(singer.getSongId());
                // Created once, with the roomInfo current at that time.
                if (pagerModel == null) {
                    pagerModel = new GiftSender(this, roomInfo, null, false, false, null);
                }

                pagerModel.setSong(singer.getSongName(),
                        singer.getSingerId(), song);

                pagerModel.sendGift(msg.getGiftId(), msg.getType());
            }

        } else if (msg.getType() == 5) {

            int sex = 0;
            // The first entry of the level array is passed as sex, defaulting to 0 when absent.
            if (msg.getUserlvArrays() != null && msg.getUserlvArrays().size() > 0) {
                sex = msg.getUserlvArrays().get(0);
            }

            showSongPicker(msg.getCarInfo(), msg.getSendUserId(), sex,
                    null, 2);
        }
    }

    private void showPlayerSettings() {
        if (countdownTimer == null) {
            countdownTimer = new LocalSong(this, new RecordCallback() {

                @Override
                public void onValueChanged(int data, int type) {
                    if (type == 1) {
                        // Sliders report 0–100, mapped to 0.0–1.0: 75 becomes 0.75.
                        accompanimentVolume = (float) ((data * 1.0) / 100);
                        LiveManager.getInstance().setAccompanyVolume(accompanimentVolume);
                    } else if (type == 2) {
                        // lastDownY holds the mic volume. It is also pushed to
                        // VocalVolumeController.
                        lastDownY = (float) ((data * 1.0) / 100);
                        LiveManager.getInstance().setMicVolume(lastDownY);

                        VocalVolumeController.Companion.setVolume(lastDownY);

                    } else if (type == 3) {
                        effectVolume = (float) ((data * 1.0) / 100);
                        LiveManager.getInstance().setReverbLevel(effectVolume);
                    } else if (type == 4) {
                        // The pitch slider is centred on 5: 5 becomes 0, 8 becomes +3, 2 becomes
                        // -3.
                        pitchOffset = data - 5;
                        LiveManager.getInstance().setKey(pitchOffset);
                    }
                }

                @Override
                public void onMonitorChanged(int state) {
                    LiveManager.getInstance().setPhoneMonitor(state == 1);

                    // The vocal controller is muted only when it is enabled.
                    if (VocalVolumeController.Companion.getInstance().isEnabled()) {
                        VocalVolumeController.Companion.getInstance().setMuted(state == 1);
                    }
                }

                @Override
                public void onSpecialModeRequested(int mode) {
                    ConfirmDialog dialoger = new ConfirmDialog(LiveMainActivity.this, new
                            DialogClickListener() {

                                @Override
                                public void onClick(int click) {

                                    // Only the confirm button (1) opens or closes the mode. Either
                                    // choice closes the settings panel.
                                    if (click == 1) {
                                        // 华为专享模式
                                        if (mode == 1) {
                                            VocalVolumeController.Companion.getInstance().openExclusiveMode();

                                        } else {
                                            VocalVolumeController.Companion.getInstance().closeExclusiveMode();
                                        }

                                        if (countdownTimer != null) {
                                            countdownTimer.dismiss();
                                        }
                                    } else {
                                        if (countdownTimer != null) {
                                            countdownTimer.dismiss();
                                        }
                                    }
                                }
                            });


                    dialoger.setTitle(AppUtils.getStringRes(R.string.dia_warm_prompt));

                    if (mode == 1) {
                        dialoger.setMessage("开启华为专享模式，暂不支持调节美声");
                    } else if (mode == 0) {
                        dialoger.setMessage("您确定要关闭华为专享模式吗？");
                    }

                    dialoger.setButtons("确定", "取消");

                    dialoger.setCancelable(false);
                    dialoger.show();
                }

                @Override
                public void onSettingsSaved() {
                    LiveManager.getInstance().saveMagicValue(new SongVolumeState(accompanimentVolume, lastDownY,
                            effectVolume, pitchOffset, dragDistance,

                            false));
                }

            });
        }
        if (countdownTimer != null) {
            SongInfo songInfo = LiveManager.getInstance().getCurrentSong2();
            // For a song with video, backup follows backUpsSong == 1. Otherwise it is always
            // enabled.
            if (songInfo != null && songInfo.hasVideo()) {
                countdownTimer.setBackupEnabled(songInfo.backUpsSong == 1);
            } else {
                countdownTimer.setBackupEnabled(true);
            }

            countdownTimer.setFullScreen(isFullScreen);
            // Current values are pushed on every show, so the panel reflects changes made
            // elsewhere.
            countdownTimer.setValues(accompanimentVolume, lastDownY, effectVolume, pitchOffset
            );
            countdownTimer.show();
        }
    }

    private String buildFeeText() {
        String feeStr = roomInfo.fee + "";
        // Type 0 is coins and 1 is diamonds. Any other type shows the bare number.
        switch (roomInfo.feeType) {
            case 0:
                feeStr += AppUtils.getStringRes(R.string.coin_str);
                break;
            case 1:
                feeStr += AppUtils.getStringRes(R.string.diamond_str);
                break;
            default:
                break;
        }

        String feeInfo = String.format(AppUtils.getStringRes(R.string.live_need_fee), feeStr);
        return feeInfo;
    }

    private void sendMessageToHandler(Message msg, GiftMessage d) {
        if (msg != null) {
            msg.what = 4;
            uiHandler.sendMessage(msg);
        }
    }

    private void requestRoomEntry(PayInfo payInfo) {

        showProgressDialog(4, AppUtils.getStringRes(R.string.please_waiting));
        // The network call runs off the main thread. Results reach the UI only through uiHandler:
        // 25 for success, 24 for a refusal, 13 for a network error.
        new Thread() {

            @Override
            public void run() {

                AddSongResult r;
                try {
                    if (rankModel == null) {
                        rankModel = new LiveApiClient();
                    }
                    r = rankModel.consumeDiamondCoin(payInfo.getCoin(),
                            payInfo.getDiamond());

                    // Once the activity is destroyed, nothing is posted.
                    if (destroyed) {
                        return;
                    }

                    if (r != null && r.getCode() == 0) {
                        // Balances are updated before the UI is notified.
                        MessageManager.getInstance().updateCoin(UserSession.getInstance().getUserId(), r.getCoin());
                        MessageManager.getInstance().updateDiamond(UserSession.getInstance().getUserId(), r.getDiamond());

                        Message msg = Message.obtain();
                        msg.what = 25;
                        // arg1 carries the coin amount when coins were paid, otherwise the diamond
                        // amount.
                        msg.arg1 = (payInfo.getCoin() > 0 ? payInfo.getCoin()
                                : payInfo.getDiamond());
                        msg.arg2 = payInfo.getPayType();
                        uiHandler.sendMessage(msg);

                    } else {
                        Message msg = Message.obtain();
                        msg.what = 24;
                        msg.obj = (r != null ? r.getMessage()
                                : null);
                        uiHandler.sendMessage(msg);
                    }
                } catch (NetworkException e) {
                    e.printStackTrace();
                    uiHandler.sendEmptyMessage(13);

                }
            }
        }.start();
    }

    private void updateRoomConfig() {
        // With no room info this does nothing. dialogManager must be non-null past this point.
        if (roomInfo == null) {
            return;
        }
        if (giftModel == null) {
            // The dialog is built once with the menu config of that moment. The remaining fields
            // are rebound on every call.
            giftModel = new MoreMenuDialog(this,
                    this, roomInfo.menuConfig);
        }

        giftModel.bind(roomInfo.menuOptions, dialogManager.getRewardState(), roomInfo.menuState);

        giftModel.roomName = roomInfo.roomName;
        giftModel.serverRegion = roomInfo.serverRegion;
        giftModel.setRoomMode(roomInfo.roomMode);
    }

    private SongMeta findUserByName(String name) {

        if (name == null || name.trim().length() == 0) {
            return null;
        }

        if (seatList == null || seatList.size() <= 0) {
            return null;
        }

        for (int i = 0; i < seatList.size(); i++) {
            // The name is compared against each seat's user id. The first match wins.
            if (name.equals(seatList.get(i).getUserId())) {
                return seatList.get(i);
            }
        }

        return null;
    }

    private void resetRoomState() {
        hideEmojiPanel2();

        showNormalBottomBar();

        chatInputOpen = false;

        if (recordHelper != null) {
            // The recorder state is restored only while the music player is playing.
            if (MusicPlayer.Companion.getInstance().isPlaying()) {
                recordHelper.updateState(true);
            }
        }

    }

    private boolean openPrivateChat(String userId, String userName, String userLevel,
                                    int sex, String honorTag) {

        // Chatting with yourself and with users whose honor tag is blank is refused. A prompt is
        // shown and false is returned.
        if (currentUserId != null && currentUserId.equals(userId)) {
            showPrompt(AppUtils.getStringRes(R.string.live_room_chat_none_self));
            return false;
        }

        if (honorTag == null || honorTag.trim().length() <= 0) {//老版本
            showPrompt(String.format(AppUtils.getStringRes(R.string.live_room_chat_private_old_version), userLevel));
            return false;
        }

        Activity a = ActivityStack.getInstance().getTopActivity();
        if (a == this) {
            a = LiveMainActivity.this;
        }

        LivePrivateChatActivity.launch(a, emojiVisible, roomInfo.roomId,

                roomInfo.roomTitle, userId, userName, userLevel, sex);

        return true;
    }

    private void showPrompt(String text) {

        // Any previous prompt is always discarded, so only one is ever open.
        if (promptDialog != null) {
            promptDialog.dismiss();
            promptDialog = null;
        }

        if (promptDialog == null) {
            Activity a = ActivityStack.getInstance().getTopActivity();
            if (a == this) {
                a = LiveMainActivity.this;
            }
            promptDialog = new ConfirmDialog(a,
                    (DialogClickListener) LiveMainActivity::onSeatChanged);
        }

        promptDialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
        promptDialog.setMessage(text);
        promptDialog.setButtons(AppUtils.getStringRes(R.string.dia_ok_str), null);
        // After destroy the dialog is configured but not shown.
        if (destroyed) {
            return;
        }
        promptDialog.show();
    }

    private int countMenuItems() {

        // Admins start at 5 and others at 4, plus one for a non-blank selfLiveUrl. An admin with a
        // URL gets 6.
        int count = isAdmin ? 5 : 4;

        if (roomInfo != null && roomInfo.selfLiveUrl != null && roomInfo.selfLiveUrl.trim().length() > 0) {
            count++;
        }

        return count;
    }

    private void updateLayoutMargins(boolean visible) {
        // Recomputed on every call, so it follows the current screen width.
        listHeight = computeListHeight();

        RelativeLayout.LayoutParams mainLp = (RelativeLayout.LayoutParams) contentLayout2.getLayoutParams();
        LinearLayout.LayoutParams content = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();

        if (visible) {
            // Lifts the content by the list height. With frameCount 1500 and listHeight 765,
            // topMargin becomes 735.
            mainLp.topMargin = frameCount - listHeight;
            content.bottomMargin = listHeight;
        } else {
            // Hiding restores both margins and zeroes the animation container's margins.
            mainLp.topMargin = frameCount;
            content.bottomMargin = 0;

            if (animationContainer != null) {
                RelativeLayout.LayoutParams contentLp = (RelativeLayout.LayoutParams) animationContainer.getLayoutParams();
                contentLp.setMargins(0, 0, 0, 0);
                animationContainer.setLayoutParams(contentLp);
            }

        }

        contentLayout.requestLayout();
    }
}
