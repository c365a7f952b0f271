package app.live;

import app.bgmusic.BaseSpeechAnalyzer;
import app.bgmusic.GiftEffectManager;
import app.bgmusic.GalnoTecCallback;
import app.bgmusic.MuteStateManager;
import app.bgmusic.RunDataView;
import app.bgmusic.SpecialImagePreloader;
import app.cache.LruCache2;
import app.carshop.dialog.ProtocolService;
import app.chorus.download.UserSession;
import app.filter.FilterWords;
import app.gift2.FriendInfo;
import app.gift2.GiftMessage;
import app.gift2.RoomInfo;
import app.gift2.SongInfo;
import app.gift2.UserInfo;
import app.listener.RefreshListener;
import app.listener.RoomEventListener;
import app.live.adapter.SongEventListener;
import app.memory.MemoryTrimmer;
import app.network.HttpClientUtil;
import app.note.image.ImageCache;
import app.note.image.NoteImageCache;
import app.scoreboard.ScoreBoardManager;
import app.special.SpecialImage;
import app.svga.SvgaDrawable;
import app.util.AppUtils;
import app.util.ByteUtil;
import app.util.DataCache;
import app.util.DrawableCache;
import app.util.JsonUtil;
import app.util.Logger;
import app.util.TextLayout;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.app.hero.model.Counters;
import com.app.hero.ui.R;
import com.app.hero.ui.context.ActivityStack;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.live.LiveMainActivity;
import com.app.hero.ui.live.kt.KtvUserInfoQueue;
import com.welrafen.kcrypt.KCryptor;
import com.welrafen.okelive.OkeLiveListener;
import com.welrafen.okelive.QueueSong;
import com.welrafen.okelive.QueueUser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public abstract class LiveManager extends BaseSpeechAnalyzer implements OkeLiveListener {
    private static int instanceCount;
    private static int lyricSeq = 1;
    private final byte[] lock = new byte[0];
    private final long startTime;
    private final long createTime;
    private final byte flagB;
    private final byte sessionType;
    private final long sessionId;
    private final int maxSeats;
    private final int maxQueue;
    private String currentSong;
    private SongInfo currentSong2;
    public Counters roomInfo2;
    private HttpClientUtil network;
    private final Handler mainHandler;
    private boolean active;
    private boolean closed;
    private int challengeValue;
    private long lastSongTime;
    public int roomMode;
    public String roomTag;
    private ProtocolService ambientPlayer;
    private RoomEventListener chatPanel;
    private RefreshListener accompanyController;
    private SongEventListener acceptListener;
    private final ArrayList<UserInfo> cachedUsers;
    private FriendInfo currentSongInfo;
    private LiveMainActivity liveActivity;
    private RelativeLayout container;
    private LiveLevelManager nameFormatter;
    private HashMap<Long, String> userNames;
    private LruCache2<String, SvgaDrawable> dataCache;
    private LruCache2<String, Bitmap> bitmapCache;
    public boolean isLivePlaying;
    private MuteStateManager lyricController;
    private GiftEffectManager giftEffectManager;
    private RunDataView runDataView;
    private GalnoTecCallback recorder;
    private final ArrayList<QueueUser> queueUsers;
    public String userId;


    @Override
    public void onKeyChanged(byte key) {
        // The key refresh is posted 100 ms later even when the user is not on stage. setKey runs
        // only on stage.
        mainHandler.postDelayed(() -> refreshKey(), 100L);
        Logger.getInstance().debugLog("*****************onKeyChanged:" + key);

        if (!isOnStage()) {
            return;
        }
        Logger.getInstance().debugLog("*****************onKeyChanged2");
        setKey(key);
    }


    @Override
    public void onLmAllMicMute(QueueUser user, QueueUser targetUser, boolean muted, boolean allUsers) {
        Logger.kLog("onLmAllMicMute : b麦克风开关("+muted+") b1-全员操作("+allUsers+")");
        // 判断全员操作还是单个操作
        if (allUsers) {
            // Applies to every user of the current song. The panel is hidden only when that list
            // exists.
            FriendInfo friendInfo = currentSongInfo;
            ArrayList<String> temp = friendInfo == null ? null : friendInfo.getUserIds();
            if (temp != null) {
                for (int i = 0; i < temp.size(); i++) {
                    String userId1 = temp.get(i);
                    if (userId1.equals(userId)) {
                        // The local microphone follows the flag only for this user's own id.
                        setMicActive(!muted);
                    }
                    // setMicMuted takes 1 for an open mic and 0 for a muted one, the inverse of
                    // muted.
                    lyricController.setMicMuted(userId1, !muted ? 1 : 0);
                    lyricController.setMuted(!muted, userId1);
                }
                if (liveActivity != null) {
                    liveActivity.runOnUiThread(() -> hideHostPanel());
                }
            }
        } else if (targetUser != null) {
            String selfId = userId;
            // A null own id skips the local mic change, but the target's lyric state is still
            // updated.
            if (selfId != null && targetUser.userId == Long.parseLong(selfId)) {
                setMicActive(!muted);
            }
            String targetId = String.valueOf(targetUser.userId);
            lyricController.setMicMuted(targetId, !muted ? 1 : 0);
            lyricController.setMuted(!muted, targetId);
            if (liveActivity != null) {
                liveActivity.runOnUiThread(() -> refreshUserMicState(targetId));
            }
        }
    }

    @Override
    public void onLmSwitch(QueueSong song, QueueUser user) {
        Logger.getInstance().debugLog("*************onLmSwitch");
        if (song == null) {
            return;
        }
        // The lyric view is reset before the new users are copied in.
        if (lyricController != null) {
            lyricController.reset();
        }

        copyLmUsers(song, currentSongInfo);
        if (acceptListener != null) {
            acceptListener.onLmSwitch(song, user);
        }
    }

    @Override
    public void onMoveSong(QueueSong song, QueueUser user) {
        SongInfo info = parseSong(song);
        if (info == null) {
            return;
        }

        // keys, keyColor and sendIds are parallel lists, filled together or left empty. level
        // stays empty.
        GiftMessage msg = new GiftMessage();
        msg.setType(0);
        msg.setUserId(info.getLiveUserId());
        String keyword = info.getLiveUserName(); // 关键字是用户昵称
        // Falls back to the room user list when the song carries no nickname.
        if (keyword == null) {
            UserInfo find = findUser(info.getLiveUserId());
            if (find != null) {
                keyword = find.getNickname();
            }
        }

        ArrayList<Integer> level = new ArrayList<>();
        ArrayList<String> keys = new ArrayList<>();
        ArrayList<Integer> keyColor = new ArrayList<>();
        ArrayList<String> sendIds = new ArrayList<>();
        if (keyword != null) {
            keys.add(keyword);
            keyColor.add(AppUtils.getColorCompat(R.color.live_chat_system_msg_color));
            sendIds.add(info.getLiveUserId());
        }
        msg.setUserlvArrays(level);
        msg.setKeyArrays(keys);
        msg.setKeyColorArrays(keyColor);
        msg.setLinkKeyArrays(sendIds);
        String userNick = "系统";
        // An operator id above 0 is credited as the manager. Otherwise the text names the system.
        if (user != null && user.userId > 0) {
            userNick = AppUtils.getStringRes(R.string.manager2);
        }

        if (keyword != null) {
            msg.setMsgContent(AppUtils.getStringRes(R.string.system_msg) + userNick + AppUtils.getStringRes(R.string.priority) + keyword + AppUtils.getStringRes(R.string.s_wait_song) + "《" + info.getSongName() + "》");
        } else {
            msg.setMsgContent(AppUtils.getStringRes(R.string.system_msg) + userNick + AppUtils.getStringRes(R.string.priority_wait_song) + "《" + info.getSongName() + "》");
        }

        synchronized (lock) {
            mainHandler.post(() -> notifyMoveSong(msg, user, info));
        }
    }


    @Override
    public void onNextSong(QueueSong song, QueueUser user) {
        Logger.getInstance().debugLog("*****************onNextSong");
        if (song != null) {
            // Only an update for the song now on stage changes the mic state. If that song belongs
            // to its own singer, it is removed from the list first.
            if (currentSongInfo != null && song.iid == currentSongInfo.getSongId() && chatPanel != null) {
                if (currentSongInfo.getUserId() != null && Long.parseLong(currentSongInfo.getUserId()) == song.userId) {
                    removeSong(song.iid);
                    chatPanel.onMicStateChanged(true, false);
                } else {
                    chatPanel.onMicStateChanged(false, false);
                }
            }
        }
        SongInfo info = parseSong(song);
        if (info == null) {
            return;
        }

        GiftMessage msg = new GiftMessage();
        msg.setType(0);
        msg.setUserId(info.getLiveUserId());
        String keyword = info.getLiveUserName(); // 关键字是用户昵称
        if (keyword == null) {
            UserInfo find = findUser(info.getLiveUserId());
            if (find != null) {
                keyword = find.getNickname();
            }
        }

        ArrayList<Integer> level = new ArrayList<>();
        ArrayList<String> keys = new ArrayList<>();
        ArrayList<Integer> keyColor = new ArrayList<>();
        ArrayList<String> sendIds = new ArrayList<>();
        if (keyword != null) {
            keys.add(keyword);
            keyColor.add(AppUtils.getColorCompat(R.color.live_chat_system_msg_color));
            sendIds.add(info.getLiveUserId());
        }
        msg.setUserlvArrays(level);
        msg.setKeyArrays(keys);
        msg.setKeyColorArrays(keyColor);
        msg.setLinkKeyArrays(sendIds);
        String userNick = "系统";
        if (user != null && user.userId > 0) {
            userNick = AppUtils.getStringRes(R.string.manager2);
        } else if (song != null && userId != null && song.userId == Long.parseLong(userId)) {
            getInstance().reportSongEvent(3);
        }

        if (keyword != null) {
            // When the operator is the singer, the text says they ended their turn. Otherwise it
            // says the operator passed over them.
            if (user != null && song != null && user.userId == song.userId) {
                if (info.queueSingType == SongInfo.QueueSingType.QueueSingType_Present.getValue()) {
                    msg.setMsgContent(TextLayout.concat( AppUtils.getStringRes(R.string.system_msg), keyword, "结束主持"));
                } else {
                    msg.setMsgContent(AppUtils.getStringRes(R.string.system_msg) + keyword + AppUtils.getStringRes(R.string.next_song) + "《" + info.getSongName() + "》");
                }
            } else {
                if (info.queueSingType == SongInfo.QueueSingType.QueueSingType_Present.getValue()) {
                    msg.setMsgContent(AppUtils.getStringRes(R.string.system_msg) + userNick + AppUtils.getStringRes(R.string.over_to) + keyword + "的主持");
                } else {
                    msg.setMsgContent(AppUtils.getStringRes(R.string.system_msg) + userNick + AppUtils.getStringRes(R.string.over_to) + keyword + AppUtils.getStringRes(R.string.song_s) + "《" + info.getSongName() + "》");
                }
            }
        } else {
            if (info.queueSingType == SongInfo.QueueSingType.QueueSingType_Present.getValue()) {
                msg.setMsgContent(AppUtils.getStringRes(R.string.system_msg) + userNick + AppUtils.getStringRes(R.string.over_to) + "主持");
            } else {
                msg.setMsgContent(AppUtils.getStringRes(R.string.system_msg) + userNick + AppUtils.getStringRes(R.string.over_to) + "歌曲《" + info.getSongName() + "》");
            }
        }

        // The current song and the lyric view are cleared before the report is posted, so the
        // posted code sees no stale song.
        clearCurrentSong(null);
        if (lyricController != null) {
            lyricController.reset();
        }
        synchronized (lock) {
            mainHandler.post(() -> reportNextSong(song, msg, info, user));
        }
    }

    @Override
    public void onPlayAmbientEnd(int i) {
        if (ambientPlayer != null) {
            HeroApplication.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    ambientPlayer.notifyAmbientEnd(i);
                }
            });
        }
    }

    /**
     * 获取 App 内置音效的本地路径
     *
     * @param i 要播放的音效ID
     * @return App此音效ID本地路径
     */
    @Override
    public String onPlayAmbientToneCallBack(int i) {
        final DataCache cache = DataCache.instance;
        String effectPath = cache.getEffectPath(i);
        Logger.kLog("音效路径:" + effectPath);
        // Returns null when the effect file is missing, so no missing path is handed back.
        if (cache.fileExists(effectPath)) {
            return effectPath;
        }
        return null;
    }

    /**
     * 底层上报播放状态
     *
     * @param isOwner 是否是演唱端
     * @param state   播放状态
     */
    @Override
    public void onPlayerStateChange(boolean isOwner, int state) {
        SongInfo song = getCurrentSong2();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Logger.log("youtube", "onPlayerStateChange 回调在主线程");
        } else {
            // Off the main thread this waits, without sleeping, until the song info appears or
            // currentSongInfo becomes null. It blocks the calling thread for that whole time.
            while (true) {
                if (song == null && currentSongInfo != null) {
                    song = getCurrentSong2();
                    Logger.log("youtube", "歌曲信息还没有", (currentSongInfo != null) ? " currKFriendInfo is not null" : "currKFriendInfo is null");
                } else {
                    break;
                }
            }
            if (song != null) {
                Logger.log("youtube", "歌曲信息拿到,歌曲是YouTube类型:", song.hasVideo());
            }
        }
        Logger.log("youtube", "onPlayerStateChange state:", getStateName(state), " 演唱端:", isOwner);

        if (isOwner) {
            // Only the current singer with a recorder starts playback, and only for video songs in
            // state 1. startPlayback runs on its own thread so the callback thread is not held.
            if (currentSongInfo != null && userId != null && currentSongInfo.getUserId().equals(userId) && recorder != null) {
                if (song != null && song.hasVideo() && state == 1) {
                    new Thread(this::startPlayback).start();
                }
            }
        } else {
            if (song != null && song.hasVideo() && userId != null && currentSongInfo != null && !currentSongInfo.getUserId().equals(userId)) {
                // Listeners of a song with backUpsSong == 1, or of songs that do not match the
                // video condition, only set the flag and are not driven from this callback.
                if (song.backUpsSong == 1) {
                    setNeedGivePlayEngineState(true);
                    return;
                }
                HeroApplication.postToMainThread(() -> handleStateChange(state));
            } else {
                setNeedGivePlayEngineState(true);
            }
        }
    }

    @Override
    public void onPrioritySong(QueueSong song, QueueUser user, int right) {
        Logger.getInstance().debugLog("********************onPrioritySong");
        markPriority(song);

        SongInfo info = parseSong(song);
        if (info == null) {
            return;
        }

        if (user != null && user.userId > 0) {
            String key = user.userId + "";
            UserInfo found = findQueueUser(key, user);
            GiftMessage msg = null;
            // A known queue user gets the song id and an honor message. Otherwise no message is
            // built and finalMsg is posted as null.
            if (found != null) {
                found.currentSongId = song.iid;
                msg = buildHonorMessage(info, found);
            } else {
                // The song name is sent only when switch 1 is on, or when this user is the singer
                // or the operator.
                if (PublicMsgSettings.switchFlag(1) == 1
                        || (song.userId + "").equals(userId) || (user.userId + "").equals(userId)) {
                    String nameById = KtvUserInfoQueue.Companion.getNameById(song.iid);
                    sendSongName(user.userId, nameById, true);
                }
            }

            synchronized (lock) {
                GiftMessage finalMsg = msg;
                mainHandler.post(() -> notifyRoomUpdate(info, key, finalMsg, found));
            }
        }
    }

    @Override
    public void onReceiveOkPlayerState(int state, float time) {
        Logger.log("youtube", "听众端收到演唱者当前的状态:", getStateName(state), " 时间:", time);
        // The state is applied on the main thread, whatever thread delivered it.
        mainHandler.post(() -> applyPlayerState(state));
    }


    @Override
    public void onRecordIsOpend() {
        // 录音机准备就绪
        if (chatPanel != null) {
            chatPanel.onRecordIsOpend();
        }
        // The present-song check runs 1 s after the recorder opens.
        HeroApplication.postToMainThreadDelayed(() -> checkPresentSong(), 1000L);
    }


    @Override
    public void onRecvLyric(byte[] b) {
        Logger.log("ktv_lyric", "manager onRecvLyric()");
        // 为 true 时保留当前歌词，否则在结束时清空
        boolean isR = false;
        try {
            // The frame is a 4-byte sequence (compared with the song id), a 4-byte lyric length,
            // that many UTF-8 bytes, then an optional 4-byte sender id. For a length of 10, the
            // lyric spans bytes 8 to 17 and the sender id is read only when the frame has at least
            // 22 bytes.
            if (b != null && b.length >= 4) {
                if (KCryptor.isEncrypted(b)) {
                    // Decryption may yield null, and the check below then skips parsing, which
                    // leaves currentSong cleared.
                    b = KCryptor.decrypt(b);
                }
                if (b != null) {
                    // 解析歌词内容
                    byte[] seqBytes = new byte[4];
                    System.arraycopy(b, 0, seqBytes, 0, 4);
                    int seq = ByteUtil.bytesToInt(seqBytes, false);

                    byte[] lyricLenBytes = new byte[4];
                    System.arraycopy(b, 4, lyricLenBytes, 0, 4);
                    int lyricLen = ByteUtil.bytesToInt(lyricLenBytes, false);

                    // 清理内存
                    if (!AppUtils.hasEnoughMemory(lyricLen)) {
                        ImageCache.clearAll();
                        LiveManager.getInstance().clearCaches();
                        DrawableCache.getInstance().clear();
                        NoteImageCache.getInstance().clear();
                        MemoryTrimmer.instance.trim();
                        Logger.kLog("内存不足");
                        AppUtils.runGc();
                    }

                    // A declared length longer than the payload drops the frame. isR stays false,
                    // so the finally block clears currentSong.
                    if ((8 + lyricLen) > b.length) {
                        isR = false;
                    } else {
                        byte[] lyricBytes = new byte[lyricLen];
                        System.arraycopy(b, 8, lyricBytes, 0, lyricLen);
                        String lyric = new String(lyricBytes, "UTF-8");

                        int socketUserId = 0;
                        // Without the trailing id, socketUserId stays 0 and the lyric counts as
                        // the singer's.
                        if ((8 + lyricLen + 4) <= b.length) {
                            byte[] userIdBytes = new byte[4];
                            System.arraycopy(b, 8 + lyricLen, userIdBytes, 0, 4);
                            socketUserId = ByteUtil.bytesToInt(userIdBytes, false);
                        }

                        boolean isSingerLyric = false;
                        if (socketUserId == 0) {
                            isSingerLyric = true;
                        } else if (currentSongInfo != null
                                && currentSongInfo.getUserId() != null) {
                            // A sender id counts as the singer only when both the user id and the
                            // sequence match the current song. Lyrics from an older song of the
                            // same user are not kept.
                            if (socketUserId == Integer.parseInt(currentSongInfo.getUserId()) && seq == currentSongInfo.getSongId()) {
                                isSingerLyric = true;
                            }
                        }

                        boolean needSave = isSingerLyric;
                        // A lyric from the user on the current seat is shown too. Only a singer
                        // lyric replaces currentSong.
                        if (liveActivity != null
                                && isLive()
                                && liveActivity.seatModel.getCurrentSeat() != null
                                && liveActivity.seatModel.getCurrentSeat().getSongId() == seq
                                && liveActivity.seatModel.getCurrentSeat().getUserIdText() != null
                                && Integer.parseInt(liveActivity.seatModel.getCurrentSeat().getUserIdText()) == socketUserId) {
                            needSave = true;
                        }
                        // Blank lyrics are never shown and leave currentSong cleared.
                        if ((lyric.trim().length() > 0) && (needSave | isSingerLyric)) {
                            if (isSingerLyric) {
                                currentSong = lyric;
                            }
                            isR = true;

                            if (chatPanel != null) {
                                chatPanel.onRoomMessage(isSingerLyric, lyric);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // 解析失败时丢弃歌词
        } finally {
            // Every path that does not show a lyric, including exceptions, ends with currentSong
            // set to null.
            if (!isR) {
                currentSong = null;
            }
        }
    }

    @Override
    public void onRecvMsg(byte[] b, QueueUser iUserInfo) {
        String message = null;
        try {
            message = new String(b, "utf-8");
            JSONObject json = new JSONObject(message);

            //=====================播放端状态报告===================
            String msgKey = JsonUtil.getString(json, "msgKey");
            // PlayerStatus from other users is forwarded as a listener state update. The method
            // returns here even for the user's own echo, so these messages never reach
            // parseMessage.
            if (msgKey != null && msgKey.equals("PlayerStatus")) {
                if (iUserInfo != null && userId != null && iUserInfo.userId != Integer.parseInt(userId)) {
                    int pStatus = JsonUtil.getInt(json, "pStatus");
                    double singTime = JsonUtil.getDouble(json, "singTime");
                    onReceiveOkPlayerState(pStatus, (float) singTime);
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        GiftMessage msg = parseMessage(message, iUserInfo);
        RoomInfo roomInfo = getRoomInfo();
        if (msg == null || roomInfo == null) {
            return;
        }

        // Scoreboard messages (type 18) skip the filters and chat handling below.
        if (msg.getType() == 18) {
            Logger.log("scoreboard", "onRecvMsg() msg:" + msg.getMsgContent());
            try {
                ScoreBoardManager.instance.getBoard().handleMessage(msg.getMsgContent());
                this.liveActivity.refreshMessages();
            } catch (Exception err) {
                err.printStackTrace();
            }
            return;
        }
        boolean isOK = true;
        String keys = roomInfo.keyword;
        if (msg.serverMsgType == 1 || msg.serverMsgType == 2) {
            // With switch 2 off, a type-1 server message is kept only if one of its "、"-separated
            // parts starts with the room keyword. Its content is then replaced by that part alone.
            if (msg.serverMsgType == 1) {
                if (PublicMsgSettings.switchFlag(2) != 1) {
                    isOK = false;
                    String[] strings = msg.getMsgContent().split("、");
                    if (strings != null && strings.length > 0 && keys != null) {
                        for (String content : strings) {
                            if (content.startsWith(keys)) {
                                isOK = true;
                                msg.setMsgContent("系统消息：" + content);
                                break;
                            }
                        }
                    } else {
                        if (msg.getMsgContent().contains(keys)) {
                            isOK = true;
                        }
                    }
                }
                if (!isOK) {
                    return;
                }
            } else {
                // A type-2 server message is kept if it mentions the room keyword, or if switch 3
                // is on.
                if (!msg.getMsgContent().contains(keys) && PublicMsgSettings.switchFlag(3) != 1) {
                    return;
                }
            }
        } else if (msg.serverMsgType == 3 && chatPanel != null) {
            String notice = msg.getText();
            SpecialImage specialImage = msg.specialImage;
            // With show type 1, the special image's content replaces the plain text, and its image
            // is preloaded before the notice is shown.
            if (specialImage != null && specialImage.getShowType() == 1) {
                notice = msg.specialImage.getContent();
                if (TextLayout.isNotEmpty(msg.specialImage.getImageUrl())) {
                    SpecialImagePreloader.Companion.getInstance().preload(msg.specialImage.getImageUrl(), msg.specialImage.getImageId(), msg.specialImage.getImageSize());
                }
            }
            chatPanel.showNotice(notice);
        } else {
            if (msg.serverMsgType == 4 && chatPanel != null) {
                // The view is created once and reused. Type-4 messages never reach the chat list.
                if (runDataView == null) {
                    runDataView = new RunDataView(this.liveActivity);
                }
                if (this.liveActivity != null) {
                    Logger.kLog("跑跑数据:" + message);
                    runDataView.show(msg, container, () -> onRunDataFinished(msg));
                }
                return;
            }
            if (msg.getType() == 1) {
                // 发送者与接收者相同的消息按房间设置过滤敏感词
                if (userId != null && getRoomInfo() != null && getRoomInfo().filterEnabled && msg.getMsgContent() != null
                        && msg.getMsgContent().length() > 0 && msg.getUserId() != null && msg.getSendUserId() != null
                        && msg.getSendUserId().equals(msg.getUserId())) {
                    if (msg.getSendUserId().equals(userId)) {
                        if (!getRoomInfo().skipSelfFilter) {
                            msg.setMsgContent(FilterWords.Companion.getInstance().filter(msg.getMsgContent()));
                        }
                    } else {
                        msg.setMsgContent(FilterWords.Companion.getInstance().filter(msg.getMsgContent()));
                    }
                }
                JSONObject extra = msg.otherMsgContent;
                // Type-2 extras open a dialog only when both "a" and "b" are non-empty and the top
                // activity is a FragmentActivity.
                if (extra != null && JsonUtil.getInt(extra, "type") == 2 && !"33838870".equals(UserSession.getInstance().getUserId())) {
                    String first = JsonUtil.getString(extra, "a");
                    String second = JsonUtil.getString(extra, "b");
                    if (second != null && first != null && second.length() > 0 && first.length() > 0) {
                        Activity activity = ActivityStack.getInstance().getTopActivity();
                        if (activity instanceof FragmentActivity) {
                            activity.runOnUiThread(() -> showExtraDialog(activity, first, second));
                        }
                    }
                }
            }
        }

        if (msg.isGiftMsg()) {
            mainHandler.post(() -> onGiftMessageDone(msg));
        } else if (msg.getType() == 9) {
            if (msg.getMsgContent() != null && msg.getSendUserId() != null && userId != null) {
                // Type-9 messages from this user are not posted again.
                if (!msg.getSendUserId().equals(userId)) { // 过滤自己
                    mainHandler.post(() -> postOtherMsg(msg));
                }
            }
        } else if (msg.getType() == 15) {
            if (msg.otherMsgContent != null) {
                getChatList().add(msg);
            }
        } else if (msg.getType() != 16) {
            if (msg.getType() != 10) {
                if (isLivePlaying) {
                    if (msg.getType() > 8) {
                        return;
                    }
                } else {
                    if (msg.getType() > 5) {
                        return;
                    }
                }
            }

            // Empty strings stand in for missing ids, so a null id never matches.
            String currUserId = currentSongInfo != null && currentSongInfo.getUserId() != null ? currentSongInfo.getUserId() : "";

            String sendUserId = msg.getUserId() != null ? msg.getUserId() : "";

            // Gifts (type 2) to the current singer add to challengeValue. getGiftCount must be a
            // decimal integer or parseInt throws.
            if (msg.getType() == 2 && currUserId.equals(sendUserId)) {
                challengeValue += Integer.parseInt(msg.getGiftCount());
                if (roomInfo.roomType == 3) {
                    mainHandler.post(() -> postScoreMsg(msg));
                }
            }

            addMsg(msg);

            if (isLivePlaying) {
                if (userId != null) {
                    // Only messages aimed at this user by someone else trigger notifyMsg: types 4,
                    // 7 and 8 while live playing, type 4 otherwise.
                    if ((msg.getType() == 4 || msg.getType() == 8 || msg.getType() == 7)
                            && !userId.equals(msg.getSendUserId()) && userId.equals(msg.getUserId())) {
                        notifyMsg(msg);
                    }
                }
            } else {
                if (userId != null) {
                    if (msg.getType() == 4 && !userId.equals(msg.getSendUserId()) && userId.equals(msg.getUserId())) {
                        notifyMsg(msg);
                    }
                }
            }
        }
    }
}
