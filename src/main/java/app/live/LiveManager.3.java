package app.live;

import app.bgmusic.AutoReconnectHelper;
import app.bgmusic.BaseSpeechAnalyzer;
import app.bgmusic.BgMusicPlaylist;
import app.bgmusic.LyricsState;
import app.bgmusic.MuteStateManager;
import app.bgmusic.TuningItem;

import app.util.AppUtils;
import app.util.DataCache;
import app.util.JsonUtil;
import app.util.Logger;
import app.util.MessageHelper;
import app.util.TextLayout;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;

import app.listener.RefreshListener;
import app.listener.RoomEventListener;

import app.live.adapter.SongEventListener;

import app.dialog.ConfirmDialog;

import app.carshop.dialog.ProgressDialog;
import app.carshop.dialog.ProtocolService;

import app.config.YoutubeInfoDbHelper;

import app.download3.SongDownloader;

import app.gift2.FriendInfo;
import app.gift2.GiftMessage;
import app.gift2.ImageSpec;
import app.gift2.SongInfo;
import app.gift2.UserInfo;

import app.ids.CurrentUser;

import app.api.RoomApi;

import app.network.NetworkClient;
import app.network.UrlConfig;

import app.chorus.download.SessionManager;
import app.chorus.download.UserSession;

import app.obtafen.UploadLogger;

import app.jalnorix.SongTaskListener;

import app.speech.task.SpeechTaskManager;

import app.response.ApiResult;

import app.cache.LruCache2;

import app.svga.SvgaDrawable;

import app.report.ErrorReporter;

import com.app.hero.model.Counters;
import com.app.hero.ui.R;
import com.app.hero.ui.context.ActivityStack;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.live.LiveMainActivity;
import com.app.hero.ui.live.LinkMicrophoneCallback;
import com.app.hero.ui.live.kt.SongOrderKt;
import com.app.hero.ui.page.live.utils.LiveSdkFacade;
import com.welrafen.okelive.OkeLive;
import com.welrafen.okelive.OkeLiveListener;
import com.welrafen.okelive.QueueSong;
import com.welrafen.okelive.QueueUser;

import kotlin.Unit;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Room-level state for the live room: members, song queue, link-mic and chat. It receives OkeLive
 * callbacks as their listener.
 */
public abstract class LiveManager extends BaseSpeechAnalyzer implements
        OkeLiveListener {
    public static boolean autoPlay = true;
    private static int instanceCount = 0;
    private static LiveManager instance;
    public String roomId;
    public String userId;
    /**
     * 保存用户对象的列表
     */
    private final ArrayList<UserInfo> cachedUsers;

    private SongInfo currentSong2;

    private long lastSongTime;

    private SongTaskListener audioMixer;

    private SongEventListener acceptListener;

    private Class<? extends Activity> activityClass;

    public FriendInfo currentSinger;

    private FriendInfo currentSongInfo;

    public Counters roomInfo2;

    /******歌曲队列*****/
    private ArrayList<SongInfo> pendingSongs;

    private int challengeValue;

    private final byte[] lock = new byte[0];

    private final long startTime;

    private final long createTime;

    private final int maxQueue;

    private final int maxSeats;
    /**
     * 房间成员信息锁
     */
    private ReentrantLock memberLock;

    private boolean closed;

    private NetworkClient network;

    public boolean isLivePlaying;

    private final Handler mainHandler;

    private MuteStateManager lyricController;

    private BgMusicPlaylist lyricView;

    private RoomEventListener chatPanel;

    private RefreshListener accompanyController;

    private LinkMicrophoneCallback linkMicCallback;

    private boolean isReady;

    private boolean inSession;

    private boolean errorFlag;

    private AutoReconnectHelper lmController;

    private ProgressDialog dialog;

    private ConfirmDialog disconnectDialog;

    private ConfirmDialog confirmDialog;

    /********************直播Activity*****************************/
    private LiveMainActivity liveActivity;

    private RelativeLayout rootLayout;

    private LruCache2<String, SvgaDrawable> dataCache;
    /**用于缓存图*/
    private LruCache2<String, Bitmap> bitmapCache;

    private OkeLive okeLive;

    private LiveLevelManager nameFormatter;

    private ArrayList<UserInfo> pendingSongs2;

    TuningItem tuningItem;

    private YoutubeInfoDbHelper lyricsHelper;

    /**
     * Download URLs in progress; downloadFile removes each one when it finishes.
     */
    private final ArrayList<String> blockedIds;

    private ProtocolService ambientPlayer;

    private LyricsState lyricsState;
    private ReentrantLock queueLock2;


    private void refreshUserState(boolean youtubeOk, QueueUser[] queueUserArr) {
        if (chatPanel != null) {
            chatPanel.onUserListUpdated(null);
            if (youtubeOk) {
                chatPanel.onFollowListUpdated(getRecvSongIds());
            }
        }
        if (tuningItem != null && tuningItem.isActive() && !tuningItem.getItems().isEmpty()) {
            //该用户已不在列表中时重置
            boolean zPresent = true;
            for (QueueUser queueUser : queueUserArr) {
                // Queue ids are longs, so they are turned into strings before comparing with the
                // tuning item's id.
                if (tuningItem.getUserId().equals("" + queueUser.userId)) {
                    zPresent = false;
                    break;
                }
            }
            if (zPresent) {
                tuningItem.reset();
            }
        }
        refreshPanel();
    }

    private void handleDelayedSend(final GiftMessage msg, final LiveManager liveManager, final Message message) {
        // A message delayed past room close is dropped.
        if (liveManager.closed) return;
        sendRoomMessage(msg);
    }

    private void dismissSongDialog() {
        // Only the owner of the current song sends this, and only in an active room of type 3. The
        // status comes from the panel, or is "0" without one.
        if (currentSongInfo != null && userId != null && userId.equals(currentSongInfo.getUserId())) {
            if (getRoomInfo() != null && getRoomInfo().active && getRoomInfo().roomType == 3) {
                GiftMessage giftMessage = new GiftMessage();
                giftMessage.setAction("1");
                giftMessage.setType(3);
                if (chatPanel != null) {
                    giftMessage.setStatusValue(String.valueOf(chatPanel.getRoomStatus()));
                } else {
                    giftMessage.setStatusCode("0");
                }
                giftMessage.setContent("");
                sendMsg(giftMessage);
            }
        }
    }

    private Unit onSingMetric(SpeechTaskManager.MetricSnapshot metricSnapshot) {
        if (metricSnapshot != null) {
            // Keeps the latest snapshot; null snapshots leave the stored one in place.
            metricRef().set(metricSnapshot);
            Logger.log("stopSing", "metricState:" + metricSnapshot.getMetricState()
                    + " lineCount:" + metricSnapshot.getLineCount() + " taskCount:" + metricSnapshot.getNeedTaskCount()
                    + " complateCount:" + metricSnapshot.getComplatelineCount() + " metriCount:" + metricSnapshot.getMetricLineCount());
        }
        // null stands in for Unit; callers get no value from it.
        return null;
    }

    //把字符串集合准换成UserInfo 添加到缓存中
    private void addSongIds(ArrayList<String> songIds) {
        // Each id is inserted at index 0, so the final order is reversed: ["a","b","c"] leaves the
        // cache starting c, b, a.
        if (songIds != null && songIds.size() > 0) {
            for (int i = 0; i < songIds.size(); i++) {
                prependSongName(songIds.get(i));
            }
        }
    }

    private void downloadFile(String str, String downloadUrl) {
        try {
            // The file is fetched under a ".tmp" name and moved to its final path only when the
            // downloader returns 1. A failed download never appears under the final name.
            int postData = new SongDownloader(null).fetchFile(downloadUrl, TextLayout.concat(str, ".tmp"));
            if (postData == 1) {
                DataCache.instance.moveFile(TextLayout.concat(str, ".tmp"), str);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        // The URL is released whether the download succeeded, failed or threw an Exception, so it
        // can be requested again.
        blockedIds.remove(downloadUrl);
    }

    private void requestLm(long userId) {
        if (okeLive != null) {
            okeLive.reqLm(userId);
        }
        // Progress is dismissed even when there is no live session to send to.
        MessageHelper.dismissProgress();
    }

    //生成 userinfo 添加到前面位置
    private void prependSongName(String songId) {
        // Null or blank ids are ignored. Unknown ids get a placeholder UserInfo so the cache keeps
        // the entry.
        if (songId != null && songId.trim().length() > 0) {
            UserInfo findUser2 = findUser(songId, null);
            if (findUser2 != null) {
                // cachedUsers is only modified while memberLock is held.
                memberLock.lock();
                cachedUsers.add(0, findUser2);
                memberLock.unlock();
            } else {
                memberLock.lock();
                cachedUsers.add(0, new UserInfo(songId, false));
                memberLock.unlock();
            }
        }
    }

    //发送放弃麦上歌曲的消息
    private void sendGiveUpMessage(QueueSong queueSong3) {
        final SongInfo songInfo = parseSong(queueSong3);
        if (songInfo == null) {
            return;
        }
        final GiftMessage giftMessage = new GiftMessage();
        giftMessage.setType(0);
        giftMessage.setSenderId(songInfo.getLiveUserId());
        String liveUserName = songInfo.getLiveUserName();
        // Name fallback order: the song's own name, then the cached user's nickname, then a fixed
        // placeholder.
        if (liveUserName == null) {
            UserInfo findUser2 = findUser(songInfo.getLiveUserId());
            liveUserName = findUser2 != null ? findUser2.getNickName() : liveUserName;
        }
        if (liveUserName == null) {
            liveUserName = "排麦者";
        }
        // Names, colors and user ids are parallel lists, aligned by index; here each holds one
        // entry.
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add(liveUserName);
        ArrayList<Integer> arrayList2 = new ArrayList<>();
        arrayList2.add(Integer.valueOf(AppUtils.getColorCompat(R.color.live_chat_system_msg_color)));
        ArrayList<String> arrayList3 = new ArrayList<>();
        arrayList3.add(songInfo.getLiveUserId());
        giftMessage.setNameValues(new ArrayList<>());
        giftMessage.setNames(arrayList);
        giftMessage.setNameColors(arrayList2);
        giftMessage.setNameUserIds(arrayList3);
        if (songInfo.queueSingType == SongInfo.QueueSingType.QueueSingType_Present.getValue()) {
            String concat = TextLayout.concat(AppUtils.getStringRes(R.string.system_msg), liveUserName, "放弃主持");
            giftMessage.setContent(concat);
        } else {
            String str = AppUtils.getStringRes(R.string.system_msg) + liveUserName
                    + AppUtils.getStringRes(R.string.give_up_song) + "《" + songInfo.getSongName() + "》";
            giftMessage.setContent(str);
        }
        // toSongInfo stores the song's update time as the FriendInfo's userIdLong, so this
        // compares the same queue key on both sides. With no current song, the given-up song is
        // always cleared.
        if (currentSongInfo == null || songInfo.getUpdateTime() == currentSongInfo.getUserIdLong()) {
            clearCurrentSong(songInfo);
            if (lyricController != null) {
                lyricController.reset();
            }
        }
        // Dialog and panel are UI objects, so their update is posted to the main handler.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (LiveManager.this.dialog != null && LiveManager.this.dialog.isShowing()) {
                    LiveManager.this.dialog.dismiss();
                    LiveManager.this.dialog = null;
                }
                if (LiveManager.this.chatPanel != null) {
                    LiveManager.this.chatPanel.onUserHide(giftMessage);
                }
            }
        });
    }

    private void onRoomTimeout() {
        // The activity is finished only if it is not already finishing.
        if (liveActivity != null && !liveActivity.isFinishing()) {
            Logger.kLog("房间退出超时，直接断开");
            liveActivity.dismissProgress();
            liveActivity.finish();
        }
    }

    private void sendSystemChat(String str, String str2, String str3, int i, String str4, String str5, int i2, String str6, String str7) {
        final GiftMessage giftMessage2;
        // Nothing is sent when no chat panel is attached.
        if (chatPanel != null) {
            giftMessage2 = new GiftMessage();
            giftMessage2.setType(4);
            giftMessage2.setTargetId(str2);
            giftMessage2.setTargetName(str3);
            giftMessage2.setTargetValue("" + i);
            giftMessage2.setSenderId(str4);
            giftMessage2.setSenderName(str5);
            giftMessage2.setExtras(str7, str);
            // Index 0 is the target and index 1 the sender, in both names and nameValues.
            ArrayList<String> arrayList = new ArrayList<>();
            arrayList.add(str3);
            arrayList.add(str5);
            giftMessage2.setNames(arrayList);
            ArrayList<Integer> arrayList2 = new ArrayList<>();
            arrayList2.add(Integer.valueOf(i));
            arrayList2.add(Integer.valueOf(i2));
            giftMessage2.setNameValues(arrayList2);
            sendSingMessage(giftMessage2.getMessage(), str4, str5, String.valueOf(System.currentTimeMillis()), i2, false);
        }
    }

    private void refreshPanel() {
        if (accompanyController != null) {
            accompanyController.onRefresh();
        }
    }

    /**
     * 收到点歌结果的处理
     *
     * @param success           true:点歌成功; false:点歌失败
     */
    private void onSongResult(boolean success, Activity activity, SongInfo info, ApiResult result) {
        MessageHelper.dismissProgress();
        if (success) {//点歌成功
            startLiveActivity(activity, info);
        } else {
            // Code 2 goes to the session manager, 3 to a warning dialog, and anything else to a
            // toast. A blank message falls back to the generic failure text.
            if (result != null && result.message != null && result.message.trim().length() > 0) {
                if (audioMixer != null && info != null) {
                    audioMixer.onFailure(info.getSongId(), info.getSongSourceType(), result.message);
                }
                if (result.code == 2) {
                    SessionManager.getInstance().handleMessage(result.message);
                } else if (result.code == 3) {
                    MessageHelper.showWarningDialog(activity, result.message);
                } else {
                    MessageHelper.showFailToast(result.message);
                }
            } else {
                if (audioMixer != null && info != null) {
                    audioMixer.onFailure(info.getSongId(), info.getSongSourceType(), "点歌失败");
                }
                MessageHelper.showFailToast("点歌失败");
            }
        }
    }

    private void checkLmPermission(final long j, final SongInfo songInfo) {
        int i;
        int i2;
        int i3;
        String str;
        if (getRoomId() != null) {
            i = Integer.parseInt(getRoomId());
        } else {
            i = 0;
        }
        if (userId != null) {
            i2 = Integer.valueOf(userId).intValue();
        } else {
            i2 = 0;
        }
        // The long id is cast to int, so values beyond the int range wrap. Null room or user ids
        // are sent as 0.
        int i4 = (int) j;
        if (songInfo != null) {
            i3 = songInfo.getSongSourceType();
        } else {
            i3 = 0;
        }
        // Source type 3, or no song, is reported with songId "-1", matching the delete-song log.
        if (songInfo == null || i3 == 3) {
            str = "-1";
        } else {
            str = songInfo.getSongId();
        }
        // This network check blocks the calling thread; only its outcome is posted to the main
        // thread.
        if (new RoomApi().checkLinkMicPermission(i, i2, i4, str, i3)) {
            HeroApplication.postToMainThread(new Runnable() {
                public void run() {
                    LiveManager.this.requestLm(j);
                }
            });
        } else {
            HeroApplication.postToMainThread(new Runnable() {
                public void run() {
                    LiveManager.clearLogC();
                }
            });
        }
    }

    private void updateCurrentSong(QueueSong[] queueSongArr) {
        // Only a current entry in state 0 is replaced, and only by the head of a non-empty queue.
        // The result can be null when the head fails to parse.
        if (currentSongInfo != null && currentSongInfo.getState() == 0 && queueSongArr != null && queueSongArr.length > 0) {
            currentSongInfo = toSongInfo(queueSongArr[0]);
        }
    }

    private String joinNames(ArrayList<String> arrayList) {
        StringBuilder sb = new StringBuilder();
        ArrayList<UserInfo> toUserList = toUserList(arrayList);
        if (toUserList != null && toUserList.size() > 0) {
            for (UserInfo next : toUserList) {
                // Users without an account id or nickname are skipped. ["A","B"] gives "A,B", and
                // no usable users gives "".
                if (next.getAccountId() != null && next.getNickName() != null) {
                    if (sb.length() <= 0) {
                        sb.append(next.getNickName());
                    } else {
                        sb.append(",");
                        sb.append(next.getNickName());
                    }
                }
            }
        }
        return sb.toString();
    }


    private void handleSongRequest(SongInfo info) {
        if (isAdmin(userId)) {
            // Admins skip the count check: sing type 0 goes through addSongPriority, and any other
            // type through sendSongPriority.
            if (info.getSongSingType() == 0) {
                addSongPriority(info);
            } else {
                sendSongPriority(info);
            }
        } else {
            if (okeLive != null) {
                okeLive.requestSongCount();
            }
            currentSong2 = info;
            // A non-admin's request is parked in currentSong2. onGetSongCount is called at once
            // with the local seat number, narrowed to short.
            short userSeat = (short) LiveSdkFacade.INSTANCE.getUserSeat(CurrentUser.instance.getUserIdLong());
            onGetSongCount(userSeat);
        }
    }

    //真正执行点歌事件 子线程执行
    private void requestSongOrder(final SongInfo info, final Activity activity) {
        Logger.getInstance().debugLog("正常点歌 1");
        RoomApi roomApi = new RoomApi();
        boolean z = false;
        ApiResult handleAddSong = null;
        try {
            errorFlag = false;
            info.songTime = getSongDuration(info);
            String str = info.singer;
            if (str == null) {
                str = "";
            }
            handleAddSong = SongOrderKt.orderSong(roomApi, getRoomId(), info.getSongId(), info.getSongName(), str, info.songTime, info.getSongSourceType(), getRoomInfo2().mode);
            Logger.getInstance().debugLog("正常点歌 2");
            // A null ApiResult counts as success, the same as code 0. The config fields below are
            // read only when a result object exists.
            if (handleAddSong == null || handleAddSong.code == 0) {
                z = true;
                if (handleAddSong != null) {
                    if (handleAddSong.speechParams != null) {
                        info.speechParams = handleAddSong.speechParams;
                        Logger.kLog("info.speechP:" + info.speechParams);
                    }
                    JSONObject jSONObject = handleAddSong.flagJson;
                    if (jSONObject != null) {
                        info.orgSongOpen = JsonUtil.getInt(jSONObject, "hoo") == 1;
                    }
                    if (UrlConfig.isSdkAtLeast21()) {
                        JSONObject jSONObject2 = handleAddSong.configJson;
                        if (jSONObject2 != null) {
                            info.specifyTip = JsonUtil.getLong(jSONObject2, "f");
                        }
                    }
                    JSONObject jSONObject3 = handleAddSong.configJson;
                    if (jSONObject3 != null) {
                        info.spareCountH = JsonUtil.getInt(jSONObject3, "AECMode");
                        info.spareCountI = JsonUtil.getInt(jSONObject3, "useRTMP");
                        info.spareCountJ = JsonUtil.getInt(jSONObject3, "useWebRTC");
                        if (info.getSongSourceType() == 8) {
                            info.openAiQAWebLM = JsonUtil.getInt(jSONObject3, "webLm") == 1;
                            // lmMCount falls back to 3 when the key is absent or null; the other
                            // keys use JsonUtil's default.
                            info.extraFlag = jSONObject3.isNull("lmMCount") ? 3 : JsonUtil.getInt(jSONObject3, "lmMCount");
                            Logger.kLog("[AIQA-LM][debug-miss] songId=" + info.getSongId() + ", openAiQAWebLM=" + info.openAiQAWebLM);
                        }
                    }
                }
            }
        } catch (Exception e) {
            errorFlag = true;
            if (!inSession) {
                Logger.getInstance().debugLog("正常点歌 3");
                final ApiResult finalResult = handleAddSong;
                HeroApplication.postToMainThread(new Runnable() {
                    public void run() {
                        LiveManager.this.onSongResult(true, activity, info, finalResult);
                    }
                });
            } else {
                inSession = false;
                Logger.getInstance().debugLog("正常点歌 4");
            }
            return;
        } catch (Throwable th) {
            errorFlag = true;
            if (!inSession) {
                Logger.getInstance().debugLog("正常点歌 3");
                final ApiResult finalResult = handleAddSong;
                HeroApplication.postToMainThread(new Runnable() {
                    public void run() {
                        LiveManager.this.onSongResult(true, activity, info, finalResult);
                    }
                });
            } else {
                inSession = false;
                Logger.getInstance().debugLog("正常点歌 4");
                return;
            }
            throw th;
        }
        // errorFlag is cleared at the start and set again on every exit path. When inSession is
        // set, the result is dropped and the flag cleared, so it suppresses exactly one
        // completion.
        errorFlag = true;
        if (!inSession) {
            Logger.getInstance().debugLog("正常点歌 3");
            final ApiResult finalResult2 = handleAddSong;
            final boolean z3 = z;
            HeroApplication.postToMainThread(new Runnable() {
                public void run() {
                    LiveManager.this.onSongResult(z3, activity, info, finalResult2);
                }
            });
        } else {
            inSession = false;
            Logger.getInstance().debugLog("正常点歌 4");
        }
    }

    private void sendToPanel(final GiftMessage msg) {
        if (chatPanel != null) {
            chatPanel.onUserBanned(msg);
        }
    }

    //点歌 调用在子线程
    private void requestSongAsync(final Activity activity, final SongInfo songInfo) {
        // The progress shown here is dismissed by onSongResult, which the worker thread posts back
        // to the main thread.
        MessageHelper.showProgress(activity, null);
        new Thread(new Runnable() {
            public void run() {
                LiveManager.this.requestSongOrder(songInfo, activity);
            }
        }).start();
    }

    private void handleNextSong(final Message message) {
        // what 0 means the delete was allowed and advances the queue. Otherwise obj carries the
        // text to show. Progress is dismissed either way.
        if (message.what == 0) {
            okeLive.nextSong();
        } else {
            ConfirmDialog.show(message.obj.toString());
        }
        MessageHelper.dismissProgress();
    }

    private void resetRoom() {
        // The listener is captured before release so the panel set before teardown still receives
        // onRoomClosed.
        RoomEventListener chatPanel2 = chatPanel;
        LiveManager.getInstance().release2();
        LiveManager.release3();
        if (chatPanel2 != null) {
            chatPanel2.onRoomClosed();
        }
    }

    /**
     * Returns null when the queue song cannot be parsed.
     */
    private FriendInfo toSongInfo(QueueSong queueSong3) {
        SongInfo parseSong = parseSong(queueSong3);
        FriendInfo friendInfo = null;
        if (parseSong != null) {
            friendInfo = new FriendInfo();
            friendInfo.songInfo = parseSong;
            friendInfo.setUserIdLong(parseSong.getUpdateTime());
            friendInfo.setUserName(parseSong.getLiveUserName());
            friendInfo.setSongId(parseSong.getSongId());
            friendInfo.setIconUrl(parseSong.getLiveUserIcon());
            friendInfo.setUserId(parseSong.getLiveUserId());
            friendInfo.setSongName(parseSong.getSongName());
            friendInfo.setLrcType(parseSong.getSongLrcType());
            friendInfo.setSongType(parseSong.getSongSourceType());
            friendInfo.setUserIds(idsToStrings(queueSong3.prioirtyUsers));
            friendInfo.setActorUserInfo(parseSong.getActorUserInfo());
            friendInfo.setSongSingType(parseSong.getSongSingType());
            friendInfo.priorityCount = queueSong3.prioirtyCount;
            friendInfo.queueSingType = parseSong.queueSingType;
            if (nameFormatter != null) {
                friendInfo.setLevelIconKey(nameFormatter.getLevelIconKey(parseSong.getLiveUserKlv()));
            }

            //添加用户信息
            UserInfo findUser2 = findUser(parseSong.getLiveUserId(), null);
            // Cached member data overrides the queue's name. The level icon changes only for a
            // positive level, and avatar and head only for non-empty URLs.
            if (findUser2 != null) {
                friendInfo.setUserName(findUser2.getNickName());
                if (nameFormatter != null && findUser2.getLevelValue() > 0) {
                    friendInfo.setLevelIconKey(nameFormatter.getLevelIconKey(findUser2.getLevelValue()));
                }
                if (findUser2.getAvatarUrl() != null && findUser2.getAvatarUrl().length() > 0) {
                    friendInfo.setAvatarUrl(findUser2.getAvatarUrl());
                }
                if (findUser2.getHeadUrl() != null && findUser2.getHeadUrl().length() > 0) {
                    friendInfo.setHeadUrl(findUser2.getHeadUrl());
                }
                friendInfo.setUserLevel(findUser2.getUserLevel());
                friendInfo.extraInfo = findUser2.extraTag;
            }
            copyLmUsers(queueSong3, friendInfo);
        }
        return friendInfo;
    }


    private void fetchRoomInfo() {
        RoomApi roomApi = new RoomApi();
        long j = 0;
        long j2 = 0;
        // Without a current song, both ids go to the check as 0.
        if (currentSongInfo != null && currentSongInfo.getUserId() != null) {
            j = currentSongInfo.getUserIdLong();
            j2 = Long.parseLong(currentSongInfo.getUserId());
        }
        final Message checkDeleteSongPermission = roomApi.checkDeleteSongPermission(getRoomId(), j, j2, 1);
        HeroApplication.postToMainThread(new Runnable() {
            public void run() {
                LiveManager.this.handleNextSong(checkDeleteSongPermission);
            }
        });
    }

    private void onReconnect(AtomicReference userIdRef, int n) {
        disconnectDialog = null;
        // 1 means reconnect and 3 means open the main page. Any other value only clears the dialog
        // reference.
        if (n != 1) {
            if (n == 3) {
                openLiveMain();
            }
        } else {
            lmController.reset2();
            isReady = false;
            if (getRoomInfo() != null) {
                Logger.kLog("******* ktvReConn 重连再跑一次getRoomInfo");
                userIdRef.set(UserSession.getInstance().getUserId());
                // A different logged-in user after reconnect tears the room down; the same user
                // keeps the room and refreshes userId.
                if (userId != null && !((String) userIdRef.get()).equals(userId)) {
                    RoomEventListener chatPanel2 = chatPanel;
                    LiveManager.getInstance().release2();
                    LiveManager.release3();
                    if (chatPanel2 != null) {
                        chatPanel2.onRoomClosed();
                    }
                } else {
                    userId = UserSession.getInstance().getCurrentUserId();
                    if (liveActivity != null) {
                        liveActivity.startNetworkOptimize(false);
                    }
                }
            } else {
                RoomEventListener chatPanel3 = chatPanel;
                LiveManager.getInstance().release2();
                LiveManager.release3();
                if (chatPanel3 != null) {
                    chatPanel3.onRoomClosed();
                }
            }
        }
    }

    private void notifyAcceptLm(QueueSong queueSong, QueueUser queueUser, QueueUser queueUser2) {
        if (acceptListener != null) {
            acceptListener.onAcceptLm(queueSong, queueUser, queueUser2);
        }
    }

    private void acceptLmRequest(GiftMessage msg) {
        ErrorReporter.Reporter reporter = ErrorReporter.reporter;
        int state;
        // A pending reporter message blocks the send and marks the entry with state 2. Otherwise
        // the message goes only to the peer and the state is 1.
        if (reporter.hasMessage()) {
            state = 2;
            MessageHelper.showWarningToast(reporter.getMessage());
        } else {
            long parseLong = Long.parseLong(msg.getPeerUserId());
            long[] jArr = new long[1];
            jArr[0] = parseLong;
            sendMsgToUsers(msg, jArr);
            state = 1;
        }
        // The spec carries own id, peer id, peer name and text in colorHex, textColor, borderColor
        // and fontName. Gravity holds the state (1 sent, 2 blocked).
        ImageSpec spec = new ImageSpec();
        spec.colorHex = userId;
        spec.textColor = msg.getPeerUserId();
        spec.borderColor = msg.getPeerName();
        spec.fontName = msg.getMessage();
        spec.fontSize = 4;
        spec.marginRight = 1;
        spec.gravity = state;
        dispatchChatMessage(spec);
        LinkMicrophoneCallback callback = linkMicCallback;
        if (callback != null) {
            callback.onLinkMicClosed(spec);
        }
    }

    private void updateQueue(QueueSong[] queueSongArr) {
        if (queueSongArr != null) {
            ArrayList<SongInfo> arrayList = null;
            for (int i = 0; i < queueSongArr.length; i++) {
                if (queueSongArr[i] != null) {
                    SongInfo parseSong = parseSong(queueSongArr[i]);
                    if (parseSong != null) {
                        parseSong.setArtistNames(idsToStrings(queueSongArr[i].prioirtyUsers));
                        fillQueueSong(queueSongArr[i], parseSong);
                        if (arrayList == null) {
                            arrayList = new ArrayList<>();
                        }
                        arrayList.add(parseSong);
                    }
                }
            }
            // When no entry parses, the old pendingSongs stays untouched. Only a null array
            // empties the queue.
            if (arrayList != null) {
                // The new list is built before taking queueLock2, so the lock is held only for the
                // swap.
                queueLock2.lock();
                if (pendingSongs == null) {
                    pendingSongs = new ArrayList<>();
                } else {
                    pendingSongs.clear();
                }
                pendingSongs.addAll(arrayList);
                queueLock2.unlock();
            }
        } else {
            queueLock2.lock();
            pendingSongs = new ArrayList<>();
            queueLock2.unlock();
        }
    }

    private void sendChat(String str) {
        ambientPlayer.sendText(str);
        LiveManager.getInstance().stopMicMode();
    }

    //打开主界面
    private void openLiveMain() {
        lmController.reset2();
        LiveMainActivity.releaseLiveResources();
        if (activityClass != null) {
            Activity topActivity = ActivityStack.getInstance().getTopActivity();
            Intent intent = new Intent(topActivity, activityClass);
            // 67108864 is FLAG_ACTIVITY_CLEAR_TOP and 536870912 is FLAG_ACTIVITY_SINGLE_TOP. An
            // existing instance of activityClass is brought forward and the activities above it
            // are closed.
            intent.setFlags(67108864);
            intent.addFlags(536870912);
            topActivity.startActivity(intent);
        } else if (liveActivity != null) {
            ActivityStack.getInstance().finishToClass(LiveMainActivity.class, true);
        } else {
            ActivityStack.getInstance().getTopActivity().finish();
        }
    }

    private void onUserRemoved(String str) {
        Logger.getInstance().debugLog("*************updateUserListOfDelUser");
        // A null id is ignored; any other removal makes the panel resync.
        if (str == null) {
            return;
        }
        if (chatPanel != null) {
            chatPanel.onReconnect();
        }
    }

    private void startSong(Activity activity, SongInfo songInfo) {
        // Video songs with backUpsSong 0 first go through the lyrics helper, and the order
        // continues in its callback. All others are ordered directly.
        if (songInfo.hasVideo()) {
            if (songInfo.backUpsSong == 0) {
                // The helper is created once and reused for later requests.
                if (lyricsHelper == null) {
                    lyricsHelper = new YoutubeInfoDbHelper();
                }
                final Activity activity2 = activity;
                final SongInfo songInfo2 = songInfo;
                lyricsHelper.requestUpdate(songInfo.getSongId(), songInfo.getSongName(), new Runnable() {
                    public void run() {
                        LiveManager.this.addSongAfterCheck(activity2, songInfo2);
                    }
                });
                return;
            }
            requestSongAsync(activity, songInfo);
            return;
        }
        requestSongAsync(activity, songInfo);
    }

    private void onDeleteSongReport(GiftMessage giftMessage, QueueUser queueUser, SongInfo songInfo) {
        if (chatPanel != null) {
            chatPanel.onUserAdminSet(giftMessage);
            // Only the local user's own deleted entry is logged. songInfo must be non-null on this
            // path.
            if (userId != null && queueUser != null && queueUser.userId == Long.parseLong(userId) && getRoomInfo() != null) {
                String songId;
                int songSourceType = songInfo.getSongSourceType();
                if (songSourceType == 3) {
                    songId = "-1";
                } else {
                    songId = songInfo.getSongId();
                }
                double songDuration = getInstance().getSongDuration(songInfo);
                final UploadLogger instance = UploadLogger.getInstance();
                // Sent as a query string, for example
                // "userId=12&roomId=34&type=onDeleteSong&songTime=...".
                String concat = "userId=" + userId + "&roomId=" + getRoomId() + "&type=onDeleteSong&songTime=" + songDuration
                        + "&songId=" + songId + "&songType=" + songSourceType + "&songUserId=" + giftMessage.getPeerUserId();
                instance.uploadKLivePribeTec(concat);
            }
        }
    }

    private void refreshSongList() {
        if (chatPanel != null) {
            chatPanel.onFollowListUpdated(getRecvSongIds());
        }
    }
}
