package app.live;

import app.bgmusic.BaseSpeechAnalyzer;
import app.bgmusic.BgMusicPlaylist;
import app.bgmusic.GiftSoundManager;
import app.bgmusic.HostMusicIntent;
import app.bgmusic.MuteStateManager;
import app.bgmusic.RoomExtras;
import app.util.AppUtils;
import app.util.Logger;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.RelativeLayout;

import app.listener.ChatPanel;
import app.listener.RoomEventListener;

import com.app.hero.model.Counters;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.live.LiveMainActivity;
import com.app.hero.ui.live.LinkMicrophoneCallback;
import com.app.hero.ui.live.kt.KtvUserInfoQueue;
import com.welrafen.okelive.OkeLive;
import com.welrafen.okelive.OkeLiveListener;
import com.welrafen.okelive.QueueSong;
import com.welrafen.okelive.QueueUser;
import app.live.adapter.ChorusEventListener;

import app.fashion.FigurePreviewDialog;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

import app.gift2.FriendInfo;
import app.gift2.GiftMessage;
import app.gift2.LiveLevel;
import app.gift2.SongInfo;
import app.gift2.UserInfo;

import app.network.HttpClientUtil;
import app.chorus.download.SystemMessageManager;
import app.obtafen.UploadLogger;
import app.device.AdController;
import app.cache.LruCache2;
import app.svga.SvgaDrawable;
import app.gift.GiftInfo;
import app.carshop.dialog.AmbientPlayer;

/**
 * Base room controller that receives OkeLive callbacks. Work that touches views or the chat panel
 * is posted to mainHandler, delayHandler or HeroApplication.postToMainThread rather than run
 * inside the callback.
 */
public abstract class LiveManager extends BaseSpeechAnalyzer implements OkeLiveListener {
    private LruCache2<String, SvgaDrawable> svgaCache;

    private LruCache2<String, Bitmap> bitmapCache;
    public boolean isLivePlaying;

    private Hashtable<String, GiftInfo> giftMap;

    private MuteStateManager lyricController;

    private ReentrantLock queueLock2;

    private BgMusicPlaylist bgPlaylist;

    private RoomExtras roomExtras;

    public Counters roomInfo2;

    private final long createTime;

    private final byte sessionType;

    private final long sessionId;

    private final int maxSeats;

    private String currentSong;

    private SongInfo currentSong2;

    private HttpClientUtil network;

    private final Handler mainHandler;

    private Class<? extends Activity> activityClass;

    private boolean connected;

    private int challengeValue;

    private final byte[] lock = new byte[0];

    private final long startTime;

    private int joinCount;

    private final LongTriple eventsBus;

    private final Hashtable<String, Integer> micCounts;

    public int connectState2;

    private boolean connected2;

    public String liveUrl;

    private final ArrayList<QueueUser> queueUsers;

    private final ReentrantLock queueLock;

    private ArrayList<Long> carUserIds;

    private final ReentrantLock carUsersLock;

    private boolean isAlive;

    public static boolean autoPlay = true;

    private FigurePreviewDialog figureDialog;

    private long lastSongTime;

    private Handler delayHandler;

    private OkeLive okeLive;

    private AmbientPlayer ambientPlayer;

    private ChatPanel chatPanel;

    private LinkMicrophoneCallback linkMicCallback;

    private RoomEventListener roomEventListener;

    private ChorusEventListener roomConfig;

    private LiveMainActivity liveActivity;

    private RelativeLayout rootLayout;

    private LevelManager levelManager;

    public String userId;

    /**
     * Reads the field into a local once, so clearing levelManager between the check and the call
     * cannot throw. Returns null while no LevelManager is set.
     */
    public LiveLevel getSongAt(int index) {
        LevelManager levelManager = this.levelManager;
        return levelManager != null ? levelManager.findLevelById(index) : null;
    }

    private FriendInfo currentSongInfo;

    /**
     * The flag is forwarded only while both okeLive and a current song exist. Otherwise it is
     * silently dropped.
     */
    public void updateScoreEngineState(boolean state) {
        SongInfo info = getCurrentSong2();
        if (okeLive != null && info != null) {
            Logger.log("youtube", "updateDataNeedGiveScoreEngineState:", state);
            okeLive.updateDataNeedGiveScoreEngineState(state);
        }
    }

    /**
     * Sing type 0 goes through addSongPriority. Any other type goes through sendSongPriority.
     */
    public void refreshSingState() {
        SongInfo info = this.currentSong2;
        if (info.getSongSingType() == 0) {
            addSongPriority(this.currentSong2);
        } else {
            sendSongPriority(this.currentSong2);
        }
    }

    /**
     * Returns a new list built under queueLock, so callers can iterate it while callbacks change
     * queueUsers. The QueueUser elements are shared, not copied.
     */
    public ArrayList<QueueUser> getOnlineUsers() {
        queueLock.lock();
        ArrayList<QueueUser> arrayList = new ArrayList<>(queueUsers);
        queueLock.unlock();
        return arrayList;
    }

    /**
     * sysMsg is a format string that receives songName as its only argument. Nothing happens while
     * chatPanel is null. When the local user owns the song, the text is sent through
     * sendSingMessage with the current millis as its id. Otherwise it is only notified and shown
     * locally.
     */
    public void sendSystemMessage(String songName, String songLiveUserId, String songLiveUserName, int songLiveUserKlv, String revUserId, String revUserName, int revUserLv, String sysMsg) {
        if (this.chatPanel == null)
            return;
        final GiftMessage message = new GiftMessage();
        message.setType(4);
        message.setSendUserId(songLiveUserId);
        message.setSendUserName(songLiveUserName);
        message.setAuxText("" + songLiveUserKlv);
        message.setUserId(revUserId);
        message.setRevUserName(revUserName);
        message.setMsgContent(String.format(sysMsg, songName));
        if (this.userId != null && this.userId.equals(songLiveUserId)) {
            sendSingMessage(message.getMsgContent(), revUserId, revUserName, String.valueOf(System.currentTimeMillis()), revUserLv, false);
        } else {
            notifyMsg(message);
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    LiveManager.this.chatPanel.onUserShow(message);
                }
            });
        }
    }

    @Override
    public void onAcceptChorus(QueueSong song, QueueUser auser, QueueUser byUser) {
        Logger.getInstance().debugLog("*************onAcceptChorus");

        // Only the accepted user's own client posts the acceptance text, so it is produced once
        // rather than by every client in the room.
        if (auser != null && this.userId != null && this.userId.equals("" + auser.userId)) {
            UserInfo userInfo = findUser("" + auser.userId);
            SongInfo songInfo = parseSong(song);
            if (userInfo != null && songInfo != null)
                sendSystemMessage(songInfo.getSongName(), songInfo.getLiveUserId(), songInfo.getLiveUserName(), songInfo.getLiveUserKlv(), userInfo.getUserId(), userInfo.getUserName(), userInfo.getLevel(), AppUtils.getStringRes(com.app.hero.ui.R.string.live_room_chorus_accept_msg));
        }
        // roomConfig hears about the chorus only when the local user is the song owner, the
        // accepted user or the one who acted.
        if ((song != null && this.userId != null && this.userId.equals(song.userId + "")) || (auser != null && this.userId != null && this.userId.equals(auser.userId + "")) || (byUser != null && this.userId != null && this.userId.equals(byUser.userId + "")))
            if (this.roomConfig != null)
                this.roomConfig.onAcceptChorus(song, auser, byUser);
    }

    @Override
    public void onAcceptLm(QueueSong song, QueueUser auser, QueueUser byUser) {
        Logger.getInstance().debugLog("*************onAcceptLm");

        this.lyricController.addUser("" + auser.userId);
        copyLmUsers(song, this.currentSongInfo);
        // Comparisons against the local user rely on userId being a decimal long. Long.parseLong
        // throws NumberFormatException otherwise.
        if (this.userId != null && this.currentSongInfo != null && song != null && this.currentSongInfo.getIid() == song.iid && song.userId == Long.parseLong(this.userId)) {

            // Without userData the user's details are requested via sendSongName. With it, the
            // accept message can be built right away.
            if (auser.userData == null) {
                this.sendSongName(auser.userId, KtvUserInfoQueue.Companion.getKey(), true);
            } else {
                sendLinkMicAcceptMsg(findUser("" + auser.userId, auser));
            }
        }
        this.mainHandler.post(() -> notifyAcceptLm(song, auser, byUser));
        // The host of the current present-mode song unmutes the new link-mic user, but only when
        // link mic is on, maxLmCount > 0 and isAlive is false. Any other client whose own user was
        // accepted re-enables its mic if it was muted.
        if (this.currentSongInfo != null && song != null && this.userId != null && auser.userId > 0 && song.lmSwitch && song.maxLmCount > 0 && song.iid == this.currentSongInfo.getIid() && song.userId == Long.parseLong(this.userId)
                && !this.isAlive && this.currentSongInfo.songInfo.queueSingType == SongInfo.QueueSingType.QueueSingType_Present.getValue()) {
            this.okeLive.lmAllMicMute(false, auser.userId);
        } else {
            if (this.userId != null && auser.userId == Long.parseLong(this.userId))
                if (this.lyricController != null && this.lyricController.isMuted(this.userId))
                    setMicActive(true);
        }
    }

    @Override
    public void onBgMusicChangedEnd(final String music) {
        // The chat is only sent when an ambient player exists.
        if (this.ambientPlayer != null)
            HeroApplication.postToMainThread(() -> sendChat(music));
    }

    @Override
    public void onDeleteSong(QueueSong song, QueueUser auser) {
        String songLiveUserName;
        Logger.getInstance().debugLog("onDeleteSong");
        // The first flag is true only when the deleted song belongs to the current song's owner.
        if (song != null && this.currentSongInfo != null && song.iid == this.currentSongInfo.getIid() && this.chatPanel != null)
            if (this.currentSongInfo.getUserId() != null && Long.parseLong(this.currentSongInfo.getUserId()) == song.userId) {
                this.chatPanel.onMicStateChanged(true, false);
            } else {
                this.chatPanel.onMicStateChanged(false, false);
            }
        SongInfo songInfo = parseSong(song);
        if (songInfo == null)
            return;
        final GiftMessage message = new GiftMessage();
        message.setUserId(songInfo.getLiveUserId());
        ArrayList<String> stringArrayList = new ArrayList();
        ArrayList<Integer> intArrayList = new ArrayList();
        ArrayList<String> arrayList1 = new ArrayList();
        if (songInfo.getLiveUserName() != null && songInfo.getLiveUserId() != null) {
            stringArrayList.add(songInfo.getLiveUserName());
            intArrayList.add(AppUtils.getColorCompat(com.app.hero.ui.R.color.live_chat_system_msg_color));
            arrayList1.add(songInfo.getLiveUserId());
        }
        message.setUserlvArrays(new ArrayList());
        message.setKeyArrays(stringArrayList);
        message.setKeyColorArrays(intArrayList);
        message.setLinkKeyArrays(arrayList1);
        // A positive actor id gets the manager label. A null actor or an id of 0 or less falls
        // back to the hard-coded system label.
        if (auser != null && auser.userId > 0L) {
            songLiveUserName = AppUtils.getStringRes(com.app.hero.ui.R.string.manager2);
        } else {
            songLiveUserName = "系统";
        }
        if (songInfo.getLiveUserName() != null) {
            // Deleting your own queued song uses its own wording without naming an actor.
            if (auser != null && song != null && auser.userId == song.userId) {
                message.setMsgContent(AppUtils.getStringRes(com.app.hero.ui.R.string.system_msg) + songInfo.getLiveUserName() + "删除了自己的排麦歌曲" + "《" + songInfo.getSongName() + "》");
            } else {
                message.setMsgContent(AppUtils.getStringRes(com.app.hero.ui.R.string.system_msg) + songLiveUserName + AppUtils.getStringRes(com.app.hero.ui.R.string.live_del_song) + songInfo.getLiveUserName() + AppUtils.getStringRes(com.app.hero.ui.R.string.s_wait_song) + "《" + songInfo.getSongName() + "》");
            }
        } else {
            message.setMsgContent(AppUtils.getStringRes(com.app.hero.ui.R.string.system_msg) + songLiveUserName + AppUtils.getStringRes(com.app.hero.ui.R.string.del_wait_song) + "《" + songInfo.getSongName() + "》");
        }
        synchronized (lock) {
            this.mainHandler.post(() -> onDeleteSongReport(message, auser, songInfo));
        }
    }

    @Override
    public void onDeleteUser(final QueueUser user, QueueUser byUser) {
        boolean update = false;
        if (user == null) {
            return;
        }
        // The removal is reported only by the client of the removed user or of the remover, not by
        // every client.
        if (this.userId != null && (user.userId == Long.parseLong(this.userId) || (byUser != null && byUser.userId == Long.parseLong(this.userId)))) {
            UploadLogger.getInstance().reportDelUserAsync(user, byUser, getRoomId());
        }
        // For an unknown user the details are fetched with a key tied to the remover, or to 0 when
        // there is no positive remover id.
        UserInfo userInfo = findUser("" + user.userId, user);
        if (userInfo != null) {
            this.notifyBeShotOff(userInfo, (byUser != null && byUser.userId > 0));
        } else {
            long ownerId = (byUser != null && byUser.userId > 0)
                    ? byUser.userId
                    : 0L;

            String key = KtvUserInfoQueue.Companion.getKeyFor(ownerId);

            sendSongName(user.userId, key, true);
        }
        // Removing the current singer clears the current song and resets the lyric controller's
        // state.
        if (this.currentSongInfo != null && user.userId == Long.parseLong(this.currentSongInfo.getUserId())) {
            clearCurrentSong(null);
            if (this.lyricController != null) this.lyricController.reset();
        }
        // user.userId is a long, so this boxes and calls remove(Object). Casting it to int would
        // instead pick remove(int) and delete by index.
        this.carUsersLock.lock();
        if (this.carUserIds.contains(user.userId)) {
            this.carUserIds.remove(user.userId);
            update = true;
        }
        this.carUsersLock.unlock();
        // The song list is refreshed only when a car user was actually removed.
        if (update) HeroApplication.postToMainThread(() -> refreshSongList());
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                LiveManager.this.lyricController.removeUser("" + user.userId);
                LiveManager.this.onUserRemoved("" + user.userId);
                // When the removed user is the local one, the visit is recorded and the kick
                // dialog is shown on the main thread.
                if (LiveManager.this.userId.equals("" + user.userId)) {
                    LiveManager.this.connected = true;
                    LiveManager.this.recordUserVisit("" + user.userId);
                    LiveManager.this.showKickDialog();
                }
            }
        });
    }

    @Override
    public void onDisConnected() {
        Logger.kLog("AutoReconnect++++>>> LiveManager onDisConnected()");
        // Event 3 is reported only by the owner, and only when the network is unavailable.
        if (isOwner() && !HttpClientUtil.isNetworkAvailable()) {
            reportSongEvent(3);
        }
        // Connection state is cleared and the cached user-info keys are dropped, so nothing from
        // this session survives a reconnect.
        this.connected2 = false;
        this.connectState2 = 0;
        SystemMessageManager.Companion.getInstance().leaveRoom();
        KtvUserInfoQueue.Companion.clearAll();
    }

    @Override
    public void onEnterSuccess() {
        Logger.kLog("AutoReconnect++++>>>  onEnterSuccess()");
        // The phone monitor is switched off explicitly when the conditions fail, so an earlier
        // session's setting does not carry over.
        if (autoPlay && AppUtils.isErPhoneSupported()) setPhoneMonitor(true);
        else setPhoneMonitor(false);

        this.connected2 = true;
        HostMusicIntent.instance.getSession().reset();
        synchronized (this.lock) {
            this.delayHandler.post(() -> notifyEnterSuccess());
        }
        GiftSoundManager.Companion.release();
        // onFailed retries only while joinCount > 0, so a successful entry resets it.
        this.joinCount = 0;
        // getRoomId() must parse as a long here.
        SystemMessageManager.Companion.getInstance().joinRoom(Long.parseLong(getRoomId()));
        this.micCounts.clear();
    }

    @Override
    public void onExitChorus(QueueSong song, QueueUser auser, QueueUser byUser) {
        Logger.getInstance().debugLog("*************onExitChorus");
        // Exits from the current song produce a chat-panel message. The else branch handles other
        // songs and only when the local user is involved.
        if (auser != null && byUser != null && song != null && this.currentSongInfo != null && song.iid == this.currentSongInfo.getIid()) {
            final SongInfo songInfo = parseSong(song);
            if (songInfo != null) {
                UserInfo userInfo = findUser("" + auser.userId);
                if (userInfo == null) {
                    String keyFor = KtvUserInfoQueue.Companion.getKeyForUser(song.iid, "" + byUser.userId);
                    sendSongName(auser.userId, keyFor, true);
                } else {
                    GiftMessage message;
                    // Leaving by yourself uses the public exit text. Being removed names the
                    // remover, falling back to the song owner's id and name when the remover is
                    // unknown.
                    if (auser.userId == byUser.userId) {
                        message = buildSystemMessage(userInfo, songInfo.getSongName(), com.app.hero.ui.R.string.live_room_chorus_exit_msg_pub);
                    } else {
                        UserInfo toUserInfo = findUser("" + byUser.userId, byUser);
                        if (toUserInfo == null)
                            toUserInfo = new UserInfo(songInfo.getLiveUserId(), songInfo.getLiveUserName());
                        message = buildSongMessage(userInfo, toUserInfo, songInfo.getSongName(), com.app.hero.ui.R.string.live_room_chorus_exit_msg_pub_be);
                    }
                    synchronized (this.lock) {
                        final GiftMessage exitMessage = message;
                        this.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (LiveManager.this.chatPanel != null)
                                    LiveManager.this.chatPanel.onUserBanned(exitMessage);
                            }
                        });
                    }
                }
            }
        } else if (auser != null && byUser != null && song != null && this.userId != null) {
            // 1: the user left the local user's song; 2: the local user was removed by someone else
            int code = 0;
            if (auser.userId == byUser.userId && this.userId.equals(song.userId + "")) {
                code = 1;
            } else if (auser.userId != byUser.userId && this.userId.equals(auser.userId + "")) {
                code = 2;
            }
            if (code != 0) {
                SongInfo songInfo = parseSong(song);
                if (songInfo != null) {
                    UserInfo userInfo = findUser("" + auser.userId);
                    if (code == 1) {
                        if (userInfo == null) {
                            String keyFor = KtvUserInfoQueue.Companion.getKeyForUser(song.iid, "" + byUser.userId);
                            sendSongName(auser.userId, keyFor, true);
                        } else {
                            sendSystemMessage(songInfo.getSongName(), userInfo.getUserId(), userInfo.getUserName(), userInfo.getLevel(), songInfo.getLiveUserId(), songInfo.getLiveUserName(), songInfo.getLiveUserKlv(), AppUtils.getStringRes(com.app.hero.ui.R.string.live_room_chorus_exit_msg));
                        }
                    } else {
                        sendSystemMessage(songInfo.getSongName(), songInfo.getLiveUserId(), songInfo.getLiveUserName(), songInfo.getLiveUserKlv(), userInfo.getUserId(), userInfo.getUserName(), userInfo.getLevel(), AppUtils.getStringRes(com.app.hero.ui.R.string.live_room_chorus_exit_msg));
                    }
                }
            }
        }
        if ((song != null && this.userId != null && this.userId.equals("" + song.userId)) || (auser != null && this.userId != null && this.userId.equals("" + auser.userId)) || (byUser != null && this.userId != null && this.userId.equals("" + byUser.userId)))
            if (this.roomConfig != null)
                this.roomConfig.onExitChorus(song, auser, byUser);
        if (this.currentSongInfo != null && song != null && auser != null && this.currentSongInfo.getIid() == song.iid)
            if (this.currentSongInfo.getChorusUsers() != null)
                this.currentSongInfo.getChorusUsers().remove("" + auser.userId);
    }

    @Override
    public void onExitLm(QueueSong song, QueueUser auser, QueueUser byUser) {
        Logger.getInstance().debugLog("*************onExitLm");
        Logger.getInstance().debugLog("****************auser:" + auser + ",byUser:" + byUser);
        // There are three cases. A user left by themselves, a user was removed from the current
        // song by someone else, or any other exit that involves the local user.
        if (byUser != null && auser != null && auser.userId == byUser.userId) {
            if (song != null) {
                UserInfo userInfo = findUser("" + auser.userId);
                SongInfo songInfo = parseSong(song);
                if (userInfo != null && songInfo != null && this.userId != null && (songInfo.getLiveUserId().equals(this.userId) || this.userId.equals("" + auser.userId)))
                    if (this.currentSongInfo != null && song.iid == this.currentSongInfo.getIid()) {
                        synchronized (this.lock) {
                            this.mainHandler.post(() -> notifyMicExit(userInfo, songInfo));

                        }
                    } else if (this.userId.equals("" + song.userId)) {
                        sendSystemChat(songInfo.getSongName(), userInfo.getUserId(), userInfo.getUserName(), userInfo.getLevel(), songInfo.getLiveUserId(), songInfo.getLiveUserName(), songInfo.getLiveUserKlv(), AppUtils.getStringRes(com.app.hero.ui.R.string.live_room_link_microphone_exit_msg), null);
                    }
            }
        } else if (this.currentSongInfo != null && song.iid == this.currentSongInfo.getIid() && auser != null && byUser != null) {
            UserInfo auserInfo = findUser("" + auser.userId);
            UserInfo byUserInfo = findUser("" + byUser.userId);
            SongInfo songInfo = parseSong(song);
            if (auserInfo != null && songInfo != null && byUserInfo != null && this.userId != null && (songInfo.getLiveUserId().equals(this.userId) || this.userId.equals("" + auser.userId)))
                synchronized (this.lock) {
                    this.mainHandler.post(() -> notifyMicExitOther(auserInfo, byUserInfo, songInfo));
                }
        } else if (auser != null && this.userId != null && this.userId.equals("" + auser.userId)) {
            UserInfo userInfo = findUser("" + auser.userId);
            SongInfo songInfo = parseSong(song);
            if (userInfo != null && songInfo != null)
                sendSystemChat(songInfo.getSongName(), songInfo.getLiveUserId(), songInfo.getLiveUserName(), songInfo.getLiveUserKlv(), userInfo.getUserId(), userInfo.getUserName(), userInfo.getLevel(), AppUtils.getStringRes(com.app.hero.ui.R.string.live_room_link_microphone_exit_msg), null);
        }

        // A leaving user is dropped from both link-mic lists and from the user data they share.
        if (this.currentSongInfo != null && song != null && auser != null && this.currentSongInfo.getIid() == song.iid)
            if (this.currentSongInfo.getLmUsers() != null) {
                this.currentSongInfo.getLmUsers().remove("" + auser.userId);
                this.currentSongInfo.getLmUserData().remove("" + auser.userId);
            }
        if (this.currentSongInfo != null && song != null && auser != null && this.currentSongInfo.getIid() == song.iid)
            if (this.currentSongInfo.getLmMicUsers() != null) {
                this.currentSongInfo.getLmMicUsers().remove("" + auser.userId);
                this.currentSongInfo.getLmUserData().remove("" + auser.userId);
            }
        // The local user leaving by themselves turns the mute state off and stops recording.
        if (auser != null && auser.userId > 0 && byUser != null && byUser.userId == auser.userId && this.userId != null && auser.userId == Long.parseLong(this.userId)) {
            setMuteState(false);
            onRecordState(false, this.userId);
        }
        this.mainHandler.post(() -> notifyLmExit(auser, song, byUser));
    }

    @Override
    public void onFailed(int aErrCode, String msg) {
        Logger.kLog("*************onFailed:" + aErrCode);

        Logger.kLog("AutoReconnect++++>>> LiveManager onFailed() aErrCode:" + aErrCode + ",msg:" + msg);
        // Codes 1 and 2 are logged as enter timeouts. inTime is eventsBus.first minus
        // eventsBus.second; for example, 4500 - 1000 gives 3500 ms.
        if ((aErrCode == 2 || aErrCode == 1) && this.liveUrl != null) {
            this.eventsBus.first = System.currentTimeMillis();
            long time = (this.eventsBus.first - this.eventsBus.second);
            String log = "userId=" + this.userId + "&roomId=" + getRoomId() + "&url=" + this.liveUrl + "&type=onEnterTimeOut&inTime=" + time;
            UploadLogger.getInstance().uploadKLivePribeTec(log);
        }
        // While joinCount > 0, codes 1 and 2 schedule a reconnect after 150 ms and return before
        // any message is shown.
        if (this.joinCount > 0 && (aErrCode == 2 || aErrCode == 1)) {
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    LiveManager.this.reconnectRoom();
                }
            };
            (new Timer()).schedule(task, 150L);
            return;
        }
        if (msg == null)
            return;

        GiftMessage message = new GiftMessage();
        message.setType(0);
        // The system prefix is added only when msg does not already contain it, so it never
        // appears twice.
        if (msg.contains(AppUtils.getStringRes(com.app.hero.ui.R.string.system_msg))) {
            message.setMsgContent(msg);
        } else {
            message.setMsgContent(AppUtils.getStringRes(com.app.hero.ui.R.string.system_msg) + msg);
        }
        this.mainHandler.post(() -> notifySongInfo(message));
        // Codes 1 and 2 reach disconnect handling only when no retry was scheduled above.
        if (aErrCode == 2 || aErrCode == 1)
            this.mainHandler.post(() -> handleDisconnect());
    }

    @Override
    public String onGetBgMusicFileNameCallBack(String fileName) {
        return resolveName(this.bgPlaylist.findCached(fileName));
    }

    @Override
    public void onGetSongCount(final short songCount) {
        // A count of 1 or more only shows the mic-seat notice. A count of 0 or less queues the
        // current song normally, choosing the route by sing type as refreshSingState does.
        if (songCount >= 1) {
            if (this.chatPanel != null && this.currentSong2 != null) {
                this.mainHandler.post(() -> notifyMicSeat(songCount));
            }
        } else if (this.currentSong2.getSongSingType() == 0) {
            addSongNormal(this.currentSong2);
        } else {
            sendSongNormal(this.currentSong2);
        }
    }

    @Override
    public String onGetSongFileName(QueueSong song) {
        Logger.getInstance().debugLog("*****************onGetSongFileName");
        SongInfo songInfo = parseSong(song);
        return getSongPath(songInfo);
    }

    @Override
    public boolean onGetSongModeIsSys(QueueSong song) {
        SongInfo songInfo = parseSong(song);
        return (songInfo != null && songInfo.isRoomMode());
    }

    @Override
    public void onGiveupSing(QueueSong song) {
        SongInfo songInfo = parseSong(song);
        // Only the song owner's client logs the give-up. Source type 3 is logged with songId "-1",
        // and has_ear and erBack are sent as 1 or 0.
        if (song != null && songInfo != null && this.userId.equals(String.valueOf(song.userId)) && getRoomInfo() != null) {
            int songSourceType = songInfo.getSongSourceType();
            String songId;
            if (songSourceType == 3) {
                songId = "-1";
            } else {
                songId = songInfo.getSongId();
            }
            double songDuration = getInstance().getSongDuration(songInfo);
            String params = "userId=" + this.userId + "&roomId=" + getRoomId() + "&type=onGiveupSing&songTime=" + songDuration + "&songId=" + songId + "&songType=" + songSourceType + "&has_ear=" + (AdController.getInstance().hasEar ? 1 : 0) + "&erBack=" + (isEarBackOn() ? 1 : 0);
            UploadLogger.getInstance().uploadKLivePribeTec(params);
        }
        sendGiveUpMessage(song);
    }

    @Override
    public int onHostMicGetSongDuration(QueueSong song) {
        SongInfo songInfo = parseSong(song);
        // Narrowed to int. It is 0 when the song cannot be parsed.
        if (songInfo != null)
            return (int) songInfo.songTime;
        return 0;
    }

    @Override
    public void onHostModeGiveupSing(QueueSong song) {
        // Host-mode callbacks are forwarded to seatModel only while the activity and its seatModel
        // exist. Otherwise they are dropped.
        if (this.liveActivity != null && this.liveActivity.seatModel != null) {
            this.liveActivity.seatModel.onGiveupSing(song);
        }
    }

    @Override
    public void onHostModeNextSong(QueueSong song, QueueUser auser) {
        if (this.liveActivity != null && this.liveActivity.seatModel != null) {
            this.liveActivity.seatModel.onNextSong(song, auser);
        }
    }

    @Override
    public void onHostModeSongAdd(QueueSong song, QueueUser auser) {
        if (this.liveActivity != null && this.liveActivity.seatModel != null) {
            this.liveActivity.seatModel.onSongAdd(song, auser);
        }
    }

    @Override
    public void onHostModeSongListChanged(QueueSong[] list) {
        if (this.liveActivity != null && this.liveActivity.seatModel != null)
            this.liveActivity.seatModel.onSongListChanged(list);
    }

    @Override
    public void onHostModeSpecifySing(QueueSong song) {
        if (this.liveActivity != null && this.liveActivity.seatModel != null)
            this.liveActivity.seatModel.onSpecifySing(song);
    }

    @Override
    public void onHostModeSpecifySingTiemout(QueueSong song) {
        if (this.liveActivity != null && this.liveActivity.seatModel != null)
            this.liveActivity.seatModel.onSpecifySingTimeout(song);
    }

    @Override
    public void onHostModeStartSing(QueueSong song) {
        if (this.liveActivity != null && this.liveActivity.seatModel != null) {
            this.liveActivity.seatModel.onStartSing(song);
        }
    }

    @Override
    public void onHostModeStopSing(QueueSong song) {
        if (this.liveActivity != null && this.liveActivity.seatModel != null)
            this.liveActivity.seatModel.onStopSing(song);
    }

}
