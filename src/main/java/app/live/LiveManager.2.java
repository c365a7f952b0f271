package app.live;

import app.bgmusic.BaseSpeechAnalyzer;
import app.bgmusic.BlackListManager;
import app.bgmusic.MuteStateManager;

import app.util.AppUtils;
import app.util.BitmapLoader;
import app.util.ByteUtil;
import app.util.FileUtils;
import app.util.Logger;
import app.util.Prefs;
import app.util.ProgressHelper;
import app.util.StringUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import app.gift2.FriendInfo;
import app.gift2.GiftMessage;
import app.gift2.ImageSpec;
import app.gift2.RoomInfo;
import app.gift2.SongInfo;
import app.gift2.UserInfo;

import com.app.hero.model.Counters;
import com.app.hero.ui.context.ActivityStack;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.live.LiveChatPanel;
import com.app.hero.ui.live.LiveMainActivity;
import com.app.hero.ui.page.live.LiveActivity;
import com.welrafen.okelive.OkeLive;
import com.welrafen.okelive.OkeLiveListener;
import com.welrafen.okelive.QueueSong;
import com.welrafen.okelive.QueueUser;

import app.listener.RoomEventListener;
import app.fashion.FigurePreviewDialog;
import app.dialog.ConfirmDialog;
import app.dialog.DialogClickListener;
import app.sing.SingPrepareDialog;
import app.room.LiveRoomView;
import app.jalnorix.SongTaskListener;
import app.chorus.download.DownloadManager;
import app.chorus.download.SongListManager;
import app.chorus.download.UserSession;
import app.obtafen.UploadLogger;
import app.api.RoomApi;
import app.cache.LruCache2;
import app.stats.ErrorReporter;
import app.stats.VocalStats;
import app.audio.EarMonitor;
import app.vocal.VocalAnalyzer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class LiveManager extends BaseSpeechAnalyzer implements OkeLiveListener {
    public static boolean enabled = true;
    private static int roomCount;
    private SongTaskListener songTaskListener;
    private FigurePreviewDialog figurePreviewDialog;
    private final byte[] lock = new byte[0];
    private final long startTime;
    private final int roomType;
    private String roomName;
    public FriendInfo currentSong;
    private SongInfo pendingSong;
    public Counters counters;
    private final Handler handler;
    private boolean exiting;
    private boolean paused;
    private int voteCount;
    private OkeLive okeLive;
    private LiveRoomView roomView;
    private LiveChatPanel chatPanel;
    private RoomEventListener roomEventListener;
    private FriendInfo playingSong;
    private SingPrepareDialog singPrepareDialog;
    private ConfirmDialog promptDialog;
    private LiveMainActivity mainActivity;
    private HashMap<Long, String> nameCache;
    private LruCache2<String, UserInfo> userCache;
    private MuteStateManager lyricController;
    private final ArrayList<QueueUser> queueUsers;
    private final ReentrantLock queueLock;
    private int singTime;
    public String loginId;

    private void deliverMessage(GiftMessage message) {
        if (isConnected()) {
            sendChatMessage(message);
        } else {
            ImageSpec spec = new ImageSpec();
            spec.ownerId = loginId;
            spec.userId = message.getSenderId();
            spec.nickName = message.getSenderName();
            spec.content = message.getContent();
            spec.type = 4;
            spec.state = 1;
            spec.source = 2;
            dispatchChatMessage(spec);
            LiveChatPanel panel = chatPanel;
            if (panel != null) {
                panel.addMessage(spec);
            }
        }
    }

    /**
     * Packs type, length and data; images also carry the extra value, width and height.
     */
    private byte[] buildImagePacket(int type, String path, int extra) {
        boolean rawFile = type == 1;
        byte[] typeBytes = ByteUtil.toTypeBytes(type, false);
        int headerLength = typeBytes.length + 0;
        byte[] lengthBytes = null;
        byte[] data;
        byte[] heightBytes;
        byte[] widthBytes;
        if (rawFile) {
            data = FileUtils.Companion.readBytes(path);
            if (data != null) {
                lengthBytes = ByteUtil.toLengthBytes(data.length, false);
                heightBytes = null;
                widthBytes = null;
            } else {
                widthBytes = null;
                heightBytes = null;
            }
        } else {
            Prefs.putBoolean("isChatCreateImg", true);
            Bitmap bitmap = BitmapLoader.loadBitmap(path);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            data = ByteUtil.bitmapToBytes(bitmap);
            lengthBytes = ByteUtil.toLengthBytes(data.length, false);
            widthBytes = ByteUtil.toLengthBytes(width, false);
            heightBytes = ByteUtil.toLengthBytes(height, false);
            AppUtils.recycleBitmap(bitmap);
        }
        byte[] extraBytes = ByteUtil.toTypeBytes(extra, false);
        int size = headerLength + lengthBytes.length + data.length;
        byte[] packet = new byte[!rawFile ? size + extraBytes.length + widthBytes.length + heightBytes.length : size];
        System.arraycopy(typeBytes, 0, packet, 0, typeBytes.length);
        int offset = typeBytes.length + 0;
        System.arraycopy(lengthBytes, 0, packet, offset, lengthBytes.length);
        offset += lengthBytes.length;
        System.arraycopy(data, 0, packet, offset, data.length);
        offset += data.length;
        if (!rawFile) {
            System.arraycopy(extraBytes, 0, packet, offset, extraBytes.length);
            offset += extraBytes.length;
            System.arraycopy(widthBytes, 0, packet, offset, widthBytes.length);
            System.arraycopy(heightBytes, 0, packet, offset + widthBytes.length, heightBytes.length);
        }
        return packet;
    }

    private boolean isRoomAdmin(String userId) {
        boolean found = false;
        if (userId == null) {
            return false;
        }
        if (getRoomInfo() != null) {
            ArrayList<UserInfo> admins = getRoomInfo().adminList;
            if (admins != null && admins.size() > 0) {
                for (int i = 0; i < admins.size(); i++) {
                    if (userId.equals(admins.get(i).getUserId())) {
                        return true;
                    }
                }
                return found;
            }
        }
        return found;
    }

    private void showChatMessage(GiftMessage message) {
        LiveRoomView view = roomView;
        if (view != null) {
            view.showMessage(message);
        }
    }

    private void sendWhisper(String content, String targetId, String targetName, String extra, int targetLevel, boolean direct) {
        if (getRoomInfo() != null) {
            GiftMessage message = new GiftMessage();
            message.setVersion("1");
            message.setSenderId(loginId);
            message.setSenderName(getRoomInfo().myNickName);
            message.setType(4);
            message.setTargetId(targetId);
            message.setTargetName(targetName);
            message.setExtra(extra);
            message.setContent(content);
            ArrayList<String> names = new ArrayList<>();
            names.add(getRoomInfo().myNickName);
            names.add(targetName);
            message.setNames(names);
            ArrayList<String> colors = new ArrayList<>();
            if (getInstance().isPrivileged(loginId)) {
                colors.add("255|0|0");
            } else {
                colors.add("0|0|255");
            }
            if (getInstance().isPrivileged(targetId)) {
                colors.add("255|0|0");
            } else {
                colors.add("0|0|255");
            }
            message.setColorStrings(colors);
            ArrayList<String> userIds = new ArrayList<>();
            userIds.add(loginId);
            userIds.add(targetId);
            message.setUserIds(userIds);
            ArrayList<Integer> levels = new ArrayList<>();
            levels.add(Integer.valueOf(getRoomInfo().myLevel));
            levels.add(Integer.valueOf(targetLevel));
            message.setLevels(levels);
            if (direct && ErrorReporter.instance.isEnabled()) {
                sendDirectMessage(message);
            } else {
                deliverMessage(message);
            }
        }
    }

    private boolean isChorusMember(String userId) {
        FriendInfo song = this.playingSong;
        return song != null && song.getChorusUserIds() != null && this.playingSong.getChorusUserIds().size() > 0
                && userId != null && this.playingSong.getChorusUserIds().contains(userId);
    }

    private void updateGiftTotal(GiftMessage message) {
        LiveRoomView view = roomView;
        if (view != null) {
            view.updateGiftCount(Integer.parseInt(message.getAmount()) * Integer.parseInt(message.getMultiple()));
        }
    }

    private void showSongDeletedDialog() {
        if (exiting) {
            return;
        }
        promptDialog = new ConfirmDialog(ActivityStack.getInstance().getTopActivity(), new DialogClickListener() {
            @Override
            public void onClick(int button) {}
        });
        promptDialog.setCancelable(false);
        promptDialog.setTitle(AppUtils.getStringRes(com.app.hero.ui.R.string.dia_prompt_str));
        promptDialog.setMessage(AppUtils.getStringRes(com.app.hero.ui.R.string.be_manager_del_song));
        promptDialog.setPositiveButton(AppUtils.getStringRes(com.app.hero.ui.R.string.dia_ok_str), null);
        promptDialog.show();
        Dialog dialog = this.singPrepareDialog;
        if (dialog != null && dialog.isShowing()) {
            this.singPrepareDialog.dismiss();
        }
    }

    private GiftMessage buildRestoreHonorMessage(SongInfo song) {
        GiftMessage message = new GiftMessage();
        message.setType(0);
        message.setTargetId(song.getUserId());
        String nickName = song.getNickName();
        if (nickName == null) {
            UserInfo user = findUser(song.getUserId());
            if (user != null) {
                nickName = user.getNickName();
            }
        }
        if (nickName == null) {
            nickName = "K\u53cb";
        }
        ArrayList<String> names = new ArrayList<>();
        names.add(nickName);
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(Integer.valueOf(AppUtils.getColorRes(com.app.hero.ui.R.color.live_chat_system_msg_color)));
        ArrayList<String> userIds = new ArrayList<>();
        userIds.add(song.getUserId());
        message.setLevels(new ArrayList<>());
        message.setNames(names);
        message.setColors(colors);
        message.setUserIds(userIds);
        message.setContent(AppUtils.getStringRes(com.app.hero.ui.R.string.system_msg)
                + String.format(AppUtils.getStringRes(com.app.hero.ui.R.string.restore_honor_msg), nickName, song.getSongName()));
        return message;
    }

    private void showLinkMicRequest(UserInfo user, SongInfo song) {
        LiveRoomView view = roomView;
        if (view != null) {
            view.showLinkMicRequest(buildLinkMicMessage(user, song, com.app.hero.ui.R.string.live_room_link_microphone_request_msg_for_pub));
        }
    }

    private void cacheName(long id, String name) {
        if (nameCache == null) {
            nameCache = new HashMap<>();
        }
        nameCache.put(id, name);
    }

    private void notifyLinkMicRequest(QueueSong song, QueueUser user) {
        RoomEventListener listener = roomEventListener;
        if (listener != null) {
            listener.onReqLm(song, user);
        }
    }

    public static boolean isLiveRoomActive() {
        LiveManager liveManager = getInstance2();
        return liveManager != null && liveManager.isSinging();
    }

    private void showRestoreHonor(SongInfo song) {
        LiveRoomView view = roomView;
        if (view != null) {
            view.showSystemMessage(buildRestoreHonorMessage(song));
        }
    }

    private void showPromptDialog(Activity activity, String text) {
        ConfirmDialog dialog = new ConfirmDialog(activity, null);
        dialog.setTitle(AppUtils.getStringRes(com.app.hero.ui.R.string.dia_prompt_str));
        dialog.setMessage(text);
        dialog.setPositiveButton(AppUtils.getStringRes(com.app.hero.ui.R.string.dia_ok_str), null);
        dialog.show();
    }

    private void showGiftMessage(GiftMessage message) {
        LiveRoomView view = roomView;
        if (view != null) {
            if (message.effectId != 0) {
                view.showGift(message, isSpecialEffect(AppUtils.parseInt(message.getAmount()), message.effectId));
            } else {
                view.showGift(message, isSpecialGift(AppUtils.parseInt(message.getAmount()), message.getGiftName()));
            }
        }
    }

    private void onSpecifySing(GiftMessage message, SongInfo song) {
        LiveRoomView view = roomView;
        if (view != null) {
            view.onSpecifySing(message);
            if (song.getUserId().equals(loginId) && getRoomInfo() != null) {
                String songId = song.getSongType() == 3 ? "-1" : song.getSongId();
                double duration = getInstance().getSongDuration(song);
                String params = "userId=" + loginId + "&roomId=" + getRoomId() + "&type=onSpecifySing&songTime=" + duration
                        + "&songId=" + songId + "&songType=" + song.getSongType();
                UploadLogger.getInstance().log(params);
            }
        }
        String userId = loginId;
        if ((userId != null && userId.equals(song.getUserId())
                || song.getSingMode() == 1 && song.getChorusIds() != null && song.getChorusIds().contains(loginId)
                || song.getSingMode() == 0 && song.getGuestIds() != null && song.getGuestIds().contains(loginId)) && !exiting) {
            if (!isPrivileged(loginId) && song.singType != SongInfo.QueueSingType.QueueSingType_Present.getValue()
                    && (!song.isChorus() || song.isChorus() && song.chorusFlag == 1)) {
                double duration = getSongDuration(song);
                if (getRoomInfo() != null && duration > getRoomInfo().maxSongDuration || duration <= 0.0) {
                    showPromptDialog(ActivityStack.getInstance().getTopActivity(),
                            AppUtils.getStringRes(com.app.hero.ui.R.string.add_song_exceed_len));
                    getInstance().cancelSing();
                    return;
                }
            }
            if (getRoomInfo() != null && getRoomInfo().hasFigure()) {
                singPrepareDialog = new SingPrepareDialog(ActivityStack.getInstance().getTopActivity(), getRoomInfo().getFigureUrl(),
                        getRoomInfo().getFigureId(), getRoomInfo().getFigureConfig(), getRoomInfo().isFigureFemale());
            } else {
                singPrepareDialog = new SingPrepareDialog(ActivityStack.getInstance().getTopActivity());
            }
            singPrepareDialog.show();
        } else {
            Logger.e("isExit :" + exiting + " loginId:" + loginId);
        }
    }

    private byte[] songToBytes(SongInfo song) {
        byte[] bytes = null;
        if (song == null) {
            return null;
        }
        if (getRoomInfo() != null) {
            song.figureId = getRoomInfo().getFigureId();
            song.figureUrl = getRoomInfo().getFigureUrl();
            song.figureConfig = getRoomInfo().getFigureConfig();
            song.figureFemale = getRoomInfo().isFigureFemale();
        }
        String json = SongInfo.toJson(song);
        if (json != null) {
            try {
                bytes = json.getBytes("UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bytes;
    }

    private void showGiftEffect(GiftMessage message) {
        LiveRoomView view = roomView;
        if (view != null) {
            view.showGiftEffect(message, isSpecialGift(AppUtils.parseInt(message.getAmount()), message.getGiftName()));
        }
    }

    private void requestSing(Activity activity, SongInfo song) {
        if (song == null) {
            showPromptDialog(activity, "\u5e76\u672a\u83b7\u53d6\u5230\u6b4c\u66f2\u4fe1\u606f");
            return;
        }
        if (song.duration == 0.0) {
            song.duration = getSongDuration(song);
        }
        if (song.getSongType() != 8 && song.singType != SongInfo.QueueSingType.QueueSingType_Present.getValue()) {
            DownloadManager.getInstance().download(song.getMusicInfo());
        }
        if (song.getSongType() != 8 && song.singType != SongInfo.QueueSingType.QueueSingType_Present.getValue()) {
            SongListManager.getInstance().addRecentSong(song.getSongId());
        }
        if (!isPrivileged(loginId) && song.singType != SongInfo.QueueSingType.QueueSingType_Present.getValue()
                && (!song.isChorus() || song.isChorus() && song.chorusFlag == 1)
                && (getRoomInfo() != null && song.duration > getRoomInfo().maxSongDuration || song.duration <= 0.0)) {
            showPromptDialog(activity, AppUtils.getStringRes(com.app.hero.ui.R.string.add_song_exceed_len));
            return;
        }
        Logger.e("\u975e\u6e38\u620f\u6a21\u5f0f\u6392\u9ea6");
        SongTaskListener listener = this.songTaskListener;
        if (listener != null) {
            listener.onSongQueued(song.getSongId(), song.getSongType());
        }
        addSongToQueue(song);
        Intent intent = new Intent(activity, LiveActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    private void showSystemNotice(GiftMessage message) {
        LiveRoomView view = roomView;
        if (view != null) {
            view.showMessage(message);
        }
    }

    private void onSongStarted(UserInfo singer, String singerName, GiftMessage message, SongInfo song, boolean showFigure) {
        FriendInfo playing = this.playingSong;
        if (roomView != null) {
            if (playing != null) {
                if (singer != null) {
                    playing.setRankInfo(singer.getRankInfo());
                    playing.rankLevel = singer.rankLevel;
                }
                updateChorusMembers(playing.getMemberIds());
                if (playing.getChorusUserIds() != null && playing.getChorusUserIds().size() > 0) {
                    String chorusNames = joinUserNames(playing.getChorusUserIds());
                    String names = chorusNames.length() > 0 ? singerName + "," + chorusNames : singerName;
                    message.setContent(AppUtils.getStringRes(com.app.hero.ui.R.string.system_msg) + names
                            + AppUtils.getStringRes(com.app.hero.ui.R.string.start_song)
                            + "\u300a" + song.getSongName() + "\u300b");
                }
                if (loginId != null && !playing.getUserId().equals(loginId) && song.isChorus()) {
                    if (getRoomInfo() != null && getRoomInfo().soloOnly) {
                        setChorusEnabled(false);
                    } else if (song.chorusFlag == 1) {
                        setChorusEnabled(false);
                    } else {
                        setChorusEnabled(true);
                    }
                } else {
                    setChorusEnabled(false);
                }
            } else {
                setChorusEnabled(false);
            }
            if (showFigure && StringUtils.nonEmpty(song.figureUrl)) {
                FigurePreviewDialog dialog = this.figurePreviewDialog;
                if (dialog != null) {
                    dialog.release();
                    this.figurePreviewDialog = null;
                }
                int mode = song.figureFemale ? 2 : 1;
                Activity main = this.mainActivity;
                Activity activity = main == null ? ActivityStack.getInstance().getTopActivity() : main;
                this.figurePreviewDialog = new FigurePreviewDialog(activity, song.figureId, song.figureUrl, song.figureId,
                        song.figureConfig, mode, true);
                this.figurePreviewDialog.setSongInfo(true, song.getSongName(), song.getNickName());
                this.figurePreviewDialog.show();
            }
            roomView.onSongStart(playing, message);
            refreshSongQueue();
        }
        scheduleVoteCheck(song.getUserId());
        refreshQueueView();
    }

    private void removeCachedUser(String userId) {
        if (userId != null && userId.length() > 0) {
            userCache.remove(userId);
        }
    }

    /**
     * When the local user sings, checks the room's vote rule after the configured delay
     * and skips the song if it is not met.
     */
    private void scheduleVoteCheck(String singerId) {
        voteCount = 0;
        if (getRoomInfo() != null && getRoomInfo().voteCheckEnabled && singerId != null
                && singerId.equals(UserSession.getInstance().getUserId())
                && (getRoomInfo().voteMode == 1 || getRoomInfo().voteMode == 2)) {
            int delay = getRoomInfo().voteDelaySeconds * 1000;
            FriendInfo playing = this.playingSong;
            if (playing == null) {
                return;
            }
            long songId = playing.getId();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    RoomInfo roomInfo = LiveManager.this.getRoomInfo();
                    if (roomInfo != null && songId == LiveManager.this.playingSong.getId()) {
                        int threshold = roomInfo.voteThreshold;
                        int mode = roomInfo.voteMode;
                        if (mode != 1) {
                            if (mode == 2 && LiveManager.this.voteCount < threshold) {
                                LiveManager.this.skipSong();
                            }
                        } else if ((float) LiveManager.this.voteCount / LiveManager.this.queueUsers.size() < threshold / 100.0F) {
                            LiveManager.this.skipSong();
                        }
                    }
                }
            }, delay);
        }
    }

    private void showRoomNotice(GiftMessage message) {
        LiveRoomView view = roomView;
        if (view != null) {
            view.showMessage(message);
        }
    }

    private void onSongStopped(QueueSong queueSong, GiftMessage message, SongInfo song) {
        LiveRoomView view = roomView;
        if (view != null) {
            view.onSongStop(toSongInfo(queueSong), message);
            String userId = loginId;
            if (userId != null && userId.equals(song.getUserId()) && getRoomInfo() != null) {
                VocalStats stats = getRoomInfo().vocalStats;
                int noVocalCount;
                int vocalCount;
                if (stats != null) {
                    noVocalCount = stats.getNoVocalCount();
                    vocalCount = stats.getVocalCount();
                } else {
                    vocalCount = 0;
                    noVocalCount = 0;
                }
                int songType = song.getSongType();
                String songId = songType == 3 ? "-1" : song.getSongId();
                double duration = getInstance().getSongDuration(song);
                String params = "userId=" + loginId + "&roomId=" + getRoomId() + "&type=onStopSing&singTime=" + singTime
                        + "&songTime=" + duration + "&iid=" + song.getIid() + "&songId=" + songId + "&songType=" + songType
                        + "&score=80&vocalCount=" + vocalCount + "&noVocalCount=" + noVocalCount
                        + "&has_ear=" + (EarMonitor.getInstance().enabled ? 1 : 0) + "&erBack=" + (isEarBackOn() ? 1 : 0);
                VocalAnalyzer.Result result = (VocalAnalyzer.Result) getAnalysisResult().get();
                if (result != null) {
                    params = params + "&ss=" + result.getSs() + "&gc=" + result.getGc() + "&nc=" + result.getNc()
                            + "&sc=" + result.getSc() + "&sv=" + String.format("%.2f", Double.valueOf(result.getSv()));
                    getAnalysisResult().set(null);
                }
                UploadLogger.getInstance().log(params);
            }
        }
    }

    private void onPitchChanged(float pitch) {
        if (AppUtils.debug && getRoomInfo() != null && getRoomInfo().soloOnly) {
            SongInfo song = getCurrentSongInfo();
            if (song != null) {
                song.isChorus();
            }
        }
    }

    private void onDeleteSongResult(Message result, long songId) {
        if (result.what == 0) {
            okeLive.delSong(songId);
        } else {
            ConfirmDialog.showToast(result.obj.toString());
        }
        ProgressHelper.dismiss();
    }

    private void showNotice(GiftMessage message) {
        LiveRoomView view = roomView;
        if (view != null) {
            view.showNotice(message, null);
        }
    }

    private void deleteSong(long songId, long userId) {
        Message result = new RoomApi().deleteSong(getRoomId(), songId, userId, 0);
        HeroApplication.runOnUiThread(() -> onDeleteSongResult(result, songId));
    }

    private void uploadMuteStatus(QueueUser user) {
        MuteStateManager manager = this.lyricController;
        if (manager != null) {
            manager.uploadMuteStatus(user);
        }
    }

    private void refreshQueueUser(QueueUser user) {
        LiveRoomView view = roomView;
        if (view != null) {
            view.onQueueUserChanged(null, user);
        }
    }

    private void onDeleteUserResult(Message result, String userId) {
        if (result.what == 0) {
            okeLive.deleteUser(Long.parseLong(userId));
        } else {
            ConfirmDialog.showToast(result.obj.toString());
        }
        ProgressHelper.dismiss();
    }

    private void refreshSeatUsers() {
        LiveRoomView view = roomView;
        if (view != null) {
            view.updateSeatUsers(getSeatUserIds());
        }
    }

    /**
     * Stores, per user, the time the current room was last visited.
     */
    private void saveVisitRecord(String userId) {
        if (userId == null) {
            return;
        }
        String roomId = null;
        String saved = Prefs.getString("KURO_OK_BE_INFO", null);
        if (saved == null) {
            saved = "";
        }
        if (getRoomInfo() != null) {
            roomId = getRoomInfo().roomId;
        }
        if (roomId != null) {
            try {
                JSONObject object;
                if (!"".equals(saved)) {
                    object = new JSONObject(saved);
                    if (!object.isNull(userId)) {
                        JSONArray jsonArray = object.getJSONArray(userId);
                        if (jsonArray != null && jsonArray.length() > 0) {
                            boolean found = false;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                if (jsonObject != null && !jsonObject.isNull(roomId)) {
                                    jsonObject.put(roomId, System.currentTimeMillis());
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                JSONObject entry = new JSONObject();
                                entry.put(roomId, System.currentTimeMillis());
                                jsonArray.put(entry);
                                object.put(userId, jsonArray);
                            }
                        }
                    } else {
                        JSONArray array = new JSONArray();
                        JSONObject entry = new JSONObject();
                        entry.put(roomId, System.currentTimeMillis());
                        array.put(entry);
                        object.put(userId, array);
                    }
                } else {
                    JSONArray array = new JSONArray();
                    JSONObject entry = new JSONObject();
                    entry.put(roomId, System.currentTimeMillis());
                    array.put(entry);
                    object = new JSONObject();
                    object.put(userId, array);
                }
                String json = object.toString();
                if (json != null) {
                    Prefs.putString("KURO_OK_BE_INFO", json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void deleteUser(String userId) {
        Message result = new RoomApi().deleteUser(getRoomId(), Long.parseLong(userId));
        HeroApplication.runOnUiThread(() -> onDeleteUserResult(result, userId));
    }

    private static void finishLiveMain(LiveMainActivity mainActivity) {
        mainActivity.dismissProgress();
        mainActivity.finish();
    }

    private UserInfo parseQueueUser(QueueUser queueUser) {
        UserInfo userInfo = null;
        if (queueUser != null) {
            byte[] userData = queueUser.userData;
            if (userData != null) {
                try {
                    userInfo = UserInfo.fromJson(new String(userData, "UTF-8"));
                    if (userInfo != null) {
                        userInfo.setUserId("" + queueUser.userId);
                        userInfo.setLevelIcon(getSongQueue().getLevelIconKey(userInfo.getLevel()));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return userInfo;
    }

    private static Message addSenderToBlackList(GiftMessage message, LiveManager manager) {
        Message result = Message.obtain();
        try {
            BlackListManager.Companion.getInstance().add(message.getSenderId());
            result.arg1 = 1;
        } catch (Exception e) {
            e.printStackTrace();
            result.arg1 = 0;
        }
        return result;
    }
}
