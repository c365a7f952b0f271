package app.live;

import android.os.Handler;

import androidx.exifinterface.media.ExifInterface;

import app.async.WeakAsyncTask;
import app.bgmusic.BaseSpeechAnalyzer;
import app.bgmusic.BgMusicPlaylist;
import app.bgmusic.BlackListManager;
import app.bgmusic.KtvMusicPlayer;
import app.bgmusic.MuteStateManager;
import app.cache.LruCache2;
import app.chorus.ChorusItem;
import app.codec.SongAiqaCodec;
import app.dialog.ConfirmDialog;
import app.gift.GiftInfo;
import app.gift2.FriendInfo;
import app.gift2.GiftMessage;
import app.gift2.ImageSpec;
import app.gift2.SongInfo;
import app.gift2.UserInfo;
import app.listener.RefreshListener;
import app.listener.RoomEventListener;
import app.live.store.MessageStore;
import app.media.BgMusicItem;
import app.media.KlineItem;
import app.network.HttpClientUtil;
import app.player.PlayerState;
import app.room.RoomController;
import app.chorus.download.SessionManager;
import app.chorus.download.UserSession;
import model.ApiResult;
import model.LocalSong;
import model.LocalSong2;
import model.Song;
import app.obtafen.UploadLogger;
import app.svga.SvgaDrawable;
import app.util.AppUtils;
import app.util.DataCache;
import app.util.DeviceInfo;
import app.util.Logger;
import app.util.MessageHelper;
import app.util.Prefs;
import app.util.SecureFileUtils;
import app.util.TextLayout;

import com.app.hero.model.Counters;
import com.app.hero.ui.context.ActivityStack;
import com.app.hero.ui.live.LinkMicrophoneCallback;
import com.app.hero.ui.page.live.LiveRoomMapper;
import com.app.hero.ui.page.live.song.SongAIQA;
import com.welrafen.okelive.OkeLive;
import com.welrafen.okelive.OkeLiveListener;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Room session core for the live room: holds the stream player, the song queue, member and gift
 * caches, and routes incoming room messages to the UI handlers. The song queue is guarded by
 * queueLock2, the member list by memberLock, and the car-user ids by carUsersLock.
 */
public abstract class LiveManager extends BaseSpeechAnalyzer implements OkeLiveListener {
    private static LiveManager instance;
    public static boolean autoPlay = true;
    private static int instanceCount;
    private static int lyricSeq = 1;
    private RoomController roomController;
    private PlayerState playerState;
    private final byte[] lock = new byte[0];
    public Counters counters;
    private HttpClientUtil network;
    private final Handler mainHandler;
    private boolean pendingReconnect;
    public int watchCount;
    private boolean active;
    public String streamUrl;
    private OkeLive okeLive;
    private RoomEventListener chatPanel;
    private LinkMicrophoneCallback chatPanel2;
    private RefreshListener accompanyController;
    private ArrayList<SongInfo> pendingSongs;
    private final ArrayList<UserInfo> cachedUsers2;
    private FriendInfo currentSongInfo;
    private ConfirmDialog confirmDialog;
    private HashMap<Long, String> userNames;
    private LruCache2<String, SvgaDrawable> dataCache;
    private LruCache2<String, UserInfo> memberCache;
    private MessageStore lyricProvider;
    private Hashtable<String, GiftInfo> giftMap;
    private MuteStateManager lyricController;
    private ReentrantLock queueLock2;
    private ReentrantLock memberLock;
    private ApiResult audioPlayer2;
    private BgMusicPlaylist lyricView;
    public float pitch;
    private int joinCount;
    private ArrayList<Long> carUserIds;
    private final ReentrantLock carUsersLock;
    private KtvMusicPlayer durationSource;
    private Handler delayHandler;
    private final ArrayList<String> pendingAudioPaths;
    public String userId;

    /**
     * Each call tries one stream address. joinCount advances only when there is more than one
     * address, so with three addresses calls use indices 0, 1 and 2, and the fourth call resets to
     * 0 and reports disconnection. A single address is retried on every call.
     */
    private void reconnectRoom() {
        Logger.kLog("AutoReconnect++++>>> LiveManager inRoom()");
        // Without a network or with no addresses, the counter is reset so the next round starts at
        // the first address.
        if (HttpClientUtil.isNetworkAvailable() && getRoomInfo().klineItems != null && getRoomInfo().klineItems.size() != 0) {
            Logger.kLog("******* ktvReConn inRoom getMRoomInfo().klineItems");
            if (this.joinCount < getRoomInfo().klineItems.size()) {
                KlineItem klineItem = getRoomInfo().klineItems.get(this.joinCount);
                getInstance().initPlayer(klineItem.getUrl());
                // This local userId is used only for the nickname lookup; enterRoom below receives
                // the field this.userId.
                String userId = UserSession.getInstance().getUserId();
                String nickName = UserSession.getInstance().getNickName(userId);
                if (nickName == null) {
                    nickName = " ";
                }
                // Rotate through the available stream addresses on each retry
                if (getRoomInfo().klineItems.size() > 1) {
                    this.joinCount++;
                }
                UserInfo userInfo = new UserInfo(getRoomInfo().roomId, nickName, getRoomInfo().roomName, getRoomInfo().ownerId, getRoomInfo().ownerName, getRoomInfo().avatarUrl, getRoomInfo().coverUrl, getRoomInfo().bgUrl, getRoomInfo().getLiveTicket(), getRoomInfo().liveTicket);
                getInstance().enterRoom(getRoomInfo().liveId, this.userId, UserInfo.toJson(userInfo));
            } else {
                this.joinCount = 0;
                Logger.getInstance().debugLog("***************inRoom 3");
                onDisConnected();
            }
            return;
        }
        this.joinCount = 0;
        Logger.getInstance().debugLog("***************inRoom 1");
        onDisConnected();
    }

    public void addMsg(final GiftMessage giftMessage) {
        if (giftMessage.getType() == 2 && this.userId != null) {
            // Gift message: the "q" list names the users who should see it
            boolean showMessage = false;
            JSONObject giftMsg = null;
            try {
                JSONObject otherMsgContent = giftMessage.otherMsgContent;
                if (otherMsgContent == null || otherMsgContent.isNull("giftMsg")) {
                    showMessage = true;
                } else {
                    giftMsg = otherMsgContent.getJSONObject("giftMsg");
                    String string = giftMsg.getString("q");
                    // Pipes are added around both sides so only whole ids match: q "5|12|7"
                    // becomes "|5|12|7|", which contains "|12|" but not "|2|". An empty q shows
                    // the message to everyone. A missing q makes getString throw, which the catch
                    // below also treats as show.
                    if (string == null || string.length() <= 0 || ("|" + string + "|").contains("|" + this.userId + "|")) {
                        showMessage = true;
                    }
                }
            } catch (JSONException e) {
                showMessage = true;
                giftMsg = null;
                e.printStackTrace();
            }
            if (giftMsg != null) {
                try {
                    // onUserOnline is posted only when the gift goes to the current singer and the
                    // payload's "a" is positive.
                    if (this.currentSongInfo != null && this.currentSongInfo.getSongId() != null && this.currentSongInfo.getSongId().equals(giftMessage.getUserId())
                            && !giftMsg.isNull("a") && giftMsg.getInt("a") > 0) {
                        this.delayHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (LiveManager.this.chatPanel != null) {
                                    LiveManager.this.chatPanel.onUserOnline(giftMessage);
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (showMessage) {
                this.delayHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (LiveManager.this.chatPanel != null) {
                            LiveManager.this.chatPanel.onUserShow(giftMessage);
                        }
                    }
                });
            }
            // The animation stage needs both sender and recipient ids. The early return below only
            // skips this animation; the text message has already been posted.
            if (giftMessage.getUserId() != null && giftMessage.getSendUserId() != null) {
                // While the current user sings or waits, only gifts involving them are animated
                if (this.currentSongInfo != null && this.currentSongInfo.getSongId() != null && this.currentSongInfo.getSongId().equals(this.userId) || isWaitingUser(this.userId)) {
                    if ((this.currentSongInfo == null || this.currentSongInfo.getSongId() == null || !this.currentSongInfo.getSongId().equals(giftMessage.getUserId())) && !isWaitingUser(giftMessage.getUserId())
                            && !giftMessage.getSendUserId().equals(this.userId) && !giftMessage.getUserId().equals(this.userId)) {
                        return;
                    }
                }
                // Animations run only when pitchEnabled is 0. Animation types 1, 3 and 4 go to
                // updateSongState; every other type goes to notifySongPlay.
                if (getRoomInfo().pitchEnabled == 0) {
                    if (giftMessage.getGiftAnimType() != 1 && giftMessage.getGiftAnimType() != 3 && giftMessage.getGiftAnimType() != 4) {
                        this.delayHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                LiveManager.this.notifySongPlay(giftMessage);
                            }
                        });
                    } else {
                        this.delayHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                LiveManager.this.updateSongState(giftMessage);
                            }
                        });
                    }
                }
            }
        } else if (giftMessage.getType() == 10 && giftMessage.getUserId().equals(this.userId) && "MUTE_STATUS".equals(giftMessage.getMsgContent())) {
            HashMap<String, HashMap<String, Object>> map = giftMessage.dictMute;
            if (map != null) {
                this.lyricController.loadMuteDic(map);
            }
        } else if (giftMessage.getType() == 10 && giftMessage.getUserId().equals("-1") && !giftMessage.getSendUserId().equals(this.userId) && !"MUTE_STATUS".equals(giftMessage.getMsgContent())) {
            if ("MUTE_OFF".equals(giftMessage.getMsgContent())) {
                onRecordState(false, giftMessage.getSendUserId());
            } else {
                onRecordState(true, giftMessage.getSendUserId());
            }
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    LiveManager.this.updateMessageView(giftMessage);
                }
            });
        } else {
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    LiveManager.this.showSongMessage(giftMessage);
                }
            });
        }
    }

    /**
     * Replaces the stream player. The old instance's listener is detached before release, so late
     * callbacks cannot reach this manager. Release errors are swallowed so a new player is always
     * created. Car-user ids are dropped under their lock first.
     */
    public void initPlayer(String url) {
        Logger.getInstance().debugLog("orig aUrl = " + url);
        Logger.getInstance().debugLog("aUrl = " + url);
        this.carUsersLock.lock();
        ArrayList<Long> arrayList = this.carUserIds;
        if (arrayList != null) {
            arrayList.clear();
        }
        this.carUserIds = null;
        this.carUsersLock.unlock();
        try {
            OkeLive okeLive = this.okeLive;
            if (okeLive != null) {
                okeLive.setListener(null);
                this.okeLive.release();
            }
        } catch (Exception ignored) {
        }
        this.okeLive = null;
        OkeLive newLive = OkeLive.createOkeLive(this, ActivityStack.getInstance().getTopActivity());
        this.okeLive = newLive;
        newLive.setUrl(url);
        this.streamUrl = url;
        // The phone monitor is on only when autoPlay is set and the device supports it.
        if (autoPlay && AppUtils.isErPhoneSupported()) {
            this.okeLive.setPhoneMonitorOn(true);
        } else {
            this.okeLive.setPhoneMonitorOn(false);
        }
    }

    /**
     * Requires currentSongInfo to be set and findSongByUser to find a queue entry, since both
     * results are dereferenced.
     */
    public void reportSongEvent(int reportType) {
        SongInfo songInfo = findSongByUser(this.currentSongInfo.getSongId());
        uploadReport(reportType, this.currentSongInfo.getStartTime(), this.userId, this.currentSongInfo.getSongName(), songInfo.singers);
    }

    /**
     * Result code 0 allows speaking, 1 asks for login with the server message, and any other code
     * shows that message. A null result means no permission was obtained on entry.
     */
    public boolean canSpeak() {
        ApiResult apiResult = this.audioPlayer2;
        if (apiResult != null) {
            int code = apiResult.code;
            if (code == 0) {
                return true;
            }
            if (code == 1) {
                SessionManager.getInstance().requestLogin(this.audioPlayer2.message);
            } else {
                ConfirmDialog.show(apiResult.message);
            }
        } else {
            Logger.getInstance().debugLog("进K歌房时，未拿到发言权限？");
            ConfirmDialog.show("暂时无法发言");
        }
        return false;
    }

    /**
     * In a video room playing a video song, a non-zero pitch field is returned as the duration.
     * Otherwise songTime is filled once from durationSource, or else from the player. A value of 0
     * or less is queried again on the next call.
     */
    public double getDuration() {
        FriendInfo friendInfo = this.currentSongInfo;
        SongInfo songInfo = friendInfo != null ? friendInfo.songInfo : null;
        if (getRoomInfo() != null && getRoomInfo().videoEnabled && songInfo != null && songInfo.hasVideo()) {
            float f = this.pitch;
            if (f != 0.0f) {
                return f;
            }
        }
        OkeLive live = this.okeLive;
        if (live != null && songInfo != null) {
            if (songInfo.songTime <= 0.0d) {
                KtvMusicPlayer ktvMusicPlayer = this.durationSource;
                if (ktvMusicPlayer != null) {
                    songInfo.songTime = ktvMusicPlayer.getCurrentPosition();
                } else {
                    songInfo.songTime = live.getDuration();
                }
            }
            return songInfo.songTime;
        }
        return 0.0d;
    }

    public void dispatchChatMessage(ImageSpec spec) {
        MessageStore messageStore = this.lyricProvider;
        if (messageStore != null) {
            messageStore.store(spec);
        }
    }

    /**
     * Builds a pipe-separated log line. The date and version are URL-encoded, so the space in the
     * date becomes "+" and colons become "%3A". The formatter is created per call because
     * SimpleDateFormat is not thread-safe. Type 1 goes through uploadDataLogSafely; every other
     * type is uploaded with channel 10. All failures are dropped.
     */
    protected void uploadReport(int reportType, long startTime, String userId, String songName, String singers) {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String versionName = DeviceInfo.getVersionName();
            String encodedDate = URLEncoder.encode(simpleDateFormat.format(new Date()), "UTF-8");
            String encodedVersion = URLEncoder.encode(versionName, "UTF-8");
            String logLine = TextLayout.concat("10|1|", encodedDate, "|", userId, "|", startTime, "|", songName, "|", singers, "|", reportType, "|", encodedVersion);
            if (reportType == 1) {
                UploadLogger.getInstance().uploadDataLogSafely(logLine);
            } else {
                UploadLogger.getInstance().uploadDataLog(logLine, 10);
            }
        } catch (Exception ignored) {
        }
    }

    public boolean isSongIndexValid(int index) {
        this.queueLock2.lock();
        ArrayList<SongInfo> arrayList = this.pendingSongs;
        boolean valid = arrayList != null && index >= 0 && index < arrayList.size();
        this.queueLock2.unlock();
        return valid;
    }

    /**
     * EXIF orientations 3, 6 and 8 map to 180, 90 and 270 degrees. Every other value, a missing
     * tag and an unreadable file count as not rotated.
     */
    public boolean isImageRotated(String path) {
        boolean rotated;
        int degrees;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);
        } catch (IOException e) {
        }
        if (exif != null) {
            degrees = exif.getAttributeInt("Orientation", -1);
            if (degrees != -1) {
                if (degrees == 3) {
                    degrees = 180;
                } else if (degrees == 6) {
                    degrees = 90;
                } else if (degrees == 8) {
                    degrees = 270;
                } else {
                    degrees = 0;
                }
            } else {
                degrees = 0;
            }
        } else {
            degrees = 0;
        }
        if (degrees != 90 && degrees != 180 && degrees != 270) {
            rotated = false;
        } else {
            rotated = true;
        }
        return rotated;
    }

    /**
     * A missing queue counts as last. For size 3, index 2 is last and index 1 is not. An empty
     * queue gives size - 1 = -1, so every index counts as last.
     */
    public boolean isLastSong(long index) {
        this.queueLock2.lock();
        ArrayList<SongInfo> arrayList = this.pendingSongs;
        boolean last = arrayList == null || index >= arrayList.size() - 1;
        this.queueLock2.unlock();
        return last;
    }

    /**
     * Returns the first queue entry for this user that has at least one artist name; matching
     * entries without artists are skipped.
     */
    public SongInfo findSongById(String liveUserId) {
        if (liveUserId == null) {
            return null;
        }
        this.queueLock2.lock();
        SongInfo songInfo = null;
        if (this.pendingSongs != null && this.pendingSongs.size() > 0) {
            int i = 0;
            while (true) {
                if (i >= this.pendingSongs.size()) {
                    break;
                }
                if (!liveUserId.equals(this.pendingSongs.get(i).getLiveUserId()) || this.pendingSongs.get(i).getArtistNames() == null || this.pendingSongs.get(i).getArtistNames().size() <= 0) {
                    i++;
                } else {
                    songInfo = this.pendingSongs.get(i);
                    break;
                }
            }
        }
        this.queueLock2.unlock();
        return songInfo;
    }

    /**
     * The stored JSON maps user id to an array of {liveId: savedMillis} objects. Only the first
     * object holding this liveId is checked. TTL is ttlHours * 3,600,000 ms, so 2 hours is
     * 7,200,000 ms.
     */
    public boolean isInCooldown() {
        String string = Prefs.getString("KURO_OK_BE_INFO", null);
        if (string != null) {
            try {
                if (getRoomInfo() != null) {
                    String liveId = getRoomInfo().liveId;
                    if (liveId != null) {
                        JSONObject json = new JSONObject(string);
                        String userId = UserSession.getInstance().getUserId();
                        if (!json.isNull(userId)) {
                            JSONArray jsonArray = json.getJSONArray(userId);
                            if (jsonArray != null && jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject entry = jsonArray.getJSONObject(i);
                                    if (entry != null && !entry.isNull(liveId)) {
                                        long savedTime = entry.getLong(liveId);
                                        long ttl = getRoomInfo().ttlHours * 60 * 60 * 1000;
                                        if (System.currentTimeMillis() - savedTime < ttl) {
                                            return true;
                                        }
                                        // Expired: reset the entry and persist it
                                        entry.put(liveId, 0);
                                        Prefs.putString("KURO_OK_BE_INFO", json.toString());
                                        return false;
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public void moveSong(long from, long to) {
        OkeLive okeLive = this.okeLive;
        if (okeLive != null) {
            okeLive.moveSong(from, to);
        }
    }

    public void setKey(int key) {
        OkeLive okeLive = this.okeLive;
        if (okeLive != null) {
            okeLive.setKey(key);
        }
    }

    /**
     * The config table is loaded before every lookup. A null id or an empty map yields null.
     */
    public GiftInfo getSongInfo(String id) {
        loadConfigTable();
        if (id == null || this.giftMap == null || this.giftMap.size() <= 0) {
            return null;
        }
        return this.giftMap.get(id);
    }

    /**
     * The "-1" recipient marks a broadcast, which addMsg on other clients routes into the
     * mute-toggle branch.
     */
    public void sendMuteOn() {
        setMicActive(true);
        GiftMessage giftMessage = new GiftMessage();
        giftMessage.setType(10);
        giftMessage.setSendUserId(this.userId);
        giftMessage.setUserId("-1");
        giftMessage.setMsgContent("MUTE_ON");
        sendMsg(giftMessage);
    }

    /**
     * Returns a snapshot so callers can iterate without holding memberLock.
     */
    public ArrayList<UserInfo> copyMembers() {
        this.memberLock.lock();
        ArrayList<UserInfo> arrayList = new ArrayList<>(this.cachedUsers2);
        this.memberLock.unlock();
        return arrayList;
    }

    /**
     * Checks run in order: room connected, item present, storage usable, then a per-type file
     * check. Each failure shows one toast and returns false. Types not listed return false without
     * a toast.
     */
    public boolean canPlay(Object obj) {
        if (!this.active) {
            MessageHelper.showWarningToast("房间已断开连接!");
            return false;
        }
        if (obj == null) {
            MessageHelper.showWarningToast(AppUtils.getStringRes(com.app.hero.ui.R.string.song_no_exit));
            return false;
        }
        if (!SecureFileUtils.isStorageAvailable()) {
            MessageHelper.showWarningToast(AppUtils.getStringRes(com.app.hero.ui.R.string.sorry_no_sd));
            return false;
        }
        if (obj instanceof LocalSong2) {
            LocalSong2 localSong2 = (LocalSong2) obj;
            int type = localSong2.type;
            // Type 5 needs no local file unless its flag is 1. A missing type 3 file shows the
            // accompaniment message instead of the generic one.
            if (type == 5 && localSong2.songFlag != 1) {
                return true;
            }
            if (!SecureFileUtils.hasSavedFile(localSong2.path, type)) {
                if (type == 3) {
                    MessageHelper.showWarningToast(AppUtils.getStringRes(com.app.hero.ui.R.string.cant_find_accompany));
                    return false;
                }
                MessageHelper.showWarningToast(AppUtils.getStringRes(com.app.hero.ui.R.string.song_no_exit));
                return false;
            }
            return true;
        }
        if (obj instanceof Song) {
            Song song = (Song) obj;
            int songType = song.getSongType();
            if (songType == 5 && song.accompanyFlag != 1) {
                return true;
            }
            // Type 8 songs are looked up in DataCache under their JSON form, with no toast on
            // failure.
            if (songType == 8) {
                SongAIQA songAIQA = LiveRoomMapper.instance.toSongAIQA(song);
                String json = SongAiqaCodec.instance.toJson(songAIQA);
                return DataCache.instance.isFileExists(json);
            }
            if (!SecureFileUtils.hasSavedFile(song.getFilePath(), songType)) {
                if (songType == 3) {
                    MessageHelper.showWarningToast(AppUtils.getStringRes(com.app.hero.ui.R.string.cant_find_accompany));
                    return false;
                }
                MessageHelper.showWarningToast(AppUtils.getStringRes(com.app.hero.ui.R.string.song_no_exit));
                return false;
            }
            return true;
        }
        if (obj instanceof ChorusItem) {
            if (!SecureFileUtils.hasCachedMp3(((ChorusItem) obj).getLocalPath())) {
                MessageHelper.showWarningToast(AppUtils.getStringRes(com.app.hero.ui.R.string.song_no_exit));
                return false;
            }
            return true;
        }
        if (obj instanceof LocalSong) {
            LocalSong localSong = (LocalSong) obj;
            int type = localSong.type;
            Song song2 = localSong.toSong();
            if (type == 5 && song2.accompanyFlag != 1) {
                return true;
            }
            // Local type 2 songs are checked as cached MP3s; other types are checked as saved
            // files.
            if (type == 2) {
                if (!SecureFileUtils.hasCachedMp3(localSong.path)) {
                    MessageHelper.showWarningToast(AppUtils.getStringRes(com.app.hero.ui.R.string.song_no_exit));
                    return false;
                }
            } else if (!SecureFileUtils.hasSavedFile(localSong.path, type)) {
                if (type == 3) {
                    MessageHelper.showWarningToast(AppUtils.getStringRes(com.app.hero.ui.R.string.cant_find_accompany));
                    return false;
                }
                MessageHelper.showWarningToast(AppUtils.getStringRes(com.app.hero.ui.R.string.song_no_exit));
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * The old playlist is closed before it is replaced, and the new one is returned to the caller.
     */
    public BgMusicPlaylist resetMicController() {
        BgMusicPlaylist bgMusicPlaylist = this.lyricView;
        if (bgMusicPlaylist != null) {
            bgMusicPlaylist.close();
        }
        BgMusicPlaylist bgMusicPlaylist2 = new BgMusicPlaylist();
        this.lyricView = bgMusicPlaylist2;
        return bgMusicPlaylist2;
    }

    public void setListenerVolume(float volume) {
        OkeLive okeLive = this.okeLive;
        if (okeLive != null) {
            okeLive.setListenerVolume(volume);
        }
    }

    /**
     * The GC request is made only when the SVGA cache actually held entries.
     */
    public void clearCaches() {
        if (this.dataCache != null && this.dataCache.size() != 0) {
            this.dataCache.evictAll();
            AppUtils.runGc();
            Logger.getInstance().debugLog("清理缓存");
        }
        clearImageCache();
        if (this.memberCache != null && this.memberCache.size() != 0) {
            this.memberCache.evictAll();
        }
    }

    /**
     * Requires lyricView to be set, for example by resetMicController. Repeat-one wins over
     * shuffle: 2 means repeat one, 3 means shuffle, 1 means neither.
     */
    public int getMicMode() {
        if (this.lyricView.isRepeatOne()) {
            return 2;
        }
        if (this.lyricView.isShuffle()) {
            return 3;
        }
        return 1;
    }

    public void stopMicMode() {
        if (this.lyricView != null) {
            this.lyricView.playNext();
        }
    }

    /**
     * Has no break, so it returns the last entry with this updateTime, or -1. getSongById returns
     * the first match.
     */
    public int indexOfSong(long updateTime) {
        int index = -1;
        this.queueLock2.lock();
        if (this.pendingSongs != null && this.pendingSongs.size() > 0) {
            for (int i = 0; i < this.pendingSongs.size(); i++) {
                SongInfo songInfo = this.pendingSongs.get(i);
                if (songInfo != null && songInfo.getUpdateTime() == updateTime) {
                    index = i;
                }
            }
        }
        this.queueLock2.unlock();
        return index;
    }

    /**
     * The progress dialog is shown on the calling thread; the room fetch runs on a new thread.
     */
    public void startBackgroundTask() {
        if (this.okeLive != null && getRoomInfo() != null) {
            MessageHelper.showProgress(ActivityStack.getInstance().getTopActivity(), MessageHelper::dismissProgress);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    LiveManager.this.fetchRoomInfo();
                }
            }).start();
        }
    }

    /**
     * The name is stored before the retry callback and before the async message build, so both see
     * it.
     */
    public void registerUserName(long roomId, String userId) {
        putUserName(roomId, userId);
        if (this.accompanyController != null) {
            this.accompanyController.onRetry();
        }
        WeakAsyncTask.Companion.runAsync(this)
                .getTarget(task -> buildMessage(userId, task))
                .getPreExecute((task, message) -> handleSongMessage(roomId, task, message))
                .start();
    }

    /**
     * Name keys are ordered recipient first, then sender, and blank names are left out. The colors
     * list always has two entries, so it can be longer than the keys list. The format arguments
     * follow the same order: nickName2, nickName1, name. A null user contributes empty strings.
     */
    public GiftMessage buildSongMessage(UserInfo userInfo, UserInfo userInfo2, String name, int resId) {
        GiftMessage giftMessage = new GiftMessage();
        giftMessage.setType(0);
        String userId1 = "";
        String userId2 = "";
        String nickName1 = "";
        String nickName2 = "";
        if (userInfo != null) {
            userId1 = userInfo.getUserId();
            nickName1 = userInfo.getNickName();
        }
        if (userInfo2 != null) {
            userId2 = userInfo2.getUserId();
            nickName2 = userInfo2.getNickName();
        }
        ArrayList<String> keys = new ArrayList<>();
        if (nickName2 != null && nickName2.trim().length() > 0) {
            keys.add(nickName2);
        }
        if (nickName1 != null && nickName1.trim().length() > 0) {
            keys.add(nickName1);
        }
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(Integer.valueOf(AppUtils.getColorCompat(com.app.hero.ui.R.color.live_chat_system_msg_color)));
        colors.add(Integer.valueOf(AppUtils.getColorCompat(com.app.hero.ui.R.color.live_chat_system_msg_color)));
        ArrayList<String> linkKeys = new ArrayList<>();
        if (userId2 != null && userId2.trim().length() > 0) {
            linkKeys.add(userId2);
        }
        if (userId1 != null && userId1.trim().length() > 0) {
            linkKeys.add(userId1);
        }
        giftMessage.setKeyArrays(keys);
        giftMessage.setKeyColorArrays(colors);
        giftMessage.setLinkKeyArrays(linkKeys);
        giftMessage.setMsgContent(AppUtils.getStringRes(com.app.hero.ui.R.string.system_msg) + String.format(AppUtils.getStringRes(resId), nickName2, nickName1, name));
        return giftMessage;
    }

    /**
     * Returns null when the item is null or its file is absent. File type 3 is mapped to its
     * decrypted MP3 path.
     */
    public String getLyricPath(BgMusicItem bgMusicItem) {
        if (bgMusicItem != null) {
            String path = bgMusicItem.getFilePath();
            if (DataCache.instance.isFileExists(path)) {
                return bgMusicItem.getFileType() == 3 ? AppUtils.getValidMp3DecryptPath(path) : path;
            }
        }
        return null;
    }

    /**
     * Unlike buildSongMessage, this always adds one key and one link key, even when they are
     * empty.
     */
    public GiftMessage buildSystemMessage(UserInfo userInfo, String text, int resId) {
        GiftMessage giftMessage = new GiftMessage();
        giftMessage.setType(0);
        String userId = "";
        String nickName = "";
        if (userInfo != null) {
            userId = userInfo.getUserId();
            nickName = userInfo.getNickName();
        }
        ArrayList<String> keys = new ArrayList<>();
        keys.add(nickName);
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(Integer.valueOf(AppUtils.getColorCompat(com.app.hero.ui.R.color.live_chat_system_msg_color)));
        ArrayList<String> linkKeys = new ArrayList<>();
        linkKeys.add(userId);
        giftMessage.setKeyArrays(keys);
        giftMessage.setKeyColorArrays(colors);
        giftMessage.setLinkKeyArrays(linkKeys);
        giftMessage.setMsgContent(AppUtils.getStringRes(com.app.hero.ui.R.string.system_msg) + String.format(AppUtils.getStringRes(resId), nickName, text));
        return giftMessage;
    }

    public boolean isPresentSinging() {
        FriendInfo currentSong = getCurrentSong();
        String userId = UserSession.getInstance().getUserId();
        return currentSong != null && currentSong.queueSingType == SongInfo.QueueSingType.QueueSingType_Present.getValue() && userId != null && currentSong.getSongId().equals(userId);
    }

    /**
     * Type 4 messages from blacklisted senders are dropped. The ImageSpec fields carry message
     * data: colorHex is this user, textColor the sender, borderColor the receive time in ms,
     * fontName the text and fontSize the type.
     */
    protected void notifyMsg(GiftMessage giftMessage) {
        if (giftMessage.getType() == 4 && BlackListManager.Companion.getInstance().isBlacklisted(giftMessage.getSendUserId())) {
            return;
        }
        ImageSpec imageSpec = new ImageSpec();
        imageSpec.colorHex = this.userId;
        imageSpec.textColor = giftMessage.getSendUserId();
        imageSpec.borderColor = "" + System.currentTimeMillis();
        imageSpec.fontName = giftMessage.getMsgContent();
        imageSpec.fontSize = giftMessage.getType();
        imageSpec.shadowColor = giftMessage.rMsgUrl;
        imageSpec.gradientStart = giftMessage.rMsgHdUrl;
        imageSpec.gradientEnd = giftMessage.rMsgUrlAlt;
        imageSpec.strokeWidth = giftMessage.rMsgSize;
        imageSpec.marginLeft = giftMessage.imageWidth;
        imageSpec.marginTop = giftMessage.imageHeight;
        imageSpec.marginRight = 0;
        getInstance().dispatchChatMessage(imageSpec);
        if (this.chatPanel2 != null) {
            this.chatPanel2.onLinkMicOpened(imageSpec);
        }
    }

    public SongInfo getSongById(long updateTime) {
        SongInfo songInfo;
        this.queueLock2.lock();
        if (this.pendingSongs != null && this.pendingSongs.size() > 0) {
            int i = 0;
            while (true) {
                if (i >= this.pendingSongs.size()) {
                    songInfo = null;
                    break;
                }
                if (updateTime == this.pendingSongs.get(i).getUpdateTime()) {
                    songInfo = this.pendingSongs.get(i);
                    break;
                }
                i++;
            }
        } else {
            songInfo = null;
        }
        this.queueLock2.unlock();
        return songInfo;
    }

    public boolean isLive() {
        FriendInfo currentSong = getCurrentSong();
        if (currentSong != null && currentSong.queueSingType == SongInfo.QueueSingType.QueueSingType_Present.getValue()) {
            return true;
        }
        return false;
    }

    /**
     * this.userId must be a numeric string, because Long.parseLong throws on anything else,
     * including null.
     */
    public void setLmState(long targetUserId, boolean on) {
        OkeLive okeLive = this.okeLive;
        if (okeLive != null) {
            okeLive.setLmSwitch(targetUserId, Long.parseLong(this.userId), on);
        }
    }

    /**
     * Returns 0 when no player exists.
     */
    public int getKey() {
        OkeLive okeLive = this.okeLive;
        if (okeLive != null) {
            return okeLive.getKey();
        }
        return 0;
    }
}
