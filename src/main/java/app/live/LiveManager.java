package app.live;

import app.live.adapter.ChorusEventListener;
import app.live.adapter.SongEventListener;
import ad.AdController;
import app.async.WeakAsyncTask;
import app.bgmusic.AutoReconnectHelper;
import app.bgmusic.BaseSpeechAnalyzer;
import app.bgmusic.BgMusicPlaylist;
import app.bgmusic.HostOptimizer;
import app.bgmusic.KtvMusicPlayer;
import app.bgmusic.GalnoTecCallback;
import bgmusic.LiveRoomHelper;
import bgmusic.LyricsState;
import app.bgmusic.MuteStateManager;
import carshop.AmbientPlayer;
import carshop.CarShopDialog;
import app.carshop.dialog.LevelUpAlertFragment;
import app.config.YoutubeInfoDbHelper;
import app.dialog.ConfirmDialog;
import app.chorus.download.DownloadManager;
import app.chorus.download.SongListManager;
import app.chorus.download.UserSession;
import app.gift2.FriendInfo;
import app.gift2.GiftMessage;
import app.gift2.SongInfo;
import app.gift2.UserInfo;
import gift.VideoInfo;
import ktv.GiftInfo;
import listener.RefreshListener;
import app.listener.RoomEventListener;
import model.ApiResult;
import model.Song;
import music.BgMusicItem;
import music.SingStats;
import app.network.HttpClientUtil;
import player.PlayerController;
import report.RoomReporter;
import app.obtafen.UploadLogger;
import app.speech.task.SpeechTaskManager;
import store.ChatManager;
import store.LyricProvider;
import svga.SvgaDrawable;
import app.util.AppUtils;
import util.Logger;
import app.util.TextLayout;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.RelativeLayout;

import androidx.collection.LruCache;
import androidx.fragment.app.FragmentActivity;

import com.app.hero.model.Counters;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.live.LinkMicrophoneCallback;
import com.app.hero.ui.live.LiveMainActivity;
import com.app.hero.ui.page.live.utils.LiveManagerMediator;
import com.welrafen.okelive.OkeLive;
import com.welrafen.okelive.OkeLiveListener;
import com.welrafen.okelive.QueueSong;
import com.welrafen.okelive.QueueUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

// Live room manager: holds the shared room state, sets up caches and helpers, and turns
// song, gift and member-list events into room listener calls.
public abstract class LiveManager extends BaseSpeechAnalyzer implements OkeLiveListener {

    private static LiveManager instance;
    public static boolean autoPlay = true;
    private static int instanceCount;
    private static int lyricSeq = 1;
    LiveRoomHelper roomHelper;
    private RoomReporter roomReporter;
    private PlayerController playerController;
    private final byte[] lock = new byte[0];
    private final long startTime;
    private final long createTime;
    private final byte sceneType;
    private final byte voiceMode;
    private final long audienceId;
    private final int micCount;
    private final int ktvMicNum;
    private String currentSong;
    public FriendInfo currentSinger;
    private SongInfo currentSong2;
    public Counters roomInfo2;
    private HttpClientUtil network;
    private final Handler mainHandler;
    private Class<? extends Activity> activityClass;
    public boolean loading;
    private boolean closed;
    private boolean connected;
    private boolean active;
    private int challengeValue;
    private long lastSongTime;
    public int connectState;
    public int connectState2;
    private boolean connected2;
    public String roomKey;
    private OkeLive okeLive;
    private AmbientPlayer ambientPlayer;
    private RoomEventListener chatPanel;
    private LinkMicrophoneCallback chatPanel2;
    private RefreshListener accompanyController;
    private ChorusEventListener roomConfig;
    private SongEventListener acceptListener;
    private ArrayList<SongInfo> pendingSongs;
    private final ArrayList<UserInfo> cachedUsers;
    private ArrayList<UserInfo> pendingSongs2;
    private FriendInfo currentSongInfo;
    private CarShopDialog dialog;
    private ConfirmDialog disconnectDialog;
    private ConfirmDialog giftRequester;
    private ConfirmDialog commonDialog;
    private LiveMainActivity liveActivity;
    private RelativeLayout container;
    private LiveLevelManager nameFormatter;
    private HashMap<Long, String> userNames;
    private LruCache<String, SvgaDrawable> dataCache;
    private LruCache<String, Bitmap> bitmapCache;

    // cache of the users on the mic list
    private LruCache<String, UserInfo> memberCache;
    private LyricProvider lyricProvider;
    private ChatManager chatManager;
    private final float scaleX;
    private final float scaleY;
    public boolean isLivePlaying;
    private Hashtable<String, GiftInfo> giftMap;
    private MuteStateManager lyricController;
    private ReentrantLock queueLock2;
    private ReentrantLock memberLock;
    private ApiResult audioPlayer2;
    private boolean enabled;
    private BgMusicPlaylist lyricView;
    private LyricsState lyricsState;
    public int currentSongIndex;
    public float volume;
    public float pitch;
    private GalnoTecCallback recorder;
    private final HostOptimizer queueList;
    private int joinCount;
    private final LongTriple eventsBus;
    private YoutubeInfoDbHelper lyricsHelper;
    private AutoReconnectHelper lmController;
    private boolean isReady;
    private long lastSongIid;
    private final Hashtable<String, Integer> micCounts;
    private final ArrayList<QueueUser> queueUsers;
    private final ReentrantLock queueLock;
    private ArrayList<Long> carUserIds;
    private final ReentrantLock carUsersLock;
    private KtvMusicPlayer durationSource;
    private boolean autoDelMsg;
    private boolean isPresenting;
    private int singTime;
    private boolean isAlive;
    private Handler delayHandler;
    private int userTotalSend;
    private final ArrayList<String> msgBuffer;
    public String userId;

    protected LiveManager() {
        startTime = 5000L;
        createTime = 500L;
        sceneType = 0;
        voiceMode = 1;
        audienceId = 50L;
        micCount = 4;
        ktvMicNum = 5;
        currentSong = null;
        currentSinger = null;
        currentSong2 = null;
        roomInfo2 = new Counters();
        network = null;
        mainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
        activityClass = null;
        loading = false;
        closed = false;
        connected = false;
        active = false;
        challengeValue = 0;
        lastSongTime = 0L;
        connectState = 1;
        connectState2 = 0;
        connected2 = false;
        roomKey = null;
        okeLive = null;
        ambientPlayer = null;
        chatPanel = null;
        chatPanel2 = null;
        accompanyController = null;
        roomConfig = null;
        acceptListener = null;
        pendingSongs = null;
        cachedUsers = new ArrayList<>();
        pendingSongs2 = null;
        currentSongInfo = null;
        dialog = null;
        disconnectDialog = null;
        giftRequester = null;
        commonDialog = null;
        liveActivity = null;
        container = null;
        nameFormatter = null;
        this.userNames = null;
        dataCache = null;
        bitmapCache = null;
        memberCache = null;
        lyricProvider = null;
        chatManager = null;
        scaleX = 1.0413927F;
        scaleY = 0.0F;
        isLivePlaying = false;
        giftMap = null;
        lyricController = new MuteStateManager();
        queueLock2 = new ReentrantLock();
        memberLock = new ReentrantLock();
        audioPlayer2 = null;
        enabled = true;
        lyricView = new BgMusicPlaylist();
        lyricsState = null;
        currentSongIndex = -1;
        volume = 0.0F;
        pitch = 0.0F;
        recorder = null;
        queueList = new HostOptimizer();
        joinCount = 0;
        eventsBus = new LongTriple();
        lyricsHelper = null;
        lmController = null;
        isReady = false;
        lastSongIid = 0L;
        micCounts = new Hashtable<>();
        queueUsers = new ArrayList<>();
        queueLock = new ReentrantLock();
        carUserIds = null;
        carUsersLock = new ReentrantLock();
        durationSource = null;
        autoDelMsg = false;
        isPresenting = false;
        singTime = 0;
        isAlive = true;
        delayHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // What 4 starts the queued song only while no song is current, so a late message
                // cannot replace a song already on. What 5 forwards the current song to the chat
                // panel.
                int what = msg.what;
                if (what != 4) {
                    if (what == 5 && chatPanel != null) {
                        chatPanel.onRoomMessage(true, currentSong);
                    }
                } else if (msg.obj != null && currentSongInfo == null) {
                    QueueSong qsong = (QueueSong) msg.obj;
                    onStartSing(qsong);
                }
            }
        };
        userTotalSend = 0;
        msgBuffer = new ArrayList<>();
        lyricProvider = new LyricProvider();
        chatManager = new ChatManager();
        // A null or empty session user id becomes "0", so later comparisons against userId never
        // see null.
        String userId = UserSession.getInstance().getUserId();
        this.userId = userId;
        if (userId == null || userId.length() == 0) {
            this.userId = "0";
        }
        this.nameFormatter = new LiveLevelManager();
        HashMap<Long, String> userNames = this.userNames;
        if (userNames != null) {
            userNames.clear();
        }
        // cacheSize is taken from the heap limit in kilobytes: a quarter or a sixteenth of it,
        // depending on AppUtils.logMemoryCacheScheme(). On API 23 and up it is always an eighth,
        // whatever that flag says. For example, a 256 MB heap gives 262144 KB, and an eighth of
        // that is 32768.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024L);
        int cacheSize;
        cacheSize = AppUtils.logMemoryCacheScheme() ? maxMemory / 4 : maxMemory / 16;//最大程序内存的1/4,1/16
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            cacheSize = maxMemory / 8;
        }

        Logger.log("LruCache", "************** LiveManager cacheSize:" + cacheSize + ",maxMemory:" + maxMemory);

        dataCache = new LruCache<String, SvgaDrawable>(cacheSize) {
            @Override
            protected int sizeOf(String key, SvgaDrawable value) {
                // Every drawable weighs 3 units, so with cacheSize 32768 the cache holds at most
                // 10922 drawables before it evicts the least recently used one.
                return 3;
            }
        };

        bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Each bitmap is weighed by its byte count against the same cacheSize that was
                // derived above.
                return bitmap.getByteCount();
            }
        };

        // This cache holds up to 2048 members, because every entry weighs 1.
        memberCache = new LruCache<String, UserInfo>(2048) {
            @Override
            protected int sizeOf(String key, UserInfo value) {
                return 1;
            }
        };

        Logger.kLog("AutoReconnect++++>>> new ReconnectManager()");
        this.lmController = new AutoReconnectHelper();
    }

    private void handleSongMessage(long total, LiveManager context, Message msg) {
        if (msg != null) {
            // Only a message tagged instanceCount carries a Song; createMessage tags everything
            // else with lyricSeq. The two tags must stay distinct, or a lookup that failed would
            // be read as a found song.
            if (msg.what == instanceCount) {
                Song song = (Song) msg.obj;
                if (song != null) {
                    // Any earlier download task for this song is removed first. If another
                    // download is running, the song is marked state 2 and not started. Otherwise
                    // it is marked state 1 and started at once.
                    DownloadManager.getInstance().removeTask(song.getSongId());
                    if (DownloadManager.getInstance().isDownloading) {
                        song.setDownloadState(2);
                    } else {
                        song.setDownloadState(1);
                        DownloadManager.getInstance().startDownload(song);
                    }
                } else if (accompanyController != null) {
                    accompanyController.onTimeUpdate(total, null);
                }
            } else if (accompanyController != null) {
                accompanyController.onTimeUpdate(total, null);
            }
        }
    }

    private void notifyEnterSuccess() {
        if (chatPanel != null) {
            chatPanel.onEnterSuccess();
        }
    }

    private void notifyMicExit(UserInfo user, SongInfo song) {
        if (chatPanel != null) {
            chatPanel.onUserBanned(buildSystemMessage(user, song.getSongName(),
                    com.app.hero.ui.R.string.live_room_link_microphone_exit_msg_pub));
        }
    }

    private void notifyMicExitOther(UserInfo sender, UserInfo receiveUser, SongInfo receiveSong) {
        if (chatPanel != null) {
            chatPanel.onUserBanned(buildSongMessage(sender, receiveUser, receiveSong.getSongName(),
                    com.app.hero.ui.R.string.live_room_link_microphone_exit_msg_pub_be));
        }
    }

    private void clearImageCache() {
        // Nothing happens when the cache is empty. Otherwise all bitmaps are evicted and a GC is
        // requested straight after.
        if (bitmapCache != null && bitmapCache.size() != 0) {
            bitmapCache.evictAll();
            AppUtils.runGc();
            Logger.getInstance().debugLog("\u6e05\u7406\u7f13\u5b58\u56fe\u7247");
        }
    }

    private void notifyLmExit(QueueUser userData, QueueSong queueSong, QueueUser nextOwner) {
        // The user is removed from lyricController before the exit is reported, so listeners see
        // state that no longer contains the user.
        if (lyricController != null && userData != null) {
            lyricController.removeUser("" + userData.userId);
        }
        if (acceptListener != null) {
            acceptListener.onExitLm(queueSong, userData, nextOwner);
        }
    }

    public static void release3() {
        if (instance != null) {
            instance = null;
        }
    }

    private void notifySongInfo(GiftMessage msg) {
        if (chatPanel != null) {
            chatPanel.onUserKicked(msg);
        }
    }

    private void handleDisconnect() {
        showDisconnectDialog2();
        if (chatPanel != null) {
            chatPanel.onDisConnected();
        }
    }

    private void clearCurrentSong(SongInfo song) {
        // The state is changed under lock. A null song clears the current song unconditionally.
        // Any other song clears it only when its user matches the current song's user.
        // currentSinger is cleared either way, and durationSource is released only once no song
        // remains current.
        synchronized (lock) {
            if (song == null) {
                currentSongInfo = null;
            } else if (currentSongInfo != null && currentSongInfo.getUserId().equals(song.getUserId())) {
                currentSongInfo = null;
            }
            currentSinger = null;
            if (currentSongInfo == null && durationSource != null) {
                durationSource.release();
                durationSource = null;
            }
        }
    }

    private void notifyMicSeat(short seatIndex) {
        // Seat indices are shown 1-based. Source types 1, -1 and 3 send "0" as the song id, and
        // every other type sends the real id. Both currentSong2 and chatPanel must be set before
        // this is called.
        int sourceType = currentSong2.getSongSourceType();
        chatPanel.onRoomBroadcast(seatIndex + 1,
                sourceType != 1 && sourceType != -1 && sourceType != 3 ? currentSong2.getSongId() : "0",
                currentSong2.getSongName());
    }

    private void clearQueueUserData(long userId) {
        if (userId > 0L) {
            addHistory("" + userId);
            queueLock.lock();
            // The queue is copied under queueLock and then scanned without it, so the lock is not
            // held while user data is changed. Only the first entry with a matching id is cleared.
            // Ids of 0 or below are ignored and do not add history.
            ArrayList<QueueUser> userList = new ArrayList<>(queueUsers);
            queueLock.unlock();
            for (QueueUser user : userList) {
                if (user.userId == userId) {
                    user.userData = null;
                    break;
                }
            }
        }
    }

    public static LiveManager getInstance() {
        // The LiveManagerMediator subclass is created on first use. After release3 drops it, the
        // next call builds a fresh instance.
        if (instance == null) {
            instance = new LiveManagerMediator();
        }
        return instance;
    }

    private void refreshKey() {
        // The phone monitor is turned on only when autoPlay is set and the phone feature is both
        // supported and enabled. In every other case it is turned off.
        if (autoPlay && AppUtils.isErPhoneSupported()
                && AppUtils.isErPhoneEnabled())
            setPhoneMonitor(true);
        else
            setPhoneMonitor(false);
    }

    // Song types from 99 up count as ready; types 36 to 98 need a downloaded gift entry.
    private boolean isGiftReady(int songType, String iid) {
        if (songType >= 99) {
            return true;
        }
        if (songType >= 36) {
            // The config table is loaded before the lookup, so giftMap can be filled on the first
            // call. Only an entry whose state is 1 counts as ready.
            loadConfigTable();
            if (iid != null && giftMap != null && giftMap.size() > 0) {
                GiftInfo gift = giftMap.get(iid);
                if (gift != null && gift.getState() == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    private FriendInfo createFriendInfo(SongInfo song, String id) {
        FriendInfo friend = new FriendInfo(id, song.getUserName(), song.getNickName(), song.getSongName(),
                song.getSongSourceType(), song.getSongCate(), song.getSongId(), isUserInQueue(id), song.getIid(),
                nameFormatter.getLevelIconKey(song.getLevel()));
        friend.sourceSong = song;
        // Songs built here always get sing type 2, and their head picture comes from the song's
        // level icon.
        friend.setSingType(2);
        friend.setOrderTime(song.getOrderTime());
        friend.setCreateTime(song.getCreateTime());
        fillSongInfo(song, friend);
        return friend;
    }

    private void notifyMoveSong(GiftMessage msg, QueueUser user, SongInfo currentSong) {
        if (chatPanel != null) {
            chatPanel.onUserLeft(msg);
            if (user != null) {
                // The move is logged only when the moved queue user is this user and room info
                // exists. Source type 3 reports song id "-1".
                if (userId != null && userId.equals("" + user.userId) && getRoomInfo() != null) {
                    int songSourceType = currentSong.getSongSourceType();
                    String songId = songSourceType == 3 ? "-1" : currentSong.getSongId();
                    double duration = getInstance().getSongDuration(currentSong);
                    String upLoadParm = "userId=" + userId + "&roomId=" + getRoomId() + "&type=onMoveSong&songTime="
                            + duration + "&songId=" + songId + "&songType=" + songSourceType + "&songUserId="
                            + msg.getUserId();
                    UploadLogger.getInstance().uploadKLivePribeTec(upLoadParm);
                }
            }
        }
    }

    private FriendInfo createKFriend(SongInfo privinix, UserInfo user, String songInfo, boolean isIn, int songType) {
        // The head picture falls back from the user's avatar to the level icon for the user's
        // level, and then to the icon for the song's level.
        String headPic = user.getAvatar();
        if (!TextLayout.isNotBlank(headPic)) {
            headPic = nameFormatter.getLevelIconKey(user.getLevel());
            if (!TextLayout.isNotBlank(headPic)) {
                headPic = nameFormatter.getLevelIconKey(privinix.getLevel());
            }
        }

        String userName = user.getUserName();
        // The two names take priority from opposite sources. The display name comes from the user
        // and falls back to the song. The nickname comes from the song and falls back to the user.
        String displayName = !TextLayout.isNotBlank(userName) ? privinix.getUserName() : userName;

        String nickName = privinix.getNickName();
        String name = !TextLayout.isNotBlank(nickName) ? user.getNickName() : nickName;

        FriendInfo friend = new FriendInfo(songInfo, displayName, name, privinix.getSongName(), privinix.getSongSourceType(),
                privinix.getSongCate(), privinix.getSongId(), isIn, privinix.getIid(), headPic);
        friend.sourceSong = privinix;
        friend.setSingType(songType);
        friend.seatIndex = privinix.seatIndex;
        friend.setOrderTime(privinix.getOrderTime());
        friend.setCreateTime(privinix.getCreateTime());
        friend.setSenderId(user.getUserId());
        friend.setVipLevel(user.getVipLevel());
        String headUrl = user.getHeadUrl();
        // The profile head URL is used only when the user's own head URL is null; an empty string
        // is kept as it is.
        friend.setHeadUrl(headUrl == null && user.getProfile() != null ? user.getProfile().getHeadUrl() : headUrl);
        friend.setAvatarFrame(user.getAvatarFrame());
        friend.avatarFrameType = 0;
        String frameUrl = user.avatarFrameUrl;
        // The frame URL and its type override the defaults only when the URL is non-empty and does
        // not contain the text "(null)". Otherwise the frame type stays 0.
        if (frameUrl != null && frameUrl.length() > 0 && !user.avatarFrameUrl.contains("(null)")) {
            friend.setAvatarFrame(user.avatarFrameUrl);
            friend.avatarFrameType = user.avatarFrameType;
        }

        fillSongInfo(privinix, friend);

        return friend;
    }

    private void reportNextSong(QueueSong lastSong, GiftMessage chorusMsg, SongInfo currentSong, QueueUser nextUser) {
        if (chatPanel != null) {
            chatPanel.onSeatOrder(toSongInfo(lastSong), chorusMsg);
        }
        // The delete-song dialog appears only when this user is singing the current song and the
        // next user is a different admin with a positive id.
        if (userId != null && userId.equals(currentSong.getUserId()) && nextUser != null && nextUser.userId > 0L
                && isAdmin("" + nextUser.userId) && !userId.equals("" + nextUser.userId)) {
            showDeleteSongDialog();
        }
        if (userId != null && userId.equals(currentSong.getUserId()) && getRoomInfo() != null) {
            SingStats songTimes = getRoomInfo().singStats;
            int noVocalCount;
            int vocalCount;
            if (songTimes != null) {
                noVocalCount = songTimes.getNoVocalCount();
                vocalCount = songTimes.getVocalCount();
            } else {
                vocalCount = 0;
                noVocalCount = 0;
            }
            // Source type 3 is reported with song id "-1". The vocal counts fall back to 0 when
            // the room has no sing stats.
            int songSourceType = currentSong.getSongSourceType();
            String songId = songSourceType == 3 ? "-1" : currentSong.getSongId();
            double duration = getInstance().getSongDuration(currentSong);
            String upLoadParm = "userId=" + userId + "&roomId=" + getRoomId() + "&type=onNextSong&singTime=" + singTime
                    + "&songTime=" + duration + "&iid=" + currentSong.getIid() + "&songId=" + songId + "&songType="
                    + songSourceType + "&score=80&vocalCount=" + vocalCount + "&noVocalCount=" + noVocalCount
                    + "&has_ear=" + (AdController.getInstance().hasEar ? 1 : 0) + "&erBack=" + (isEarBackOn() ? 1 : 0);
            if (nextUser != null && nextUser.userId > 0L) {
                upLoadParm = upLoadParm + "&opUID=" + nextUser.userId;
            }
            SpeechTaskManager.MetricSnapshot metric = (SpeechTaskManager.MetricSnapshot) getPendingResult().get();
            if (metric != null) {
                upLoadParm = upLoadParm + "&ss=" + metric.getMetricState() + "&gc=" + metric.getNeedTaskCount()
                        + "&nc=" + metric.getLineCount() + "&sc=" + metric.getMetricLineCount() + "&sv="
                        + String.format("%.2f", metric.getMetricTimeCont());
                // The metric snapshot is cleared once it has been appended, so it goes into at
                // most one log line.
                getPendingResult().set(null);
            }
            UploadLogger.getInstance().uploadKLivePribeTec(upLoadParm);
        }
    }

    private void stopRecorder() {
        if (recorder != null) {
            recorder.onLeadReady();
        }
    }

    /**
     * This loop spins without sleeping until the current song is cleared or the recorder reports
     * it has stopped. A null recorder ends it at once. Because of the spin, call it off the UI
     * thread; stopRecorder is posted back to the UI thread when the loop ends.
     */
    private void startPlayback() {
        // waits while a song is on and the recorder has not stopped yet
        while (currentSongInfo != null) {
            GalnoTecCallback callback = recorder;
            if (callback == null || callback.isStopped()) {
                break;
            }
        }
        HeroApplication.runOnUiThread(() -> stopRecorder());
    }

    private VideoInfo parseVideoInfo(String args) {
        // A null or blank argument returns null. Malformed JSON returns a VideoInfo that keeps
        // whatever fields were read before the parse error. A key that is missing or JSON null
        // leaves its field at the default.
        if (args != null && args.trim().length() != 0) {
            VideoInfo info = new VideoInfo();
            try {
                JSONObject object = new JSONObject(args);
                if (!object.isNull("o")) {
                    info.type = object.optInt("o");
                }
                if (!object.isNull("m")) {
                    info.message = object.optString("m");
                }
                if (!object.isNull("hdUrl")) {
                    info.hdUrl = object.optString("hdUrl");
                }
                if (!object.isNull("url")) {
                    info.url = object.optString("url");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return info;
        }
        return null;
    }

    private void copyLmUsers(QueueSong from, FriendInfo to) {
        // Nothing is copied unless both objects are present and share the same non-zero iid. Join
        // mode 0 copies the link-mic users, count and switch. Any other mode copies the chorus
        // users and count.
        if (from == null || to == null || from.iid == 0L || from.iid != to.getIid()) {
            return;
        }

        if (to.getJoinMode() == 0) {
            to.setReqLmUsers(idsToStrings(from.reqLmUsers));
            to.setLmUsers(idsToStrings(from.lmUsers));
            to.refreshLmUsers();
            to.setMaxLmCount(from.maxLmCount);
            to.setLmSwitch(from.lmSwitch);
        } else {
            to.setReqChorusUsers(idsToStrings(from.reqChorusUsers));
            to.setChorusUsers(idsToStrings(from.chorusUsers));
            to.refreshChorusUsers();
            to.setMaxChorusCount(from.maxChorusCount);
        }
    }

    private UserInfo getCachedMember(String key) {
        if (memberCache != null && memberCache.size() > 0) {
            UserInfo user = memberCache.get(key);
            if (user != null) {
                return UserInfo.copyOf(user);
            }
        }
        return null;
    }

    private void handleStateChange(int state) {
        if (state == 1) {
            if (recorder != null) {
                recorder.onSingChanged(false);
            }
        }
    }

    private void copySongLmUsers(QueueSong from, SongInfo to) {
        // Unlike copyLmUsers, this method does not check the iid and does not copy the link-mic
        // switch. Both arguments must be non-null.
        if (to.getJoinMode() == 0) {
            to.setReqLmUsers(idsToStrings(from.reqLmUsers));
            to.setLmUsers(idsToStrings(from.lmUsers));
            to.refreshLmUsers();
            to.setMaxLmCount(from.maxLmCount);
        } else {
            to.setReqChorusUsers(idsToStrings(from.reqChorusUsers));
            to.setChorusUsers(idsToStrings(from.chorusUsers));
            to.refreshChorusUsers();
            to.setMaxChorusCount(from.maxChorusCount);
        }
    }

    private void notifyGiftReceived(SongInfo song, String name, GiftMessage msg, UserInfo user) {
        // The panel is refreshed even when no chat panel is attached. The song name is prepended
        // only when the gifted song is the one being sung.
        boolean isSinger = isCurrentSinger(song.getIid());
        if (chatPanel != null) {
            if (isSinger) {
                prependSongName(name);
            }
            chatPanel.onGiftShow(msg, user, isSinger);
        }
        refreshPanel();
    }

    private void fillSongInfo(SongInfo song, FriendInfo friend) {
        // Song data is applied only when both objects share the same non-zero iid. In join mode 0
        // the link-mic users are passed through lyricController's filter before they are set.
        if (song != null && friend != null && song.getIid() != 0L && song.getIid() == friend.getIid()) {
            friend.setJoinMode(song.getJoinMode());
            if (friend.getJoinMode() == 0) {
                friend.setLmUsers(lyricController.filterUsers(song.getLmUserIds()));
                friend.setReqLmUsers(song.getReqLmUsers());
                friend.refreshLmUsers();
                friend.setMaxLmCount(song.getMaxLmCount());
            } else {
                friend.setChorusUsers(song.getChorusUsers());
                friend.setReqChorusUsers(song.getReqChorusUsers());
                friend.setChorusFlag(song.getChorusFlag());
                friend.setMaxChorusCount(song.getMaxChorusCount());
            }
        }
    }

    private void applyPlayerState(int state) {
        Logger.log("youtube", "Utils.isAppForGround:", AppUtils.autoPlayEnabled,
                " getMRoomInfo().isSupportYT:", getRoomInfo() != null && getRoomInfo().isSupportYT);
        if (AppUtils.autoPlayEnabled && getRoomInfo() != null && getRoomInfo().isSupportYT) {
            SongInfo song = getCurrentSong2();
            if (song != null) {
                song.clearVideoInfo();
            }
            Logger.log("youtube", "Youtube\u6b4c\u66f2\u4fe1\u606f\u4e0d\u6b63\u5e38");
        }
    }

    private void checkPresentSong() {
        FriendInfo current = currentSongInfo;
        // When the current song is a Present sing and no background music is selected, the first
        // playlist item is chosen. Nothing changes if the playlist is empty.
        if (current != null && current.singType == SongInfo.QueueSingType.QueueSingType_Present.getValue()
                && lyricView.getSelected() == null) {
            BgMusicItem bgMusic = lyricView.getItem(0);
            if (bgMusic != null) {
                getInstance().changeBgMusic(bgMusic.getId());
            }
        }
    }

    private void onGiftMessage(GiftMessage msg) {
        if (chatPanel != null) {
            chatPanel.onUserShow(msg);
        }
    }

    private void onRunMsg(GiftMessage msg) {
        // Messages whose content is null or blank are dropped. The rest are delivered on the main
        // thread.
        if (msg.getContent() != null && msg.getContent().trim().length() > 0) {
            mainHandler.post(() -> onGiftMessage(msg));
        }
    }

    private void sendSongMessageAsync(GiftMessage msg) {
        WeakAsyncTask.FACTORY.create(this)
                .doInBackground(manager -> buildGiftMessage(msg, manager))
                .onPostExecute((manager, message) -> handleDelayedSend(msg, manager, message))
                .execute();
    }

    private GiftMessage parseMessage(String text, QueueUser user) {
        GiftMessage msg = null;
        // The method returns null for null text. On any exception it returns whatever had been
        // parsed up to that point, which may be null.
        if (text == null) {
            return null;
        }

        try {
            msg = GiftMessage.parse(text);
            if (msg != null) {
                // A message without a user id takes the queue user's id, or "0" when there is no
                // queue user.
                if (msg.getUserId() == null) {
                    msg.setUserId("" + (user != null ? user.userId : 0L));
                }
                // A type-2 message that has a gift id but no image gets its image, name and
                // animation filled in from the gift table.
                if (msg.getMsgType() == 2 && msg.getGiftImage() == null && msg.getGiftId() != null) {
                    Logger.getInstance().debugLog("\u9700\u8981\u66f4\u65b0\u793c\u7269\u56fe\u7247\u5730\u5740...... " + msg.getGiftImage());
                    loadConfigTable();
                    if (msg.getGiftId() != null && giftMap != null && giftMap.size() > 0) {
                        GiftInfo gift = giftMap.get(msg.getGiftId());
                        if (gift != null) {
                            msg.setGiftImage(gift.getImageUrl());
                            msg.setGiftName(gift.getName());
                            msg.setGiftAnim(gift.getAnimUrl());
                            Logger.getInstance().debugLog("\u66f4\u65b0\u793c\u7269\u56fe\u7247\u5730\u5740...... " + msg.getGiftImage());
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return msg;
    }

    private static void showDialog(Activity activity, String title, String content) {
        new LevelUpAlertFragment((FragmentActivity) activity, title, content)
                .showOrDismiss();
    }

    private Message createMessage(String str) {
        Message message = Message.obtain();
        // The message starts tagged lyricSeq and is retagged instanceCount only when a song with a
        // non-blank file URL is found. The download manager is asked first, then the song list. An
        // exception leaves the lyricSeq tag in place with no obj.
        message.what = lyricSeq;
        try {
            Song song = DownloadManager.getInstance().findSong(str);
            if (song == null) {
                song = SongListManager.getInstance().fetchSongDetail(str);
            }
            if (song != null && song.getFileUrl() != null && song.getFileUrl().trim().length() > 0) {
                message.what = instanceCount;
                message.obj = song;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }

    private void onGiftMessageDone(GiftMessage msg) {
        if (chatPanel != null) {
            chatPanel.onUserShow(msg);
        }
    }
}
