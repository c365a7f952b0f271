package app.live;

import app.bgmusic.BaseSpeechAnalyzer;
import app.bgmusic.BgMusicPlaylist;
import app.bgmusic.BlackListManager;
import app.bgmusic.HostOptimizer;
import app.bgmusic.LyricsState;
import app.bgmusic.TuningItem;

import app.util.AppUtils;
import app.util.BitmapLoader;
import app.util.DataCache;
import app.util.Logger;
import app.util.MessageHelper;
import app.util.Prefs;
import app.util.TextLayout;

import android.graphics.Color;
import android.graphics.Point;
import android.widget.RelativeLayout;

import app.listener.RefreshListener;
import app.listener.RoomEventListener;

import app.gift2.FriendInfo;
import app.gift2.GiftMessage;
import app.gift2.ImageSpec;
import app.gift2.SongInfo;
import app.gift2.SongMeta;
import app.gift2.UserInfo;

import app.chorus.download.DownloadManager;
import app.chorus.download.LocalSongStore;
import app.chorus.download.SystemMessageManager;
import app.chorus.download.UserSession;

import app.obtafen.UploadLogger;
import app.config.YoutubeInfoDbHelper;
import app.live.store.MessageStore;
import app.live.adapter.SongEventListener;
import app.fashion.FigurePreviewDialog;
import app.dialog.ConfirmDialog;
import app.carshop.dialog.CarShopDialog;

import audio.VocalVolumeController;

import com.app.hero.ui.context.ActivityStack;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.live.LinkMicrophoneCallback;
import com.app.hero.ui.live.LiveMainActivity;
import com.app.hero.ui.live.kt.KtvUserInfoQueue;
import com.welrafen.okelive.OkeLive;
import com.welrafen.okelive.OkeLiveListener;
import com.welrafen.okelive.QueueUser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

import k7.SongVolumeState;

public abstract class LiveManager extends BaseSpeechAnalyzer implements OkeLiveListener {
    private static LiveManager instance;
    private LiveMainActivity liveActivity;
    private SongEventListener acceptListener;
    private OkeLive okeLive;
    private RoomEventListener chatPanel;
    private LinkMicrophoneCallback chatPanel2;
    private RefreshListener accompanyController;
    private CarShopDialog dialog;
    TuningItem player;
    private ArrayList<SongInfo> pendingSongs;
    private final HostOptimizer queueList;
    private FriendInfo currentSongInfo;
    public static boolean autoPlay = true;
    private final ArrayList<UserInfo> cachedUsers;
    private FigurePreviewDialog audioPlayer;
    private boolean closed;
    private YoutubeInfoDbHelper lyricsHelper;
    private MessageStore lyricProvider;
    public String liveUrl;
    private boolean connected;
    private boolean connected2;
    private final ArrayList<QueueUser> queueUsers;
    public String userId;
    private String currentSong;
    private ConfirmDialog disconnectDialog;
    private RelativeLayout container;
    private final LongTriple eventsBus;
    private ArrayList<Long> carUserIds;
    private HashMap<Long, String> userNames;
    private LiveLevelManager levelManager;
    private ReentrantLock memberLock;
    private ReentrantLock queueLock2;
    private final ReentrantLock queueLock;
    private final ReentrantLock carUsersLock;
    private LyricsState lyricsState;
    private BgMusicPlaylist lyricView;

    public void sendMessage(String aContent, String aSayToUserId, String aSayToUserName, int aSayToUserVip, String aBorderColor, String aFillColor, String aEffectId, int aStrokeWidth, int msgLevel, String aPrefix) {
        if (getRoomInfo() != null) {
            String tFromUserId = this.userId;

            GiftMessage tMsg = new GiftMessage();
            Date tDate = new Date(System.currentTimeMillis());
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
            String tStr = formatter.format(tDate);

            int width, height;
            width = height = 0;
            // The id is the sender id followed by a 14-digit timestamp, so it is unique only to
            // the second per sender.
            tMsg.setMsgId(tFromUserId + tStr);//id
            tMsg.setFromUserId(tFromUserId);//发言者id
            tMsg.setFromUserName(getRoomInfo().nickName);
            tMsg.setMsgType(msgLevel);
            tMsg.setToUserId(aSayToUserId);
            tMsg.setToUserName(aSayToUserName);
            tMsg.setContent(aContent);
            tMsg.borderColor = aBorderColor;
            tMsg.fillColor = aFillColor;
            tMsg.effectId = aEffectId;

            // Level 7 carries a stroke width. Level 8 is an image whose size is read from the
            // effect id, with width and height swapped when the image is rotated. For every other
            // level, width and height stay 0 and flow into marginLeft/marginTop below.
            if (msgLevel == 7) {
                tMsg.strokeWidth = aStrokeWidth;
            } else if (msgLevel == 8) {
                Point tPoint = BitmapLoader.getImageSize(aEffectId);
                if (!isImageRotated(aEffectId)) {
                    width = tPoint.x;
                    height = tPoint.y;
                } else {
                    height = tPoint.x;
                    width = tPoint.y;
                }
                tMsg.imageWidth = width;
                tMsg.imageHeight = height;
            }

            // The nickname, colour, id and VIP lists are parallel. Index 0 is always the sender
            // and index 1 the addressee.
            ArrayList<String> tFromAndToNicks = new ArrayList<String>();
            tFromAndToNicks.add(getRoomInfo().nickName);
            tFromAndToNicks.add(aSayToUserName);//对谁说
            tMsg.setNickNames(tFromAndToNicks);

            // Colours are "r|g|b" strings. Red marks an admin and blue everyone else, checked
            // separately for sender and addressee.
            ArrayList<String> tNickColors = new ArrayList<String>();
            if (getInstance().isAdmin(tFromUserId)) {
                tNickColors.add("255|0|0");
            } else {
                tNickColors.add("0|0|255");
            }
            if (getInstance().isAdmin(aSayToUserId)) {
                tNickColors.add("255|0|0");//对谁说的颜色
            } else {
                tNickColors.add("0|0|255");
            }
            tMsg.setNickColorValues(tNickColors);//名称色

            ArrayList<String> tFromAndToIds = new ArrayList<String>();
            tFromAndToIds.add(tFromUserId);
            tFromAndToIds.add(aSayToUserId);
            tMsg.setNickUserIds(tFromAndToIds);

            ArrayList<Integer> tUserVips = new ArrayList<Integer>();
            tUserVips.add(getRoomInfo().vipLevel);
            tUserVips.add(aSayToUserVip);
            tMsg.setVipLevels(tUserVips);

            sendMsgIfAllowed(tMsg);

            // This local display spec reuses the message values: sender and addressee ids, prefix,
            // content, level, the three style strings, and the image size from above.
            ImageSpec msg = new ImageSpec();
            msg.colorHex = tFromUserId;
            msg.textColor = aSayToUserId;
            msg.borderColor = aPrefix;
            msg.fontName = aContent;
            msg.fontSize = msgLevel;
            msg.shadowColor = tMsg.borderColor;
            msg.gradientStart = tMsg.fillColor;
            msg.gradientEnd = tMsg.effectId;
            msg.strokeWidth = aStrokeWidth;
            msg.marginLeft = width;
            msg.marginTop = height;
            msg.marginRight = 1;
            msg.gravity = 1;
            dispatchChatMessage(msg);

            // The same spec is also handed to the link-mic callback when one is set.
            if (chatPanel2 != null) {
                chatPanel2.onLinkMicClosed(msg);
            }
        }
    }


    public void saveMagicValue(SongVolumeState tValue) {
        if (tValue != null) {
            // Field order must match getMagicValue's parser: voice, music, reverb, pitch, echo,
            // joined with "|". The per-song store below receives only the first four, so echo
            // level is kept globally only.
            StringBuilder tStr = new StringBuilder();
            tStr.append(tValue.voiceVolume);
            tStr.append("|");
            tStr.append(tValue.musicVolume);
            tStr.append("|");
            tStr.append(tValue.reverbGain);
            tStr.append("|");
            tStr.append(tValue.pitchShift);
            tStr.append("|");
            tStr.append(tValue.echoLevel);
            Logger.getInstance().debugLog("*******setMagicValue*********str:" + tStr);
            Prefs.putString("KURO_OK_MAGIC_VALUE_V2", tStr.toString());

            String tSong = getCurrentSongTitle();
            if (tSong != null) {
                if (LocalSongStore.getInstance().contains(tSong)) {
                    LocalSongStore.getInstance().updateMagicValue(tSong, tValue.voiceVolume, tValue.musicVolume, tValue.reverbGain, tValue.pitchShift);
                } else {
                    LocalSongStore.getInstance().addMagicValue(tSong, tValue.voiceVolume, tValue.musicVolume, tValue.reverbGain, tValue.pitchShift);
                }
            }
        }
    }

    public GiftMessage buildMicRequestMessage(UserInfo user, SongInfo song, int dialMessageResId) {
        GiftMessage tMsg = new GiftMessage();
        tMsg.setMsgType(0);
        String fromNick, fromUserId, targetNick, targetUserId;
        fromNick = targetNick = fromUserId = targetUserId = "";
        if (user != null) {
            fromUserId = user.getUserId();
            fromNick = user.getNickName();
        }
        if (song != null) {
            targetUserId = song.getLiveUserId();
            targetNick = song.getLiveUserName();
        }

        // Blank names and ids are dropped independently. Index 0 is the target only when the
        // target value is present, and the two lists can differ in length. The colour list always
        // has two entries.
        ArrayList<String> tNick = new ArrayList<String>();
        if (targetNick != null && targetNick.trim().length() > 0) {
            tNick.add(targetNick);
        }
        if (fromNick != null && fromNick.trim().length() > 0) {
            tNick.add(fromNick);
        }

        ArrayList<Integer> tColors = new ArrayList<Integer>();
        tColors.add(AppUtils.getColorCompat(com.app.hero.ui.R.color.live_chat_system_msg_color));
        tColors.add(AppUtils.getColorCompat(com.app.hero.ui.R.color.live_chat_system_msg_color));

        ArrayList<String> tNickIds = new ArrayList<String>();
        if (targetUserId != null && targetUserId.trim().length() > 0) {
            tNickIds.add(targetUserId);
        }
        if (fromUserId != null && fromUserId.trim().length() > 0) {
            tNickIds.add(fromUserId);
        }

        tMsg.setNickNames(tNick);
        tMsg.setNickColors(tColors);
        tMsg.setNickUserIds(tNickIds);
        // Format arguments are passed in the order sender nick, target nick, song name.
        String desc = String.format(AppUtils.getStringRes(dialMessageResId), fromNick, targetNick, song.getSongName());
        tMsg.setContent(AppUtils.getStringRes(com.app.hero.ui.R.string.system_msg) + desc);
        return tMsg;
    }

    public SongMeta toChatUser(GiftMessage msg) {
        UserInfo tUser;
        String tUserId;

        // Picks the other party of the conversation: the addressee if this user sent the message,
        // otherwise the sender.
        if (userId.equals(msg.getFromUserId())) {
            tUserId = msg.getToUserId();
        } else {
            tUserId = msg.getFromUserId();
        }

        tUser = findUser(tUserId, null);
        SongMeta tInfo = new SongMeta();
        if (tUser != null) {
            tInfo.setUserId(tUserId);
            tInfo.setNickName(tUser.getNickName());
            tInfo.setHeadUrl(tUser.getHeadUrl());
            tInfo.setLevelIcon(levelManager.getLevelIconKey(tUser.getVipLevel()));
            tInfo.setVipLevel(tUser.getVipLevel());
            tInfo.setGender(tUser.getGender());
            tInfo.pLevel = tUser.pLevel;
            tInfo.setSignature(tUser.getSignature());
        } else {
            // For an unknown user, a lookup is requested under the private-chat key. The id must
            // be numeric or Long.parseLong throws. The result is then built from the message's own
            // fields.
            if (tUserId != null) {
                String pseudoSongName = KtvUserInfoQueue.Companion.privateChatKey();
                sendSongName(Long.parseLong(tUserId), pseudoSongName, true);
            }
            ArrayList<Integer> tVips = msg.getVipLevels();
            if (userId.equals(msg.getFromUserId())) {
                tInfo.setUserId(msg.getToUserId());
                tInfo.setNickName(msg.getToUserName());
                if (tVips != null && tVips.size() > 0) {
                    tInfo.setLevelIcon(levelManager.getLevelIconKey(tVips.get(0).intValue()));
                    tInfo.setVipLevel(tVips.get(0).intValue());
                }
            } else {
                tInfo.setUserId(msg.getFromUserId());
                tInfo.setNickName(msg.getFromUserName());
                if (tVips != null && tVips.size() >= 2) {
                    tInfo.setLevelIcon(levelManager.getLevelIconKey(tVips.get(1).intValue()));
                    tInfo.setVipLevel(tVips.get(1).intValue());
                }
            }
        }

        return tInfo;
    }

    /**
     * Always restarts playback, even for the current path. Listeners are notified on the main
     * thread.
     */
    public void startBgMusic(String path) {
        if (okeLive != null && path != null) {
            lyricView.setCurrentPath(path);
            okeLive.playBgMusic(path, 0.0F);
            resumeHostBgm();
            HeroApplication.postToMainThread(LiveManager::notifyBgMusicChanged);
        }
    }


    /**
     * Passing null unbinds and also clears the system messages and the user-info queue.
     */
    public void bindActivity(LiveMainActivity activity) {
        userId = UserSession.getInstance().getUserId();
        liveActivity = activity;
        if (liveActivity != null) {
            container = (RelativeLayout) liveActivity.findViewById(com.app.hero.ui.R.id.luckyBubbleRootView);
        } else {
            SystemMessageManager.Companion.getInstance().clear();
            KtvUserInfoQueue.Companion.reset();
        }
    }

    /**
     * Lookup order: user cache, then this user rebuilt from room info, then the queue-user list.
     * Returns null for a null or empty id. Without room info or a logged-in id, only the cache is
     * consulted.
     */
    public UserInfo findUser(String id, QueueUser json) {
        if (id != null && id.length() != 0) {
            UserInfo room = getCachedMicSong("" + id);
            if (room == null && getRoomInfo() != null && this.userId != null) {
                if (id.equals(this.userId)) {
                    String userName = UserSession.getInstance().getUserName(this.userId);
                    if (userName == null || userName.length() <= 0) {
                        // A blank user name is replaced by a single space so the constructor never
                        // receives an empty value.
                        userName = " ";
                    }

                    room = new UserInfo(getRoomInfo().nickName, userName,
                            getRoomInfo().vipLevel, getRoomInfo().headUrl,
                            getRoomInfo().gender, getRoomInfo().wealthLevel,
                            getRoomInfo().charmLevel, getRoomInfo().nobleLevel,
                            getRoomInfo().getBadge(), getRoomInfo().signature);
                    room.setUserId(this.userId);
                    room.setLevelIcon(getSongQueue().getLevelIconKey(room.getVipLevel()));
                } else {
                    if (json == null || json.userData == null) {
                        // Works on a copy taken under the lock, so the scan below runs without
                        // holding it.
                        this.queueLock.lock();
                        ArrayList<QueueUser> userList = new ArrayList<>(this.queueUsers);
                        this.queueLock.unlock();

                        // The id must be numeric here, or Long.parseLong throws.
                        long queueUserId = Long.parseLong(id);
                        for (QueueUser json2 : userList) {
                            if (json2.userId == queueUserId) {
                                json = json2;
                                break;
                            }
                        }
                    }

                    if (json != null && json.userData != null) {
                        room = parseQueueUser(json);
                        if (room != null) {
                            // Only users parsed from queue data are added to the cache. The self
                            // entry above is rebuilt on every cache miss.
                            updateUserCache(room);
                        }
                    }
                }
            }

            return room;
        } else {
            return null;
        }
    }

    public boolean isAdmin(String userId) {
        if (userId != null && getRoomInfo() != null) {
            ArrayList<UserInfo> admins = getRoomInfo().admins;
            if (admins != null && admins.size() > 0) {
                for (int i = 0; i < admins.size(); ++i) {
                    UserInfo user = admins.get(i);
                    if (user != null && userId.equals(user.getUserId())) {
                        return true;
                    }
                }
                return false;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public void removeSinger(String userId) {
        // Acts only when the id is the logged-in user's. Only the first matching pending song is
        // removed, and the panel refresh runs after the lock is released.
        if (userId != null && userId.equals(UserSession.getInstance().getUserId())) {
            this.queueLock2.lock();
            if (this.pendingSongs != null && this.pendingSongs.size() > 0) {
                for (int i = 0; i < this.pendingSongs.size(); ++i) {
                    SongInfo info = this.pendingSongs.get(i);
                    if (info != null && userId.equals(info.getLiveUserId())) {
                        this.pendingSongs.remove(i);
                        break;
                    }
                }
            }

            this.queueLock2.unlock();
            this.refreshPanel();
        }
    }

    /**
     * The song owner always qualifies. Link-mic users qualify in sing mode 1 and chorus users in
     * sing mode 0.
     */
    public boolean isAdminUser(String userId) {
        if (userId != null && this.currentSongInfo != null) {
            if (this.currentSongInfo.getOwnerId().equals(userId)) {
                return true;
            } else if (this.currentSongInfo.getSingMode() == 1
                    && this.currentSongInfo.getLinkMicUserIds() != null
                    && this.currentSongInfo.getLinkMicUserIds().contains(userId)) {
                return true;
            } else {
                return this.currentSongInfo.getSingMode() == 0
                        && this.currentSongInfo.getChorusUserIds() != null
                        && this.currentSongInfo.getChorusUserIds().contains(userId);
            }
        } else {
            return false;
        }
    }

    public void playEffect(int effectId) {
        if (this.okeLive != null) {
            this.playPresenterSound(effectId);
            this.okeLive.playAmation(effectId);
        }
    }


    public void loadSongAsync(long songId, long micId) {
        if (okeLive != null && getRoomInfo() != null) {
            MessageHelper.showProgress(ActivityStack.getInstance().getTopActivity(), () -> onSongProgressCancel());
            // The work runs on a new thread while a progress dialog is shown. Cancelling the
            // dialog goes through onSongProgressCancel.
            new Thread(() -> deleteSongAsync(songId, micId)).start();
        }
    }

    public ArrayList<UserInfo> toUserList(ArrayList<String> userIds) {
        if (userIds != null && userIds.size() > 0) {
            ArrayList<UserInfo> users = new ArrayList<>();

            for (String id : userIds) {
                UserInfo user = getUserById(id);
                if (user == null) {
                    // Unknown ids get a placeholder user with level -1 instead of being dropped,
                    // so the output has one entry per input id.
                    user = new UserInfo(id, null, AppUtils.getStringRes(com.app.hero.ui.R.string.live_room_outline), -1, null, false);
                }

                users.add(user);
            }

            return users;
        } else {
            // Returns null, not an empty list, for null or empty input.
            return null;
        }
    }

    public boolean isOnStage() {
        if (this.currentSongInfo != null && this.currentSongInfo.getSingMode() == 1 && this.userId != null && this.currentSongInfo.getLinkMicUserIds() != null) {
            return this.currentSongInfo.getLinkMicUserIds().contains(this.userId);
        } else {
            return false;
        }
    }

    public void changeBgMusic(String path) {
        // Unlike startBgMusic, requesting the path already playing does nothing, so the track is
        // not restarted.
        if (lyricView.getCurrentPath() != null && lyricView.getCurrentPath().equals(path)) {
            return;
        }

        if (okeLive == null || path == null) {
            return;
        }

        lyricView.setCurrentPath(path);

        okeLive.playBgMusic(path, 0.0F);
        resumeHostBgm();
        HeroApplication.postToMainThread(LiveManager::notifyBgMusicReplaced);
    }

    public void acceptChorusRequest(long songKeyId, String userId) {
        Logger.getInstance().debugLog("****************acceptChorus aSongId:" + songKeyId + ",aUserId:" + userId);
        // userId must be numeric, or Long.valueOf throws.
        okeLive.acceptChorus(songKeyId, Long.valueOf(userId));
    }

    public void clearPendingMessages() {
        try {
            MessageStore impl = this.lyricProvider;
            if (impl != null) {
                ArrayList<ImageSpec> list = impl.getMessages();
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); ++i) {
                        ImageSpec msg = list.get(i);
                        // sendMessage stores the effect id in gradientEnd, and here that value is
                        // treated as a cached file path and deleted. Blank values are skipped.
                        String fullPath = msg.gradientEnd;
                        if (fullPath != null && fullPath.trim().length() > 0) {
                            DataCache.instance.deleteFile(msg.gradientEnd);
                        }
                    }
                }

                // Any exception while deleting or clearing is swallowed, so the caller continues.
                this.lyricProvider.clear();
            }
        } catch (Exception e) {
        }

    }

    public boolean isInQueue() {
        if (this.currentSongInfo != null && this.currentSongInfo.getSingMode() == 0 && this.userId != null && this.currentSongInfo.getChorusUserIds() != null) {
            return this.currentSongInfo.getChorusUserIds().contains(this.userId);
        } else {
            return false;
        }
    }

    public void playPresenterSound(int soundId) {
        DataCache cache = DataCache.instance;

        String assetPath = cache.getEffectPath(soundId);
        String fileName = TextLayout.concat("presenterSoundEffect/presenterSoundEffect_", soundId, ".mp3");

        //如果sd卡中无此文件则拷贝过去
        if (!cache.exists(assetPath)) {
            // The asset is copied into the cache only when the cached file is missing, so later
            // calls reuse it.
            cache.copyAssetToCache(fileName, assetPath);
        }
    }

    public void setMicActive(boolean enabled) {
        if (this.okeLive != null) {
            // The flag goes straight to setIsMute, so true mutes the microphone, as the log lines
            // state.
            this.okeLive.setIsMute(enabled);
            if (enabled) {
                Logger.getInstance().debugLog("静音设置：设置静音了。");
            } else {
                Logger.getInstance().debugLog("静音设置：取消静音了。");
            }
        }

    }


    public void acceptLinkMic(long songKeyId, UserInfo user) {
        if (currentSongInfo != null && currentSongInfo.getSongKeyId() == songKeyId && user != null) {
            Logger.getInstance().debugLog("****************acceptLinkMicrophone aSongKeyId:" + songKeyId + ",aUserId:" + user.getUserId());
            if (okeLive != null) {
                okeLive.acceptLm(songKeyId, Long.parseLong(user.getUserId()));
            }
        }

    }


    public void requestLinkMic(String keyId) {
        if (this.okeLive != null && this.getRoomInfo() != null && keyId != null && keyId.length() > 0) {

            MessageHelper.showProgress(ActivityStack.getInstance().getTopActivity(), () -> onUserProgressCancel());
            new Thread(() -> this.deleteUserAsync(keyId)).start();

        }
    }

    /**
     * Created lazily. destroy nulls it, so the next call after teardown creates a fresh one.
     */
    public TuningItem getChatList() {
        if (player == null) {
            player = new TuningItem();
        }
        return player;
    }


    public boolean isSubAdmin() {
        if (this.currentSongInfo != null && this.currentSongInfo.getSingMode() == 0 && this.userId != null && this.currentSongInfo.getManagerIds() != null) {
            return this.currentSongInfo.getManagerIds().contains(this.userId);
        } else {
            return false;
        }
    }

    public void stopMusic() {
        if (this.lyricView != null) {
            this.lyricView.stop();
        }

    }

    public void setPhoneMonitor(boolean yes) {
        Logger.kLog("setPhoneMonitorOn : " + (yes ? 1 : 0));
        if (this.okeLive != null) {
            this.okeLive.setPhoneMonitorOn(yes);
        }

    }

    public void destroy() {
        Logger.getInstance().debugLog("******************liveManager destory");
        SystemMessageManager.Companion.getInstance().clear();
        KtvUserInfoQueue.Companion.reset();
        // Teardown runs only while a singleton exists. The blacklist release and queue reset at
        // the end run either way.
        if (instance != null) {
            if (this.audioPlayer != null) {
                this.audioPlayer.dismiss();
            }

            this.audioPlayer = null;
            if (this.connected2 && this.liveUrl != null) {
                // inTime is seconds since eventsBus.first, or -100 when third is -1. For example,
                // first set 90 000 ms earlier gives 90.
                long tvalue = -100L;
                if (this.eventsBus.third != -1L) {
                    tvalue = (System.currentTimeMillis() - this.eventsBus.first) / 1000L;
                }

                StringBuilder sb = new StringBuilder();
                sb.append("userId=").append(this.userId);
                sb.append("&roomId=").append(this.getRoomId());
                sb.append("&url=").append(this.liveUrl);
                sb.append("&type=onDisConnected");
                sb.append("&inTime=").append(tvalue);
                String myurl = sb.toString();
                UploadLogger.getInstance().uploadKLivePribeTec(myurl);
            }

            this.liveUrl = null;
            this.player = null;
            this.queueList.reset();
            this.closed = true;
            this.chatPanel = null;
            this.accompanyController = null;
            this.setCallback(null);
            this.dialog = null;
            this.disconnectDialog = null;
            this.connected = false;
            // The engine is exited, then released, then dropped, so later calls see null and skip
            // it.
            if (this.okeLive != null) {
                this.okeLive.exit();
                this.okeLive.release();
                this.okeLive = null;
            }

            this.release();
            this.clearCurrentSong(null);
            if (this.userNames != null) {
                this.userNames.clear();
            }

            this.clearCaches();
            this.acceptListener = null;
            // The singleton is cleared before the locked lists are emptied. Each list is cleared
            // under its own lock.
            instance = null;
            this.memberLock.lock();
            this.cachedUsers.clear();
            this.memberLock.unlock();
            this.queueLock2.lock();
            if (this.pendingSongs != null) {
                this.pendingSongs.clear();
                this.pendingSongs = null;
            }

            this.queueLock2.unlock();
            this.queueLock.lock();
            this.queueUsers.clear();
            this.queueLock.unlock();
            this.carUsersLock.lock();
            if (this.carUserIds != null) {
                this.carUserIds.clear();
                this.carUserIds = null;
            }

            this.carUsersLock.unlock();
            if (this.lyricsState != null) {
                this.lyricsState.release();
                this.lyricsState = null;
            }

            if (this.lyricsHelper != null) {
                this.lyricsHelper.close();
                this.lyricsHelper = null;
            }
        }

        BlackListManager.Companion.getInstance().release();
        KtvUserInfoQueue.Companion.reset();
    }

    public int getUserScore(String userId) {
        // Returns 0 when no level manager is set.
        return this.levelManager != null ? this.levelManager.getScore(userId) : 0;
    }

    public void prioritizeSong(long songId, long aMicId, int priority) {
        if (okeLive != null) {
            // With no room info, the request is sent as prioritized.
            if (getRoomInfo() == null || getRoomInfo().hasPriority) {
                okeLive.prioritySong(songId, aMicId, true, 1);

            } else {
                okeLive.prioritySong(songId, aMicId, false, 1);
            }

        }
    }


    public void setMicVolume(float vol) {
        if (this.okeLive != null) {
            if (VocalVolumeController.Companion.getInstance().isActive()) {
                // While the vocal controller is active, volume is scaled by 1.5 and capped at 1.5.
                // For example, 0.8 becomes 1.2 and 1.2 becomes 1.5 instead of 1.8.
                float fixvalue = vol * 1.5F;
                if (fixvalue > 1.5F) {
                    fixvalue = 1.5F;
                }

                this.okeLive.setRecordVolume(fixvalue);
            } else {
                this.okeLive.setRecordVolume(vol);
            }
        }
    }

    public void leaveRoom() {
        if (this.okeLive != null) {
            Logger.kLog("断开K歌房连接");
            this.okeLive.exit();
        }
    }

    public SongVolumeState getMagicValue() {
        String tStr = Prefs.getString("KURO_OK_MAGIC_VALUE_V2", null);
        Logger.kLog("************getMagicValue****str:" + tStr);
        SongVolumeState value = null;
        if (tStr != null && tStr.trim().length() > 0) {
            // Expected format is "voice|music|reverb|pitch[|echo]", as written by saveMagicValue.
            // Field 3 goes through Integer.parseInt, so "0.8|0.5|0.3|2|0.1" parses but a
            // fractional pitch throws NumberFormatException.
            String[] tMagicValue = tStr.split("\\|");
            // Fewer than four fields leaves value null. Four fields use the constructor without
            // echo level; five or more use the one with it, and extra fields are ignored.
            if (tMagicValue != null && tMagicValue.length >= 4) {
                if (tMagicValue.length >= 5) {
                    value = new SongVolumeState(Float.parseFloat(tMagicValue[0]), Float.parseFloat(tMagicValue[1]), Float.valueOf(tMagicValue[2]), Integer.parseInt(tMagicValue[3]), Float.parseFloat(tMagicValue[4]), false);
                } else {
                    value = new SongVolumeState(Float.parseFloat(tMagicValue[0]), Float.parseFloat(tMagicValue[1]), Float.valueOf(tMagicValue[2]), Integer.parseInt(tMagicValue[3]), false);
                }
            }
        }

        // 赠送的歌曲优先使用已保存的值
        if (this.currentSongInfo != null && this.currentSongInfo.queueSingType == SongInfo.QueueSingType.QueueSingType_Present.getValue() && value != null) {
            return value;
        }

        // Lookup order: a presented song with a saved global value returns that global value.
        // Otherwise a per-song value for the current title wins. Otherwise the global value is
        // returned, which may be null.
        String songname = this.getCurrentSongTitle();
        //先获取持久化的
        if (songname != null) {
            SongVolumeState localvalue = LocalSongStore.getInstance().getMagicValue(songname);
            if(null != localvalue){
                return localvalue;
            }
        }


        return value;
    }

    public boolean isOwner() {
        String owner = null;
        if (this.currentSongInfo != null) {
            owner = this.currentSongInfo.getOwnerId();
        }

        // False when there is no current song or no logged-in id.
        return this.userId == null ? false : this.userId.equals(owner);
    }

    public GiftMessage buildHonorMessage(SongInfo tSong, UserInfo tUser) {
        if (tUser != null && tSong != null) {
            GiftMessage tMsg = new GiftMessage();
            // Colours here are Color ints set via setNickColors, unlike the "r|g|b" strings in
            // sendMessage. The VIP list stays empty.
            tMsg.setMsgType(1000);
            tMsg.setToUserId(tSong.getLiveUserId());
            tMsg.setToUserName(tSong.getLiveUserName());
            tMsg.setFromUserId(tUser.getUserId());
            tMsg.setFromUserName(tUser.getNickName());
            ArrayList<String> tNick = new ArrayList<String>();
            ArrayList<Integer> tColors = new ArrayList<Integer>();
            ArrayList<String> tNickIds = new ArrayList<String>();
            ArrayList<Integer> tVips = new ArrayList<Integer>();
            String fromNick = tUser.getNickName();
            if (fromNick != null) {
                tNick.add(fromNick);
                if (isAdmin(tUser.getUserId())) {
                    tColors.add(Color.RED);
                } else {
                    tColors.add(Color.BLUE);
                }

                tNickIds.add(tUser.getUserId());
            } else {
                // A missing sender nick falls back to a generic label and is left out of the name,
                // colour and id lists.
                fromNick = "K友";
            }

            String targetNick = tSong.getLiveUserName();
            if (targetNick == null) {
                UserInfo user = getUserById(tSong.getLiveUserId());
                if (user != null) {
                    targetNick = user.getNickName();
                }
            }

            if (targetNick != null) {
                tNick.add(targetNick);
                if (isAdmin(tSong.getLiveUserId())) {
                    tColors.add(Color.RED);
                } else {
                    tColors.add(Color.BLUE);
                }

                tNickIds.add(tSong.getLiveUserId());
            } else {
                // A missing target nick is first looked up by the singer's id, then falls back to
                // a generic label and is left out of the lists.
                targetNick = "演唱者";
            }

            tMsg.setVipLevels(tVips);
            tMsg.setNickNames(tNick);
            tMsg.setNickColors(tColors);
            tMsg.setNickUserIds(tNickIds);
            // The template in prefs may override the default. Both placeholders are replaced
            // literally.
            String desc = Prefs.getString("HonorSysDes", "${name_send}为${name_rev}开启了尊享模式,尊享模式期间麦序优先,礼物积分翻倍。");
            desc = desc.replace("${name_send}", fromNick).replace("${name_rev}", targetNick);
            tMsg.setContent(AppUtils.getStringRes(com.app.hero.ui.R.string.system_msg) + desc);
            return tMsg;
        } else {
            return null;
        }
    }

    public void setReverbLevel(float level) {
        if (this.okeLive != null) {
            if (VocalVolumeController.Companion.getInstance().isActive()) {
                // While the vocal controller is active, the requested level is ignored and a fixed
                // gain is applied.
                this.okeLive.setReverbGain(0.58F);
            } else {
                this.okeLive.setReverbGain(level);
            }
        }
    }

    public boolean isPresenter() {
        if (this.currentSongInfo != null && this.currentSongInfo.getSingMode() == 0 && this.userId != null && this.currentSongInfo.getOwnerId() != null) {
            return this.currentSongInfo.getOwnerId().equals(this.userId);
        } else {
            return false;
        }
    }

    public boolean isUserVisible(long keyId, String userId) {
        if (this.userNames == null) {
            return false;
        } else {
            // Visible only when the key is known in userNames and the user is not blocked.
            Long tLong = keyId;
            if (this.userNames.containsKey(tLong)) {
                boolean visible = !DownloadManager.getInstance().isBlocked(userId);
                return visible;
            } else {
                return false;
            }
        }
    }

    public void setSystemVolume(float vol) {
        if (this.okeLive != null) {
            this.okeLive.setSysVolume(vol);
        }
    }
}
