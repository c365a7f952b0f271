package app.live;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.RelativeLayout;

import ad.AdController;
import audio.VocalVolumeController;
import app.bgmusic.BaseSpeechAnalyzer;
import app.bgmusic.BgMusicPlaylist;
import app.bgmusic.KtvMusicPlayer;
import bgmusic.LyricController;
import app.bgmusic.MuteStateManager;
import cache.LruCache2;
import chat.ChatListAdapter;
import chat.ChatPanel;
import com.app.hero.model.Counters;
import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.live.LiveMainActivity;
import com.app.hero.ui.live.kt.KtvUserInfoQueue;
import com.welrafen.okelive.OkeLiveListener;
import com.welrafen.okelive.QueueSong;
import com.welrafen.okelive.QueueUser;
import dialog.LiveDialog;
import app.gift2.FriendInfo;
import app.gift2.GiftMessage;
import app.gift2.RoomInfo;
import app.gift2.SongInfo;
import app.gift2.UserInfo;
import app.listener.RoomEventListener;
import app.network.HttpClientUtil;
import app.obtafen.UploadLogger;
import svga.SvgaDrawable;
import app.util.AppUtils;
import app.util.DeviceInfo;
import util.Logger;
import app.util.TextLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Receives queue, user and singing events for the live room. Chat messages are built in the
 * callback, and UI work is posted to mainHandler rather than done directly.
 */
public abstract class LiveManager extends BaseSpeechAnalyzer implements OkeLiveListener {
    public static boolean autoPlay = true;

    /**
     * A zero-length array used only as a monitor for synchronized blocks.
     */
    private final byte[] lock = new byte[0];
    private final long createdAt;
    private final long joinedAt;
    private final byte roomType;
    private final int maxSongs;
    private final int maxUsers;
    private String currentSong;
    public FriendInfo currentSinger;
    private SongInfo selectedSong;
    public Counters counters;
    private HttpClientUtil network;
    private final Handler mainHandler;
    private boolean closed;
    private boolean active;
    private int pendingCount;
    private long lastSongTime;
    public int connectState2;
    public String roomName;
    private ChatPanel chatPanel;
    private ChatListAdapter chatAdapter;
    private RoomEventListener roomConfig;
    /**
     * Entrants waiting for the next batched welcome message.
     */
    private ArrayList<UserInfo> pendingSongs2;
    private FriendInfo currentSongInfo;
    private LiveDialog dialog;
    private LiveMainActivity liveActivity;
    private RelativeLayout rootLayout;
    private LiveRoomController roomController;
    private LruCache2<String, SvgaDrawable> svgaCache;
    private LruCache2<String, Bitmap> bitmapCache;
    public boolean released;
    private LyricController lyricController;
    private BgMusicPlaylist bgMusicPlaylist;
    private MuteStateManager muteStateManager;
    private long lastSongIid;
    /**
     * Keyed by user id string. It holds each user's version from the first user list.
     */
    private final Hashtable<String, Integer> micCounts;
    private final ArrayList<QueueUser> queueUsers;
    private final ReentrantLock queueLock;
    /**
     * Ids of users with a car, newest first. It is guarded by carUsersLock.
     */
    private ArrayList<Long> carUserIds;
    private final ReentrantLock carUsersLock;
    private KtvMusicPlayer durationSource;
    private Handler delayHandler;
    private int challengeTimeLimit;
    public String userId;

    @Override
    public void onReqChorus(QueueSong song, QueueUser user) {
        Logger.getInstance().debugLog("*************onReqChorus");

        if (song == null) {
            return;
        }
        if (user == null) {
            return;
        }

        // Only the owner of the song posts the chorus-request message. If the requester is not
        // cached, their info is requested with the chorus key instead.
        if (userId != null && userId.equals(song.userId + "")) {
            SongInfo songInfo = parseSong(song);
            if (songInfo != null) {
                UserInfo userInfo = this.lookupUser(user.userId + "");
                if (userInfo == null) {
                    String cmd = KtvUserInfoQueue.Companion.chorusUserKey(song.iid, song.userId + "");
                    sendSongName(user.userId, cmd, true);
                } else {
                    this.sendSystemMessage(songInfo.getSongName(), userInfo.getUserId(), userInfo.getNickname(), userInfo.getKlv(), songInfo.getLiveUserId(), songInfo.getLiveUserName(), songInfo.getLiveUserKlv(), AppUtils.getStringRes(R.string.live_room_chorus_request_msg));
                }
            }
        }

        if (userId == null) {
            return;
        }

        // The listener is told when the local user is either the song owner or the requester.
        if (userId.equals(song.userId + "") || userId.equals(user.userId + "")) {
            if (roomConfig != null) {
                roomConfig.onReqChorus(song, user);
            }
        }
    }

    @Override
    public void onReqLm(QueueSong song, QueueUser user) {
        Logger.getInstance().debugLog("*************onReqLm");
        if (song == null) {
            return;
        }

        if (user == null) {
            return;
        }

        // Lianmai users are copied into the current song info before any filtering. This happens
        // for every request, not only the local user's.
        this.copyLmUsers(song, this.currentSongInfo);

        if (userId != null && (userId.equals(song.userId + "") || userId.equals(user.userId + ""))) {
            SongInfo songInfo = parseSong(song);
            if (songInfo != null) {
                UserInfo userInfo = findUser(user.userId + "", user);

                if (userInfo != null) {
                    // The prompt is shown only when the request is for the song currently on.
                    if (this.currentSongInfo != null && song.iid == (this.currentSongInfo.getIid())) {
                        synchronized (lock) {
                            this.mainHandler.post(() -> LiveManager.this.promptMicRequest(userInfo, songInfo));
                        }
                    }
                } else {
                    String cmd = KtvUserInfoQueue.Companion.lmKey();
                    sendSongName(user.userId, cmd, true);
                }
            }
        }

        // The request is broadcast to the UI whether or not the local user is involved.
        this.mainHandler.post(() -> LiveManager.this.notifyLmRequest(song, user));
    }

    @Override
    public void onRestoreSong(QueueSong song) {
        SongInfo songInfo = parseSong(song);
        if (songInfo == null) {
            return;
        }

        synchronized (lock) {
            this.mainHandler.post(() -> LiveManager.this.showRestoreHonor(songInfo));
        }
    }

    @Override
    public void onSongAdd(QueueSong song, QueueUser user) {
        SongInfo songInfo = parseSong(song);
        if (songInfo == null) {
            return;
        }
        GiftMessage giftMessage = new GiftMessage();
        giftMessage.setType(0);
        giftMessage.setUserId(songInfo.getLiveUserId());
        String userName = songInfo.getLiveUserName();
        if (userName == null) {
            UserInfo us = lookupUser(songInfo.getLiveUserId());
            if (us != null) {
                userName = us.getNickname();
            }
        }
        ArrayList<Integer> userlvs = new ArrayList<>();
        ArrayList<String> keyArrays = new ArrayList<>();
        ArrayList<Integer> keyColorArrays = new ArrayList<>();
        ArrayList<String> linkKeyArray = new ArrayList<>();
        if (userName != null) {
            keyArrays.add(userName);
            keyColorArrays.add(AppUtils.getColorCompat(R.color.live_chat_system_msg_color));
            linkKeyArray.add(songInfo.getLiveUserId());
        } else {
            // The fallback name is used only in the text. It is not added to the highlighted key
            // arrays, so the link lists stay empty.
            userName = "演唱者";
        }
        giftMessage.setUserlvArrays(userlvs);
        giftMessage.setKeyArrays(keyArrays);
        giftMessage.setKeyColorArrays(keyColorArrays);
        giftMessage.setLinkKeyArrays(linkKeyArray);

        // Sing type 0 gets the solo text. Any other type uses the chorus format string with the
        // name and the song name.
        if (songInfo.getSongSingType() == 0) {
            String content = AppUtils.getStringRes(R.string.system_msg) + userName + AppUtils.getStringRes(R.string.live_add_song) + "《" + songInfo.getSongName() + "》";
            giftMessage.setMsgContent(content);
        } else {
            String content = String.format(AppUtils.getStringRes(R.string.live_chorus_add_song), AppUtils.getStringRes(R.string.system_msg) + userName, songInfo.getSongName());
            giftMessage.setMsgContent(content);
        }

        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (chatPanel != null) {
                    chatPanel.onUserRank(giftMessage, songInfo);
                    // Only adds made by the local user are logged.
                    if (userId != null && song != null && song.userId == Long.parseLong(userId) && getRoomInfo() != null) {
                        int songSourceType = songInfo.getSongSourceType();
                        String songId = songInfo.getSongId();
                        if (songSourceType == 3) {
                            songId = "-1";
                        }
                        double playTime = LiveManager.getInstance().getSongDuration(songInfo);
                        String append = "userId=" + userId + "&roomId=" + getRoomId() + "&type=onSongAdd&songTime=" + playTime + "&songId=" + songId + "&songType=" + songSourceType;
                        UploadLogger.getInstance().uploadKLivePribeTec(append);
                    }
                }
            }
        });
    }

    @Override
    public void onSongListChanged(QueueSong[] queueSongs) {
        Logger.kLog("***********onSongListChanged");

        // Updates that arrive after close are dropped.
        if (closed) {
            return;
        }

        Logger.kLog("***********onSongListChanged 2");

        synchronized (lock) {
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The order matters: the queue is updated first, then the panel is refreshed,
                    // then the current song is derived from the same list.
                    updateQueue(queueSongs);
                    refreshPanel();
                    updateCurrentSong(queueSongs);
                }
            });
        }
    }

    @Override
    public void onSpecifySing(QueueSong song) {
        Logger.l("ktv_live", "onSpecifySing");
        synchronized (lock) {
            SongInfo songInfo = parseSong(song);
            if (songInfo == null) {
                return;
            }

            // Stored for onStartSing, which uses it when the queue song cannot be converted.
            // currentSong is cleared until then.
            currentSinger = toSongInfo(song);
            currentSong = null;

            GiftMessage giftMessage = new GiftMessage();
            giftMessage.setType(0);
            giftMessage.setUserId(songInfo.getLiveUserId());
            String userName = songInfo.getLiveUserName();
            if (userName == null) {
                UserInfo us = lookupUser(songInfo.getLiveUserId());
                if (us != null) {
                    userName = us.getNickname();
                }
            }
            ArrayList<Integer> userlvs = new ArrayList<>();
            ArrayList<String> keyArrays = new ArrayList<>();
            ArrayList<Integer> keyColorArrays = new ArrayList<>();
            ArrayList<String> linkKeyArray = new ArrayList<>();
            if (userName != null) {
                keyArrays.add(userName);
                keyColorArrays.add(AppUtils.getColorCompat(R.color.live_chat_system_msg_color));
                linkKeyArray.add(songInfo.getLiveUserId());
            } else {
                userName = "演唱者";
            }
            giftMessage.setUserlvArrays(userlvs);
            giftMessage.setKeyArrays(keyArrays);
            giftMessage.setKeyColorArrays(keyColorArrays);
            giftMessage.setLinkKeyArrays(linkKeyArray);
            if (songInfo.queueSingType == SongInfo.QueueSingType.QueueSingType_Present.getValue()) {
                String content = TextLayout.concat(AppUtils.getStringRes(R.string.system_msg), userName, "准备主持中...");
                giftMessage.setMsgContent(content);
            } else {
                String content = AppUtils.getStringRes(R.string.system_msg) + String.format(AppUtils.getStringRes(R.string.wait_song), songInfo.getSongName());
                giftMessage.setMsgContent(content);
            }
            this.mainHandler.post(() -> LiveManager.this.onSongSelected(giftMessage, songInfo));
        }
    }

    @Override
    public void onSpecifySingTiemout(QueueSong song) {
        Logger.getInstance().debugLog("onSpecifySingTiemout");

        // The give-up message is sent before parsing, even for a song that fails to parse.
        this.sendGiveUpMessage(song);

        SongInfo songInfo = parseSong(song);

        if (song != null && songInfo != null && this.userId.equals(String.valueOf(song.userId)) && getRoomInfo() != null) {
            int songSourceType = songInfo.getSongSourceType();
            String songId = songInfo.getSongId();
            if (songSourceType == 3) {
                songId = "-1";
            }
            double playTime = LiveManager.getInstance().getSongDuration(songInfo);
            String append = "userId=" + this.userId + "&roomId=" + getRoomId() + "&type=onSpecifySingTiemout&songTime=" + playTime + "&songId=" + songId + "&songType=" + songSourceType;
            UploadLogger.getInstance().uploadKLivePribeTec(append);
        }
    }

    @Override
    public void onStartSing(QueueSong queueSong) {
        Logger.l("ktv_lyric", "manager onStartSing()");

        if (queueSong == null) {
            return;
        }

        boolean newSong = false;
        long cutTime = queueSong.iid;
        // lastSongIid is updated before the empty-queue return below, so a second call with the
        // same song iid sees newSong as false.
        if (cutTime != lastSongIid) {
            newSong = true;
        }
        lastSongIid = cutTime;

        SongInfo current = getCurrentSong2();
        if (current != null) {
            if (current.isPlayback()) {
                if (userId.equals(String.valueOf(queueSong.userId))) {
                    updateScoreEngineState(false);
                }
            }
        }

        if (VocalVolumeController.Companion.getInstance().isEnabled()) {
            VocalVolumeController.Companion.getInstance().disable(this.liveActivity);
        }

        FriendInfo newSongInfo = toSongInfo(queueSong);

        // Lyrics reset when nothing is current or the iid changes. If toSongInfo returns null,
        // they reset only when nothing was current.
        if (this.currentSongInfo == null || (newSongInfo != null && this.currentSongInfo.getIid() != newSongInfo.getIid())) {
            if (lyricController != null) {
                lyricController.reset();
            }
        }

        // Falls back to the singer stored by onSpecifySing when the queue song cannot be
        // converted.
        if (newSongInfo != null) {
            this.currentSongInfo = newSongInfo;
        } else {
            this.currentSongInfo = currentSinger;
        }

        // No users yet: retry the start shortly
        if (queueUsers.size() <= 0) {
            Message msg = Message.obtain();
            msg.what = 4;
            msg.obj = queueSong;
            this.delayHandler.sendMessageDelayed(msg, 500);
            return;
        }

        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
            this.dialog = null;
        }

        // Scheduled before parsing, so the duration is refreshed even if the song turns out
        // unparsable.
        this.delayHandler.postDelayed(() -> LiveManager.this.refreshDuration(), 2 * 1000);

        synchronized (lock) {
            SongInfo songInfo = parseSong(queueSong);
            if (songInfo == null) {
                return;
            }
            // Only the local user's own song is logged.
            if (userId.equals(String.valueOf(queueSong.userId))) {
                if (getRoomInfo() != null) {
                    double[] memory = DeviceInfo.getMemoryMb();
                    int songSourceType = songInfo.getSongSourceType();
                    String songId = songInfo.getSongId();
                    // Source type 3 is logged with songId "-1" in place of its id.
                    if (songSourceType == 3) {
                        songId = "-1";
                    }
                    double playTime = LiveManager.getInstance().getSongDuration(songInfo);
                    // Memory values are formatted with two decimals, e.g. 1234.567 becomes
                    // "1234.57".
                    String append = "userId=" + userId + "&roomId=" + getRoomId() + "&type=onStartSing&songTime=" + playTime + "&songId=" + songId + "&songType=" + songSourceType + "&has_ear=" + ((AdController.getInstance().earphoneOn) ? 1 : 0) + "&erBack=" + (isEarBackOn() ? 1 : 0) + "&lt=" + songInfo.getSongLrcType() + "&am=" + String.format("%.2f", memory[0]) + "&tm=" + String.format("%.2f", memory[1]);
                    UploadLogger.getInstance().uploadKLivePribeTec(append);
                }
            }

            // active is cleared at every start. onStopSing only reports a challenge failure while
            // it is still set.
            this.active = false;
            GiftMessage giftMessage = new GiftMessage();
            giftMessage.setType(0);
            giftMessage.setUserId(songInfo.getLiveUserId());

            String userName = songInfo.getLiveUserName();
            UserInfo us = lookupUser(songInfo.getLiveUserId());
            if (userName == null) {
                if (us != null) {
                    userName = us.getNickname();
                }
            }

            ArrayList<Integer> userlvs = new ArrayList<>();
            ArrayList<String> keyArrays = new ArrayList<>();
            ArrayList<Integer> keyColorArrays = new ArrayList<>();
            ArrayList<String> linkKeyArray = new ArrayList<>();
            if (userName != null) {
                keyArrays.add(userName);
                keyColorArrays.add(AppUtils.getColorCompat(R.color.live_chat_system_msg_color));
                linkKeyArray.add(songInfo.getLiveUserId());
            } else {
                userName = "演唱者";
            }
            giftMessage.setUserlvArrays(userlvs);
            giftMessage.setKeyArrays(keyArrays);
            giftMessage.setKeyColorArrays(keyColorArrays);
            giftMessage.setLinkKeyArrays(linkKeyArray);
            if (songInfo.queueSingType == SongInfo.QueueSingType.QueueSingType_Present.getValue()) {
                String content = TextLayout.concat(AppUtils.getStringRes(R.string.system_msg), userName, "开始主持了");
                giftMessage.setMsgContent(content);
            } else {
                String content = AppUtils.getStringRes(R.string.system_msg) + userName + AppUtils.getStringRes(R.string.start_song) + "《" + songInfo.getSongName() + "》";
                giftMessage.setMsgContent(content);
            }
            UserInfo finalUs = us;
            MainController task;
            this.mainHandler.post(task = new MainController(this, finalUs, userName, giftMessage, songInfo, newSong));

            // A duration source is loaded only for room-mode songs that have an id and are not
            // playback.
            if (songInfo.getSongId() != null && songInfo.isRoomMode()) {

                if (!songInfo.isPlayback()) {
                    if (this.durationSource == null) {
                        this.durationSource = new KtvMusicPlayer();
                    }
                    // The loader is reused across songs and reloads only when it holds a different
                    // iid, so a repeated start for the same song does not reload it.
                    if (this.durationSource.getSongIid() != queueSong.iid) {
                        // Maps song source type to loader source: 0 gives 1, 2 gives 2, and any
                        // other value gives 0.
                        int source;
                        if (songInfo.getSongSourceType() == 0) {
                            source = 1;
                        } else if (songInfo.getSongSourceType() == 2) {
                            source = 2;
                        } else {
                            source = 0;
                        }

                        this.durationSource.load(songInfo.getSongId(), queueSong.iid, source, this.getStartSingTime());
                    }
                }

            }
        }

        // If the singer is not cached, their info is requested after the lock is released.
        if (this.findUser(queueSong.userId + "", null) == null) {
            LiveManager.getInstance().sendSongName(queueSong.userId, null, true);
        }
    }

    @Override
    public void onStopSing(QueueSong song) {
        if (song != null) {
            // Mic state is updated only when the stopped song is the current one. Only its own
            // singer loads the song online and gets the first flag set.
            if (this.currentSongInfo != null && song.iid == (this.currentSongInfo.getIid())) {
                if (chatPanel != null) {
                    if (this.currentSongInfo.getUserId() != null && Long.parseLong(this.currentSongInfo.getUserId()) == song.userId) {
                        loadSongOnline(song.iid);

                        chatPanel.onMicStateChanged(true, false);

                    } else {
                        chatPanel.onMicStateChanged(false, false);

                    }
                }
            }
        }


        // After every stop, currentSongInfo becomes an empty FriendInfo, not null. This happens
        // even when song is null or unparsable, so the null branch in onStartSing does not fire
        // after a stop and the iid comparison decides whether lyrics reset.
        this.currentSongInfo = new FriendInfo();

        SongInfo songInfo = parseSong(song);
        if (songInfo == null) {
            return;
        }
        GiftMessage giftMessage = new GiftMessage();
        giftMessage.setType(0);
        giftMessage.setUserId(songInfo.getLiveUserId());
        String userName = songInfo.getLiveUserName();
        if (userName == null) {
            UserInfo us = lookupUser(songInfo.getLiveUserId());
            if (us != null) {
                userName = us.getNickname();
            }
        }
        if (userName == null) {
            userName = "演唱者";
        }
        ArrayList<String> keyArrays = new ArrayList<>();
        keyArrays.add(userName);
        ArrayList<Integer> keyColorArrays = new ArrayList<>();
        keyColorArrays.add(AppUtils.getColorCompat(R.color.live_chat_system_msg_color));
        ArrayList<String> linkKeyArray = new ArrayList<>();
        linkKeyArray.add(songInfo.getLiveUserId());
        giftMessage.setUserlvArrays(new ArrayList<>());
        giftMessage.setKeyArrays(keyArrays);
        giftMessage.setKeyColorArrays(keyColorArrays);
        giftMessage.setLinkKeyArrays(linkKeyArray);

        // The challenge-failure text replaces the normal end message. For types other than 3 the
        // goal gets a unit: goal 80 with type 1 reads "80%", and with type 2 it is followed by the
        // "single" string.
        if (active) {
            active = false;
            if (getRoomInfo().challengeType == 3) {
                String content = AppUtils.getStringRes(R.string.system_msg) + String.format(AppUtils.getStringRes(R.string.live_challenge_fail_no_time), getRoomInfo().challengeTarget, String.valueOf(challengeTimeLimit));
                giftMessage.setMsgContent(content);
            } else {
                String inning = "" + getRoomInfo().challengeGoal;
                if (getRoomInfo().challengeType == 2) {
                    inning += AppUtils.getStringRes(R.string.single);
                } else if (getRoomInfo().challengeType == 1) {
                    inning += "%";
                }
                String content = AppUtils.getStringRes(R.string.system_msg) + String.format(AppUtils.getStringRes(R.string.live_challenge_fail), Integer.valueOf(getRoomInfo().challengeCount), userName, inning);
                giftMessage.setMsgContent(content);
            }
        } else {
            if (songInfo.queueSingType == SongInfo.QueueSingType.QueueSingType_Present.getValue()) {
                String content = TextLayout.concat(AppUtils.getStringRes(R.string.system_msg), userName, "结束主持");
                giftMessage.setMsgContent(content);
            } else {
                String content = AppUtils.getStringRes(R.string.system_msg) + userName + AppUtils.getStringRes(R.string.over_song) + "《" + songInfo.getSongName() + "》";
                giftMessage.setMsgContent(content);
            }
        }

        // Lyrics are cleared before the stop is handed to the main thread.
        if (this.lyricController != null) {
            this.lyricController.reset();
        }

        synchronized (lock) {
            this.mainHandler.post(() -> LiveManager.this.onSongStopped(song, giftMessage, songInfo));
        }

    }

    @Override
    public void onStramPlayerPlayTimeChanged(float curTime) {
        Logger.l("youtube", "听众端数据时间发生变化:" + curTime);
        this.mainHandler.post(() -> LiveManager.this.onAudioChange(curTime));
    }

    @Override
    public void onUpdateCacheUserInfo(long[] userIDs) {
        boolean isMine;
        boolean isCurrent;
        long user = Long.parseLong(userId);
        // 0 stands for no current song info, so the current-singer match is false for real ids.
        long current = currentSongInfo != null ? Long.parseLong(currentSongInfo.getUserId()) : 0;
        // Every id is evicted from the user cache and the queue data. Fresh info is requested only
        // for the local user or the current singer.
        for (long j : userIDs) {

            Logger.kLog("更新K歌房用户缓存信息 userId " + j);

            isMine = (j == user);
            isCurrent = (j == current);

            KtvUserInfoQueue.Companion.getInstance().evictUser(j + "");

            clearQueueUserData(j);

            if (isMine || isCurrent) {
                String cmd = KtvUserInfoQueue.Companion.updateKey();
                sendSongName(j, cmd, false);
            }

        }
    }

    @Override
    public void onUserEnter(QueueUser user) {
        Logger.getInstance().debugLog("onUserEnter");

        String users = "";
        this.addHistory("" + user.userId);
        UserInfo userInfo = findUser(user.userId + "", user);
        if (userInfo == null) {
            return;
        }

        boolean update = false;
        //载入坐骑
        this.carUsersLock.lock();
        // Only users with a car resource are tracked. New ones go to the front of the list, so the
        // newest entrant comes first, and an id already present is not added twice.
        if (userInfo.getCar() != null && userInfo.getCar().getResource() != null) {
            Long uid = Long.parseLong(userInfo.getUserId());
            if (!this.carUserIds.contains(uid)) {
                this.carUserIds.add(0, uid);
                update = true;
            }
        }
        this.carUsersLock.unlock();
        if (update) {
            HeroApplication.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    if (chatPanel != null) {
                        chatPanel.onFollowListUpdated(LiveManager.this.getRecvSongIds());
                    }
                }
            });
        }


        int switchFlag = PublicMsgSettings.switchFlag(0);
        //欢迎消息
        if (switchFlag == 1) { // 开启进房间
            if (pendingSongs2 == null) {
                pendingSongs2 = new ArrayList<>();
            }

            // An entrant inside the 5-second window stays in pendingSongs2. It is shown only when
            // a later entry arrives after the window closes.
            pendingSongs2.add(userInfo);
            // Welcome messages are batched at most once every 5 seconds
            if ((System.currentTimeMillis() - this.lastSongTime) <= 5000) {
                return;
            }
            this.lastSongTime = System.currentTimeMillis();

            if (pendingSongs2.size() <= 0) {
                return;
            }

            GiftMessage giftMessage = new GiftMessage();
            giftMessage.setUserId(pendingSongs2.get(0).getUserId());
            giftMessage.setType(0);
            ArrayList<String> keyArrays = new ArrayList<>();
            ArrayList<Integer> keyColorArrays = new ArrayList<>();
            ArrayList<String> linkKeyArray = new ArrayList<>();
            ArrayList<Integer> userlvs = new ArrayList<>();
            String userIds = "";
            // Repeated ids are skipped. Names are joined with "、" and ids with ",", so users A (1)
            // then B (2) give "A、B" and "1,2".
            for (int i = 0; i < pendingSongs2.size(); i++) {
                UserInfo us2 = pendingSongs2.get(i);
                if (!userIds.contains(us2.getUserId())) {
                    keyArrays.add(us2.getNickname());
                    keyColorArrays.add(AppUtils.getColorCompat(R.color.live_chat_system_msg_color));
                    linkKeyArray.add(us2.getUserId());
                    if (i == 0) {
                        userIds = us2.getUserId();
                        users = us2.getNickname();
                    } else {
                        userIds += ("," + us2.getUserId());
                        users += ("、" + us2.getNickname());
                    }
                }
            }

            giftMessage.setKeyArrays(keyArrays);
            giftMessage.setKeyColorArrays(keyColorArrays);
            giftMessage.setLinkKeyArrays(linkKeyArray);
            giftMessage.setUserlvArrays(userlvs);
            // The message's user id is the first pending user, while the sender is the user whose
            // entry triggered the flush.
            giftMessage.setSendUserId(userInfo.getUserId());
            String content = AppUtils.getStringRes(R.string.system_msg) + AppUtils.getStringRes(R.string.into_room_wel) + users + AppUtils.getStringRes(R.string.into_room);
            giftMessage.setMsgContent(content);
            pendingSongs2.clear();
            this.mainHandler.post(() -> LiveManager.this.updateRoomMessage(giftMessage));

        }

        dismissSongDialog();

        // The notification runs on its own thread, not on the queue callback or the main thread.
        new Thread(() -> LiveManager.this.notifyUserAdded(user)).start();
    }

    @Override
    public void onUserExit(QueueUser user) {
        if (user == null) {
            return;
        }

        if (lyricController != null) {
            lyricController.removeSinger(user.userId + "");
            lyricController.removeLyric(String.valueOf(user.userId));
        }
        try {
            HeroApplication.postToMainThread(() -> LiveManager.this.notifyUserUpdate(user));
            boolean update = false;
            Long uid = user.userId;
            this.carUsersLock.lock();
            if (this.carUserIds.contains(uid)) {
                // uid is boxed as Long, so remove(Object) deletes the matching id rather than an
                // index.
                this.carUserIds.remove(uid);
                update = true;
            }
            this.carUsersLock.unlock();

            if (update) {
                HeroApplication.postToMainThread(() -> LiveManager.this.refreshUserList());
            }

        } finally {
            LiveMainActivity activity = this.liveActivity;
            final LiveMainActivity act = activity;
            String liveUserId = userId;
            if (liveUserId != null && user.userId == Long.parseLong(liveUserId) && act != null) {
                HeroApplication.postToMainThread(() -> LiveManager.finishLiveMain(act));
            }
        }
    }

    @Override
    public void onUserListChanged(QueueUser[] us) {
        Logger.getInstance().debugLog("***********onUserListChanged:" + (Looper.getMainLooper().getThread() == Thread.currentThread()));
        if (us == null) {
            return;
        }

        if (closed) {
            return;
        }
        final QueueUser[] users = us;

        // Holds the number of users in the latest list.
        connectState2 = users.length;

        // The list is replaced under queueLock, so readers holding the lock never see a
        // half-filled list.
        this.queueLock.lock();
        this.queueUsers.clear();
        Collections.addAll(queueUsers, users);
        this.queueLock.unlock();

        boolean update = false;
        // micCounts and carUserIds are built only on the first list, when carUserIds is null or
        // micCounts is empty. Later lists replace queueUsers but leave both untouched, and update
        // stays false.
        if (carUserIds != null && micCounts.size() > 0) {
            update = false;
        } else {
            this.carUsersLock.lock();
            carUserIds = new ArrayList<>();
            for (QueueUser user : users) {
                micCounts.put(user.userId + "", user.version);
                if (user.haveCar) {
                    carUserIds.add(0, user.userId);
                }
            }
            this.carUsersLock.unlock();
            update = true;
        }

        synchronized (lock) {
            boolean flag = update;
            // The 50 ms delay lets the UI refresh after the current callback returns. flag tells
            // it whether the car list was rebuilt.
            this.mainHandler.postDelayed(() -> LiveManager.this.refreshUserState(flag, users), 50);
        }
    }

    @Override
    public void onVoiceVolume(float voice, long localId) {
        RoomInfo roomInfo = getRoomInfo();
        if (roomInfo != null) {
            if (roomInfo.volumeMeter != null) {
                // Negative levels are clamped, so -3.5 is reported as 0.
                double eq = Math.max(voice, 0);
                roomInfo.volumeMeter.updateVolume(eq, getOffsetSeconds());
            }
        }
    }
}
