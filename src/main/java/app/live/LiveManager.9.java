package app.live;

import app.bgmusic.AutoReconnectHelper;
import app.bgmusic.BaseSpeechAnalyzer;
import app.bgmusic.BgMusicPlaylist;
import app.bgmusic.GiftListManager;
import app.bgmusic.LyricsState;
import app.bgmusic.MuteStateManager;
import app.bgmusic.TuningItem;

import app.util.AppUtils;
import app.util.BitmapLoader;
import app.util.DialogManager;
import app.util.Logger;
import app.util.MessageHelper;
import app.util.Prefs;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;

import app.listener.RefreshListener;
import app.listener.RoomEventListener;
import com.app.hero.ui.R;
import com.app.hero.ui.context.ActivityStack;
import com.app.hero.ui.live.LiveMainActivity;
import com.app.hero.ui.live.LinkMicrophoneCallback;
import com.app.hero.ui.live.kt.KtvUserInfoQueue;
import com.welrafen.kcrypt.KCryptor;
import com.welrafen.okelive.OkeLive;
import com.welrafen.okelive.OkeLiveListener;
import com.welrafen.okelive.QueueSong;
import com.welrafen.okelive.QueueUser;

import app.live.adapter.ChorusEventListener;
import app.live.adapter.SongEventListener;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.locks.ReentrantLock;

import app.dialog.ConfirmDialog;

import app.result.ApiResult;

import kotlinx.coroutines.o0_2;
import app.carshop.dialog.ProtocolService;

import q.e_2;

import app.anim.SvgaDrawable;

import app.gift2.ChatFileResult;
import app.gift2.FriendInfo;
import app.gift2.GiftMessage;
import app.gift2.ImageSpec;
import app.gift2.RoomInfo;
import app.gift2.SeatInfo;
import app.gift2.SongInfo;
import app.gift2.TagInfo;
import app.gift2.UserInfo;

import app.network.ApiEndpoint;
import app.network.HttpClientUtil;
import app.network.UrlConfig;
import app.chorus.download.UserSession;
import app.api.EventBus;
import app.jalnorix.SongTaskListener;
import app.live.store.ChatManager;
import app.live.store.LyricProvider;
import app.config.YoutubeInfoDbHelper;
import app.gift.GiftInfo;
import exception.NetworkException;

/**
 * Live room core manager (singleton).
 */
public abstract  class LiveManager extends BaseSpeechAnalyzer
        implements OkeLiveListener {

    // ===== Singleton =====
    private static LiveManager instance;
    private static int instanceCount;
    LyricsState player;
    private SongTaskListener songTaskListener;
    private final long createTime;
    private final byte flag;
    private final int maxSeats;
    private final int maxQueue;

    /** Current singer */
    public FriendInfo currentSinger;
    private HttpClientUtil network;
    private final Handler mainHandler;
    private Class<? extends Activity> activityClass;

    /** Whether singing has been marked as started */
    private boolean active;
    private int challengeValue;
    public int connectState;
    private boolean isReady;
    public String roomId;
    private OkeLive okeLive;
    private ProtocolService ambientPlayer;

    /** Chat panel listener */
    private RoomEventListener chatPanel;
    private LinkMicrophoneCallback chatPanel2;
    private RefreshListener accompanyController;
    private SongEventListener acceptListener;
    private ChorusEventListener roomConfig;
    private ArrayList<SongInfo> pendingSongs;

    /** Current singing song info */
    private FriendInfo currentSongInfo;
    private LiveMainActivity liveActivity;
    private RelativeLayout rootLayout;
    private LiveLevelManager nameFormatter;
    private e_2<String, SvgaDrawable> svgaCache;
    private e_2<String, Bitmap> bitmapCache;
    private e_2<String, UserInfo> memberCache;
    private LyricProvider lyricProvider;
    private ChatManager chatManager;
    public boolean isLivePlaying;

    /** Gift info table */
    private Hashtable<String, GiftInfo> giftMap;
    private MuteStateManager lyricController;
    private ReentrantLock queueLock2;
    private ApiResult apiResult;

    /** Whether the host's background music is paused */
    private boolean enabled;
    private BgMusicPlaylist audioInfo;
    private TuningItem tuningItem;
    public float volume;
    private YoutubeInfoDbHelper lyricsHelper;
    private AutoReconnectHelper lmController;
    private boolean micMuted;

    /** Rank cache per user ID */
    private final Hashtable<String, Integer> micCounts;
    private final ArrayList<QueueUser> queueUsers;
    private final ReentrantLock queueLock;
    private ArrayList<Long> carUserIds;
    private final ReentrantLock carUsersLock;
    private int singTime;
    private boolean allMicMuted;
    private Handler delayHandler;
    private int challengeTimeLimit;

    /** Current user ID */
    public String userId;

    /**
     * If the record permission is missing, failure is reported to the listener and the method
     * returns. Otherwise source type 5 may ask for confirmation, and all other songs start
     * directly.
     */
    public void addSong(Activity activity, SongInfo song) {
        Logger.getInstance().debugLog("*****************live addSong");
        if (!DialogManager.checkPermission(DialogManager.Feature.Record, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog callback retries only while isReady is true, so a late answer after
                // leaving that state adds nothing.
                if (LiveManager.this.isChorusOn()) {
                    LiveManager.this.addSong(activity, song);
                }
            }
        })) {
            SongTaskListener listener = this.songTaskListener;
            if (listener != null) {
                listener.onAddSongFailed(song.getSongId(), song.getSongSourceType(), "\u65e0\u9ea6\u514b\u98ce\u6743\u9650");
            }
            return;
        }
        // Songs of source type 5 ask for confirmation when the room has a prompt
        if (song.getSongSourceType() == 5 && getRoomInfo() != null && getRoomInfo().addSongTips != null
                && getRoomInfo().addSongTips.trim().length() > 0) {
            ConfirmDialog dialog = new ConfirmDialog(activity, which -> onAddSongConfirmed(activity, song, which));
            dialog.setButtons(AppUtils.getStringRes(R.string.dia_ok_str), AppUtils.getStringRes(R.string.dia_cancel_str));
            dialog.setTitle(AppUtils.getStringRes(R.string.dia_warm_prompt));
            dialog.setMessage(getRoomInfo().addSongTips);
            dialog.show();
            return;
        }
        startSong(activity, song);
    }

    public String getUserIcon(String userId) {
        if (userId != null && userId.length() > 0) {
            UserInfo info = findUser(userId, null);
            if (info != null) {
                return info.getIcon();
            }
        }
        return null;
    }

    /**
     * This is false whenever no current song info is set.
     */
    private boolean isCurrentSinger(long userId) {
        FriendInfo songInfo = this.currentSongInfo;
        return songInfo != null && songInfo.getId() == userId;
    }

    /**
     * Passes at 99 or more in any mode; mode 1 lowers the bar to 36, because && binds tighter than
     * ||. For example, a score of 50 passes only in mode 1.
     */
    private boolean checkScoreRange(int score, int mode) {
        return score >= 99 || score >= 36 && mode == 1;
    }

    public static LiveManager getInstance2() {
        return instance;
    }

    private void hideHostPanel() {
        liveActivity.updateAdapter();
    }

    public static void dispatchSong(LiveManager manager, UserInfo info, String recordId, GiftMessage giftMessage, SongInfo song, boolean isCarReceive) {
        manager.startPlayback(info, recordId, giftMessage, song, isCarReceive);
    }

    private void refreshUserMute(String userId) {
        liveActivity.updateUserMute(userId);
    }

    /**
     * States 1 to 5 have names. Any other value gets the fixed fallback string.
     */
    public static String stateName(int state) {
        if (state == 1) {
            return "Open";
        }
        if (state == 2) {
            return "Play";
        }
        if (state == 3) {
            return "Pause";
        }
        if (state == 4) {
            return "Buffing";
        }
        if (state == 5) {
            return "Close";
        }
        return "\u672a\u77e5";
    }

    private void onAddSongConfirmed(Activity activityRef, SongInfo songRef, int resultCode) {
        // Any result other than 1 closes the prompt without adding the song.
        if (resultCode == 1) {


            startSong(activityRef, songRef);
        }

    }


    private void addSongAfterCheck(Activity activity, SongInfo song) {


        requestSongAsync(activity, song);


    }

    public String getCurrentSongTitle() {
        FriendInfo songId = this.currentSongInfo;
        if (songId == null) return null;
        return songId.getName();
    }

    /**
     * This returns 0 when there is no current song, so an id of 0 cannot be told apart from no
     * song.
     */
    public long getCurrentSongId() {
        FriendInfo songInfo = this.currentSongInfo;
        if (songInfo != null) {
            return songInfo.getId();
        }
        return 0L;
    }

    public void setTimerHolder(ChorusEventListener timerHolder) {
        this.roomConfig = timerHolder;
    }

    public void setDuration(float duration) {
        this.volume = duration;
    }


    protected void loadSongOnline(long metaData) {
        stopAnalysis(metaData, this::onSingMetric);
    }


    public abstract SeatInfo getSeatByIndex(int position);

    public boolean isChorusOn() {
        return isReady;
    }

    public abstract SeatInfo getSeatById(String userId);


    /**
     * A null name skips the cache lookup but still goes to BitmapLoader. A loaded bitmap is stored
     * so later calls hit the cache.
     */
    public Bitmap getCachedBitmap(String songName) {
        Bitmap bitmap = bitmapCache != null && songName != null ? bitmapCache.d(songName) : null;
        Logger.getInstance().debugLog("取到缓存图片:" + songName + " == " + (bitmap != null));
        if (bitmap == null) {
            bitmap = BitmapLoader.load(songName);

            if (bitmap != null) {

                getInstance().cacheBitmap(songName, bitmap);
            }
        }
        return bitmap;
    }


    /**
     * A null info leaves any previous apiResult in place. Otherwise code and message are copied
     * into a new one.
     */
    @Override
    public void attachRoom(RoomInfo info) {
        super.attachRoom(info);
        if (info != null) {
            apiResult = new ApiResult();
            this.apiResult.code = info.code;
            apiResult.message = info.message;
        }
    }

    public void setAccompanyController(RefreshListener timerHolder2) {
        this.accompanyController = timerHolder2;
    }

    /**
     * Both send methods differ only in this second flag: 1 here, 0 in sendSongNormal.
     */
    public void sendSongTop(SongInfo song) {
        byte[] buf = encodeSongBytes(song);
        if (buf != null && okeLive != null) {

            // Songs with sing type 0 always send 0. Other songs use the room's songMode narrowed
            // to a byte, so getRoomInfo must be non-null for them.
            byte singType = song.getSongSingType() == 0 ? (byte) 0 : (byte) getRoomInfo().songMode;
            okeLive.addSong(buf, (byte) 1, singType);
        }
    }

    public void sendSongNormal(SongInfo song) {
        byte[] buf = encodeSongBytes(song);
        if (buf != null && okeLive != null) {

            byte singType = song.getSongSingType() == 0 ? (byte) 0 : (byte) getRoomInfo().songMode;
            okeLive.addSong(buf, (byte) 0, singType);
        }
    }

    /**
     * This returns a copy made under carUsersLock, so callers can iterate it without holding the
     * lock. It is empty when no list exists.
     */
    public ArrayList<Long> getRecvSongIds() {
        ArrayList<Long> re = new ArrayList<>();
        if (this.carUserIds != null) {
            this.carUsersLock.lock();
            re.addAll(this.carUserIds);
            this.carUsersLock.unlock();
        }
        return re;
    }

    /**
     * If another user's singer entry has status 0, that user's link mic is exited instead of
     * giving up our own song. userId must parse as a long, or Long.parseLong throws.
     */
    public void giveUpSing() {
        FriendInfo singer = this.currentSinger;
        if (singer != null && !singer.getUserId().equals(userId) && singer.status == 0) {
            if (okeLive != null) {
                Logger.getInstance().debugLog("********giveupSing exitLm");
                // The third argument is passed as true here.
                okeLive.exitLm(singer.getId(), Long.parseLong(userId), true);
            }
            return;
        }
        OkeLive live = okeLive;
        if (live != null) {
            live.giveupSing();
        }
    }

    public boolean isSingerOnline() {
        return getRoomInfo() != null && getRoomInfo().speakerOnline;
    }


    public abstract int getSingMode();

    protected abstract boolean isSinging();

    public void setSongTaskListener(SongTaskListener listener) {
        this.songTaskListener = listener;
    }

    public LiveLevelManager getSongQueue() {
        return nameFormatter;
    }

    public boolean isMicMuted() {
        return micMuted;
    }


    /**
     * currentSongInfo is preferred over currentSinger. The song is loaded by id on first use and
     * cached on that object. The live user name is filled from the nickname only when it is unset.
     * The result may still be null.
     */
    public SongInfo getCurrentSong2() {
        if (this.currentSongInfo == null) {
            if (this.currentSinger != null) {
                if (this.currentSinger.songInfo == null) {
                    this.currentSinger.songInfo = getSongById(this.currentSinger.getId());
                }
                if (this.currentSinger.songInfo != null
                        && this.currentSinger.songInfo.getLiveUserName() == null) {
                    this.currentSinger.songInfo.setLiveUserName(this.currentSinger.getNickName());
                }
                return this.currentSinger.songInfo;
            }
            return null;
        }
        if (this.currentSongInfo.songInfo == null) {
            this.currentSongInfo.songInfo = getSongById(this.currentSongInfo.getId());
        }
        if (this.currentSongInfo.songInfo != null
                && this.currentSongInfo.songInfo.getLiveUserName() == null) {
            this.currentSongInfo.songInfo.setLiveUserName(this.currentSongInfo.getNickName());
        }
        return this.currentSongInfo.songInfo;
    }


    public abstract void onKtvEvent(o0_2 bgService, String subType);

    public OkeLive getOkeLive() {
        return this.okeLive;
    }

    /**
     * Ear-back counts as on only when the stored value is exactly 1. An unset value defaults to 0.
     */
    public boolean isEarBackOn() {
        return Prefs.getInt("KURO_OK_ERPHONE_SET1", 0) == 1;
    }

    public void refreshSong() {
        stopSinging();
    }

    @Override
    public void onSongAdd(QueueSong song, int avatar, boolean useOveoek) {
    }

    @Override
    public void onLmAllOffline(QueueSong qsong, QueueUser quser) {
    }

    @Override
    public void onMoveSong(final long iid, final long moveSid, final int action) {
    }

    public BgMusicPlaylist getAudioConfig() {
        return audioInfo;
    }

    @Override
    public void on16kBufOut(byte[] bs, int audioSessionId) {
        feedAudio(bs, audioSessionId);
    }

    @Override
    public void onExternalSourceOpen(int sampleRate, int songIdWithId) {
    }

    @Override
    public int onExternalSourceAudioReady(ByteBuffer buffer, long length) {
        return -1;
    }

    @Override
    public void onPrioritySong(final long userId, long iid, int avatarResId, final short status) {
    }


    @Override
    public boolean isAecEnabled(long oveolek) {
        return false;
    }

    @Override
    public String onGetRTMPUrlForQueueSong(final long iid) {
        return null;
    }

    @Override
    public void onGameDataCallBack(final byte[] data) {

    }

    @Override
    public void onPriorityCountChanged(QueueSong queueSong) {
        if (queueSong != null) {
            markPriority(queueSong);

        }
    }


    public FriendInfo getCurrentSongInfo() {
        return this.currentSongInfo;
    }

    public void receiveMsg(byte[] data) {
        onRecvMsg(data, null);
    }

    public void putSongCache(String key, String name) {
        chatManager.save(key, name);
    }

    public boolean isPrivateRoom() {
        return getRoomInfo() != null && getRoomInfo().privateRoom;
    }

    public void setRoomEventListener(RoomEventListener chatPanelListener) {
        this.chatPanel = chatPanelListener;
    }


    public void setLinkMicCallback(LinkMicrophoneCallback linkMicCallback) {
        this.chatPanel2 = linkMicCallback;
    }

    public boolean isUserMuted(String userId) {
        return lyricController.isMuted(userId);
    }

    public void setSongEventListener(SongEventListener acceptListener) {
        this.acceptListener = acceptListener;
    }


    public void sendSingMessageNow(String songId, String songName, String songDesc, String imgPath,
                                   int typeTemp) {
        sendSingMessage(songId, songName, songDesc, imgPath, typeTemp, true);
    }


    public boolean hasSongPlayer() {
        return okeLive != null;
    }


    public abstract String getRoomTitle();

    public void setAccompanyVolume(float acompanyVolume) {
        Logger.kLog("setAcommpanyVolume:" + acompanyVolume);
        OkeLive live = okeLive;
        if (live != null) {
            live.setAcommpanyVolume(acompanyVolume);
        }
    }

    public void setAmationVolume(float amationVolume) {
        OkeLive live = okeLive;
        if (live != null) {
            live.setAmationVolume(amationVolume);
        }
    }


    /**
     * The mic is always deactivated. The MUTE_OFF message is broadcast only when state is false.
     */
    public void setMuteState(boolean state) {
        setMicActive(false);

        if (!state) {
            final GiftMessage message = new GiftMessage();
            message.setType(10);
            message.setSendUserId(userId);
            message.setUserId("-1");
            message.setMsgContent("MUTE_OFF");
            sendMsg(message);
        }
    }

    /**
     * This is the inverse of enabled, which pauseHostBgm sets and resumeHostBgm clears.
     */
    public boolean isBgmPlaying() {
        return !enabled;

    }

    /**
     * In room state 3 while singing, the challenge limit is the current playback position, raised
     * to at least minPosition. For example, position 1200 with minPosition 3000 gives 3000.
     * stopSinging runs in every case.
     */
    public void markStarted() {
        active = true;
        if (this.getRoomInfo() != null && this.getRoomInfo().singing && this.getRoomInfo().roomState == 3) {
            if (this.okeLive != null) {
                challengeTimeLimit = (int) this.okeLive.getPosition();
                if (challengeTimeLimit < this.getRoomInfo().minPosition) {
                    challengeTimeLimit = this.getRoomInfo().minPosition;
                }
            }
        }

        stopSinging();
    }


    public void hostModeStart() {
        if (okeLive != null && isLive()) {
            okeLive.hostModeStartSing();
        }
    }


    public void markPriority(QueueSong queueSong) {

        // A null pending list returns before the lock is taken, so the unlock below is never
        // reached without a lock.
        if (this.pendingSongs == null) return;
        queueLock2.lock();

        for (int i = 0; i < this.pendingSongs.size(); ++i) {

            SongInfo song = pendingSongs.get(i);
            // Queue entries are matched by comparing the queue song's iid with the song's update
            // time. Only the first match is updated.
            if (queueSong.iid == song.getUpdateTime()) {

                song.cachedCount = queueSong.prioirtyCount;
                song.setArtistNames(StringsToIds(queueSong.prioirtyUsers));

                fillQueueSong(queueSong, song);

                break;
            }
        }
        queueLock2.unlock();
    }

    public void pauseHostBgm() {
        enabled = true;
        Logger.kLog("hostSingBgmIsPause     " + enabled);
        okeLive.switchBgMusiceOn(false);
    }

    /**
     * A denied KLive_AddSong permission just returns, because the dialog's click handler does
     * nothing.
     */
    public void addHostSong() {
        if (!DialogManager.checkPermission(DialogManager.Feature.KLive_AddSong, LiveManager::onNoopClick))
            return;
        Activity mActivity = ActivityStack.getInstance().getTopActivity();
        // This builds a placeholder host song with sing type 0, so sending it always uses sing
        // type 0. It goes through addSong, so the record permission and prompt rules still apply.
        // getRoomInfo must be non-null.
        SongInfo song = new SongInfo();
        song.setSongId("-100");
        song.setSongName("主持麦序");
        song.singer = getRoomInfo().anchorName;
        song.queueSingType = SongInfo.QueueSingType.QueueSingType_Present.getValue();
        song.setSongSingType(0);
        song.setLiveUserName(getRoomInfo().anchorName);
        song.setLiveUserIcon(UserSession.getInstance().getAvatarUrl(getRoomInfo().anchorId));
        song.setLiveUserKlv(getRoomInfo().liveKlv);
        LiveManager.getInstance().addSong(mActivity, song);
    }


    public boolean checkCanSpeak(String userId) {
        if (lyricController.isMicMuted(userId)) {//Host banned

            MessageHelper.showShortToast("您已被主持人禁言");
            return false;
        } else {
            return true;
        }
    }

    public ArrayList<TagInfo> getRoomUsers(String user) {
        return chatManager.getUsers(user, "" + this.connectState);
    }


    public void dispatchImage(ImageSpec spec) {
        LyricProvider provider = this.lyricProvider;
        if (provider != null) {
            provider.dispatch(spec);
        }
    }

    /**
     * A set micMuted flag uses up one reconnect: the flag is cleared and enterRoom is skipped, so
     * only the next call re-enters the room.
     */
    public void reconnectLm() {
        lmController.reset();
        if (micMuted) {
            micMuted = false;
        } else {
            lmController.enterRoom();
        }
    }

    protected void refreshDuration() {
        singTime = (int) getDuration();

    }

    private static void clearLogA() {
        MessageHelper.dismissProgress();
    }

    private static void clearLogB() {
        MessageHelper.dismissProgress();
    }


    public void setProtocolService(ProtocolService protocolService) {
        this.ambientPlayer = protocolService;
    }


    /**
     * 1 means continuous, 2 repeat one, 3 shuffle, and exactly one flag ends up set. Out-of-range
     * modes leave the previous flags unchanged.
     */
    public void setPlayMode(int mode) {
        if (mode < 1 || mode > 3) {
            return;
        }
        this.audioInfo.setContinuous(mode == 1);
        this.audioInfo.setRepeatOne(mode == 2);
        this.audioInfo.setShuffle(mode == 3);
    }

    private static void notifyBgMusicChanged() {
        EventBus.getInstance().post("HostSingChangeBgMusicNotification", null);
    }


    public abstract void onModeChanged(boolean connectMode, int itemIndex);

    private static void notifyBgMusicChangedAgain() {
        EventBus.getInstance().post("HostSingChangeBgMusicNotification", null);
    }

    private static void onNoopClick(DialogInterface dialog, int which) {
    }

    private static Message createMessageFor(String msg, LiveManager manager) {
        return manager.createMessage(msg);
    }

    public void onSongInfo(String iid, SvgaDrawable songInfo) {
    }


    public boolean isPrivateRoomMode() {
        return getRoomInfo() != null && getRoomInfo().privateRoom;
    }


    private static void clearLogC() {
        MessageHelper.dismissProgress();
    }


    /**
     * Non-positive ids are ignored. Users with no cached rank are sent level -1000, the same value
     * setUserRank refuses to store.
     */
    public void sendSongName(long iid, String songName, boolean isInstant) {
        if (iid <= 0) {
            return;
        }
        String userId = "" + iid;
        int level = -1000;
        if (micCounts.get(userId) != null) {
            level = micCounts.get(userId);
        }

        String roomId = getRoomId();
        if (isInstant) {
            KtvUserInfoQueue.Companion.getInstance().startInstantly(userId, roomId, level, songName);
        } else {
            KtvUserInfoQueue.Companion.getInstance().start(userId, roomId, level, songName);
        }

    }

    public String getCurrentSingerId() {
        if (this.currentSongInfo == null) return null;
        return this.currentSongInfo.getUserId();
    }


    /**
     * Only type 1 messages are gated by canSpeak. Every other type is sent unconditionally, and
     * null is ignored.
     */
    public void sendMsgIfAllowed(GiftMessage mcMutterInfo) {
        if (mcMutterInfo != null) {
            if (mcMutterInfo.getType() == 1) {//发消息
                if (canSpeak()) {
                    sendMsg(mcMutterInfo);
                }
            } else {
                sendMsg(mcMutterInfo);
            }

        }
    }

    /**
     * The user cache is always refreshed. A rank of -1000 is not stored, so a missing entry keeps
     * meaning that no rank is known.
     */
    public void setUserRank(UserInfo ui, int rank) {
        if (ui != null) {
            updateUserCache(ui);
            if (rank != -1000)
                micCounts.put(ui.getUserId(), rank);
        }
    }

    /**
     * Message object → JSON → UTF-8 bytes → okeLive.sendMsg
     */
    public void sendMsg(GiftMessage mcMutterInfo) {

        // Any failure shows a message: null JSON, an encoding error, or no okeLive. A null
        // recipient list is passed to okeLive.sendMsg.
        String jsonstr = GiftMessage.toJsonString(mcMutterInfo);
        if (jsonstr != null) {
            byte[] msgData = null;
            try {
                msgData = jsonstr.getBytes("UTF-8");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (msgData != null && okeLive != null) {
                okeLive.sendMsg(msgData, null);
            } else {
                ConfirmDialog.showMessage("消息发送失败!");
            }


        } else {

            ConfirmDialog.showMessage("消息发送失败");
        }


    }

    public void refreshLiveMain() {
        if (this.liveActivity != null) {


            this.liveActivity.refreshMessages();
        }
    }

    /**
     * Null input is ignored. Entries are keyed by user id.
     */
    public void updateUserCache(UserInfo uinfo) {
        if (uinfo == null) {
            return;
        }
        memberCache.f(uinfo.getUserId());
        memberCache.e(uinfo.getUserId(), UserInfo.copyOf(uinfo));


    }

    /**
     * Send to the specified user list.
     */
    public void sendMsgToUsers(GiftMessage mcMutterInfo, long[] uids) {
        // Unlike sendMsg, this fails silently. Nothing is sent when uids is null.
        String jsonstr = GiftMessage.toJsonString(mcMutterInfo);
        if (jsonstr != null) {
            byte[] msgData = null;
            try {
                msgData = jsonstr.getBytes("UTF-8");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (msgData != null && okeLive != null && uids != null) {
                okeLive.sendMsg(msgData, uids);
            }
        }
    }


    public void restartAudio() {
        lmController.enterRoom();
    }


    /**
     * bs must be non-null, and a null isAdmin throws when it is unboxed. The kicked user's name is
     * the single highlighted key, linked to their user id.
     */
    public void notifyBeShotOff(UserInfo bs, Boolean isAdmin) {
        final GiftMessage liveMessageInfo = new GiftMessage();
        liveMessageInfo.setType(0);
        liveMessageInfo.setUserId(bs.getUserId());
        String pos = null;
        final String beShotName = bs.getNickname();
        ArrayList<String> keyColorArrays = new ArrayList<>();
        keyColorArrays.add(beShotName);
        ArrayList<Integer> klvArray = new ArrayList<>();
        klvArray.add(AppUtils.getColorCompat(R.color.live_chat_system_msg_color));

        ArrayList<String> keyIdArrays = new ArrayList<>();
        keyIdArrays.add(bs.getUserId());
        liveMessageInfo.setUserlvArrays(new ArrayList<>());

        liveMessageInfo.setKeyArrays(keyColorArrays);

        liveMessageInfo.setKeyColorArrays(klvArray);
        liveMessageInfo.setLinkKeyArrays(keyIdArrays);

        pos = isAdmin ? AppUtils.getStringRes(R.string.manager2) : "系统";
        liveMessageInfo.setMsgContent(AppUtils.getStringRes(R.string.system_msg) + bs.getNickname()
                + String.format(AppUtils.getStringRes(R.string.be_shot_off_room), pos)
        );

        // The panel call is posted to mainHandler, and chatPanel is read when the runnable runs
        // rather than when it is posted.
        mainHandler.post(new Runnable() {

            @Override
            public void run() {

                if (chatPanel != null) {
                    chatPanel.onUserQueue(liveMessageInfo, null);
                }
            }
        });
    }

    /**
     * This only acts when the current user is the singer of the current song. User id 0 also
     * updates the flag returned by isMicLock. Other ids are forwarded without changing it.
     */
    public void setAllMicMute(boolean isMute, long userId) {
        if (this.userId != null && this.currentSongInfo != null && this.currentSongInfo.getUserId() != null && this.currentSongInfo.getUserId().equals(this.userId)) {
            if (userId == 0)
                this.allMicMuted = isMute;
            this.okeLive.lmAllMicMute(isMute, userId);
        }
    }

    public boolean isMicLock() {
        return this.allMicMuted;
    }

    public void resumeHostBgm() {
        enabled = false;
        Logger.kLog("hostSingBgmIsPause     " + enabled);
        okeLive.switchBgMusiceOn(true);
    }


    /**
     * The table is loaded only when it is null or empty. The entries are copied into a new
     * Hashtable before clearPending runs on the loader.
     */
    public void loadConfigTable() {
        if (this.giftMap == null || this.giftMap.size() <= 0) {
            GiftListManager gams = new GiftListManager();
            gams.load();
            this.giftMap = new Hashtable<>(gams.getGiftInfoMap());
            gams.clearPending();
        }
    }

    /**
     * A null or blank oid returns null. No network throws NetworkException. Any failure while
     * building, encrypting, posting or parsing returns null.
     */
    public ChatFileResult uploadChatFile(int action, String oid, int sid) throws NetworkException {
        if (oid != null && oid.trim().length() != 0) {
            if (!HttpClientUtil.isNetworkAvailable()) {
                throw new NetworkException();
            } else {
                if (this.network == null) {
                    this.network = new HttpClientUtil();
                }

                String resultStr = null;
                ChatFileResult re = null;
                try {
                    byte[] requestbuf = this.buildPacket(action, oid, sid);
                    String url = UrlConfig.getUrl(ApiEndpoint.UPLOAD_CHAT_FILE);
                    resultStr = this.network.sendPostForString(url, KCryptor.encrypt(requestbuf));
                    re = parseVideoInfo(resultStr);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The client field is cleared on every path, so each upload builds a new
                    // HttpClientUtil.
                    this.network = null;
                }

                return re;
            }
        } else {
            return null;
        }
    }

    /**
     * Playback resumes only when the player is playing, has a non-empty path, and its song id
     * equals the decimal text of songName.
     */
    public void resumeIfPlaying(Long songName) {
        LyricsState current = player;
        if (current != null && current.isPlaying() && !player.getPath().isEmpty()) {
            if (String.valueOf(songName).equals(player.getSongId())) {
                player.resume();
            }
        }
    }

    public boolean isHostBgmPaused() {
        return enabled;
    }

    public void setLiveActivityClass(Class<? extends Activity> activityClass) {
        this.activityClass = activityClass;
    }

    public RoomInfo getRoomInfo2() {
        return getRoomInfo();
    }

    public void setQueueMode(int queueModel) {
        nameFormatter.loadLevels(queueModel);
    }

    /**
     * sendToPanel runs through delayHandler, which must be set before this is called.
     */
    public void postSystemMsg(GiftMessage system) {
        delayHandler.post(() -> sendToPanel(system));
    }
}
