// Stands in for the OkeLive room engine SDK (native library, not served): the room engine, in memory.
package com.welrafen.okelive;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stands in for the native room connection engine (OkeLive SDK), whose library is not available.
 * It keeps the room that this device entered in memory: its members, the song queue with chorus
 * and linked-mic places, the audio settings and the singing clock, and reports every change to
 * the {@link OkeLiveListener} on its own engine thread, as the engine does. No audio is streamed
 * and nothing reaches a server. A song that comes first in the queue is first called (onSpecifySing):
 * one ordered with addSong starts at once, one ordered with addSong2 when its singer starts it
 * (startSing) or gives it up, and is dropped (onSpecifySingTiemout) when its singer does neither
 * within {@link #SPECIFY_TIMEOUT_SECONDS}.
 */
public class OkeLive {
    private static final String TAG_NO_URL = "no room url";
    static final int SPECIFY_TIMEOUT_SECONDS = 20;

    private final Context context;
    private final ScheduledExecutorService engine = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "OkeLive");
        t.setDaemon(true);
        return t;
    });

    private volatile OkeLiveListener listener;
    private volatile OkePlayerListener okePlayerListener;
    private boolean emulate = true;
    private String url;
    private long roomId;
    private QueueUser self;
    private boolean entered;
    private final List<QueueUser> users = new ArrayList<>();
    private final List<QueueSong> songs = new ArrayList<>();
    private long nextIid = 1;

    private int key;
    private float reverbGain;
    private float recordVolume = 1f;
    private float listenerVolume = 1f;
    private float sysVolume = 1f;
    private float acommpanyVolume = 1f;
    private float amationVolume = 1f;
    private float leadSongVolume = 1f;
    private float volumeScale = 1f;
    private boolean highDefinition;
    private boolean bufOut16k;
    private boolean looping;
    private boolean useLeadSong;
    private boolean leadSongPublic;
    private String leadSongFilePath;
    private int leadSongChannel;
    private boolean phoneMonitorOn;
    private boolean mute;
    private boolean needGiveScoreEngine;
    private ExternalPlayerState externalPlayerState = ExternalPlayerState.None;

    private QueueSong singing;
    /** The song called to sing whose singer has not started it yet. */
    private QueueSong specified;
    /** Songs ordered with addSong2: their singer starts them. */
    private final Set<Long> singerStarts = new HashSet<>();
    private long singStartMillis;
    private float externalTime = -1f;
    private boolean externalSourceOn;
    private int heartbeatMillis;
    private int startBufferMillis;
    private float externalSourceDuration;
    private String bgMusicPath;
    private boolean bgMusicOn;
    private long bgMusicStartMillis;

    public OkeLive() {
        this(null);
    }

    public OkeLive(Context context) {
        this.context = context;
    }

    public static OkeLive createOkeLive(OkeLiveListener listener, Context context) {
        OkeLive live = new OkeLive(context);
        live.listener = listener;
        return live;
    }

    public void setListener(OkeLiveListener listener) {
        this.listener = listener;
    }

    public void setOkePlayerListener(OkePlayerListener listener) {
        this.okePlayerListener = listener;
    }

    public boolean getEmulate() {
        return emulate;
    }

    public void setEmulate(boolean emulate) {
        this.emulate = emulate;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    private interface Callback {
        void call(OkeLiveListener l);
    }

    private void post(Callback callback) {
        if (engine.isShutdown()) return;
        engine.execute(() -> {
            OkeLiveListener l = listener;
            if (l != null) callback.call(l);
        });
    }

    private QueueUser[] userArray() {
        return users.toArray(new QueueUser[0]);
    }

    /** The queue as listeners read it: an empty queue is null (LiveManager.updateQueue empties its list only for null). */
    private QueueSong[] songArray() {
        return songs.isEmpty() ? null : songs.toArray(new QueueSong[0]);
    }

    private QueueUser findUser(long userId) {
        for (QueueUser u : users) if (u.userId == userId) return u;
        return null;
    }

    private QueueSong findSong(long iid) {
        for (QueueSong s : songs) if (s.iid == iid) return s;
        return null;
    }

    private static long[] add(long[] ids, long id) {
        for (long x : ids) if (x == id) return ids;
        long[] out = Arrays.copyOf(ids, ids.length + 1);
        out[ids.length] = id;
        return out;
    }

    private static long[] remove(long[] ids, long id) {
        long[] out = new long[ids.length];
        int n = 0;
        for (long x : ids) if (x != id) out[n++] = x;
        return Arrays.copyOf(out, n);
    }

    private static boolean contains(long[] ids, long id) {
        for (long x : ids) if (x == id) return true;
        return false;
    }

    /**
     * Enters room roomId at the url set before, as userId with userData as its user info. Returns
     * 0 when the entry is under way, 1 when no url is set (onFailed reports it too).
     */
    public int enter(int roomId, long userId, byte[] userData, long flag) {
        return enter((long) roomId, userId, userData, flag);
    }

    public synchronized int enter(long roomId, long userId, byte[] userData, long flag) {
        if (url == null || url.trim().isEmpty()) {
            post(l -> l.onFailed(1, TAG_NO_URL));
            return 1;
        }
        if (roomId != this.roomId) {
            // Another room: none of the room held before comes along.
            users.clear();
            songs.clear();
            singerStarts.clear();
            singing = null;
            specified = null;
        }
        this.roomId = roomId;
        QueueUser old = findUser(userId);
        if (old != null) users.remove(old);
        self = new QueueUser(userId, userData, true);
        users.add(self);
        entered = true;
        final QueueUser me = self;
        final QueueUser[] all = userArray();
        final QueueSong[] queue = songArray();
        post(l -> {
            l.onEnterSuccess();
            l.onUserEnter(me);
            l.onUserListChanged(all);
            l.onSongListChanged(queue);
        });
        return 0;
    }

    /** Leaves the room. The listener hears of other members leaving, not of this exit it asked for. */
    public synchronized void exit() {
        if (!entered) return;
        entered = false;
        final QueueUser me = self;
        users.remove(me);
        songs.removeIf(s -> me != null && s.userId == me.userId);
        singing = null;
        specified = null;
    }

    public synchronized void release() {
        entered = false;
        users.clear();
        songs.clear();
        singing = null;
        specified = null;
        listener = null;
        okePlayerListener = null;
        engine.shutdown();
    }

    public synchronized void deleteUser(long userId) {
        final QueueUser user = findUser(userId);
        if (user == null) return;
        users.remove(user);
        songs.removeIf(s -> s.userId == userId);
        final QueueUser by = self;
        final QueueUser[] all = userArray();
        final QueueSong[] queue = songArray();
        post(l -> {
            l.onDeleteUser(user, by);
            l.onUserListChanged(all);
            l.onSongListChanged(queue);
        });
    }

    /** Adds a song that this user ordered; songData is what the room shows of it. */
    public synchronized void addSong(byte[] songData, byte superMode, byte singType) {
        if (!entered) return;
        final QueueSong song = new QueueSong();
        song.iid = nextIid++;
        song.userId = self.userId;
        song.songData = songData;
        song.singType = singType;
        final boolean isSuper = superMode != 0;
        final int index;
        if (isSuper && !songs.isEmpty()) {
            index = 1;
        } else {
            index = songs.size();
        }
        songs.add(index, song);
        final QueueUser by = self;
        final QueueSong[] queue = songArray();
        final boolean first = songs.size() == 1;
        post(l -> {
            l.onSongAdd(song, by);
            l.onSongAdd(song, index, isSuper);
            l.onSongListChanged(queue);
        });
        if (first) callSinger(song);
    }

    /**
     * Adds a song that this user ordered with its chorus and linked-mic places; a song with chorus
     * places is sung as a chorus. sessionType names the room session it was ordered in.
     */
    public synchronized void addSong2(byte[] songData, int sessionType, byte chorusCount, byte lmCount) {
        if (!entered) return;
        final QueueSong song = new QueueSong();
        song.iid = nextIid++;
        song.userId = self.userId;
        song.songData = songData;
        song.singType = chorusCount > 0 ? (byte) 1 : (byte) 0;
        song.maxChorusCount = chorusCount;
        song.maxLmCount = lmCount;
        song.lmSwitch = lmCount > 0;
        final int index = songs.size();
        songs.add(song);
        singerStarts.add(song.iid);
        final QueueUser by = self;
        final QueueSong[] queue = songArray();
        final boolean first = songs.size() == 1;
        post(l -> {
            l.onSongAdd(song, by);
            l.onSongAdd(song, index, false);
            l.onSongListChanged(queue);
        });
        if (first) callSinger(song);
    }

    /** Milliseconds between the connection's heartbeats. */
    public synchronized void setHeartbeatTime(int millis) {
        heartbeatMillis = millis;
    }

    /** Milliseconds of audio buffered before a song starts. */
    public synchronized void setKStartBufTime(int millis) {
        startBufferMillis = millis;
    }

    /** Starts the first song of the queue. */
    public synchronized void startSing() {
        if (!songs.isEmpty()) startSing(songs.get(0));
    }

    /** Starts the first song of the queue as the room's main (QC) song. */
    public synchronized void startMainQCSing() {
        startSing();
    }

    /** Starts the first song with the host on the mic. */
    public void startHostSing() {
        hostModeStartSing();
    }

    /** Audio pushed from outside the engine (sample rate, channels, length and fades in seconds). */
    public synchronized void startExternalSource(int sampleRate, int channelCount, float duration,
                                                 float fadeInDur, float fadeOutDur) {
        externalSourceOn = true;
        externalSourceDuration = duration;
    }

    public synchronized void stopExternalSource(float fadeOutDur) {
        externalSourceOn = false;
    }

    public synchronized boolean isExternalSourceOn() {
        return externalSourceOn;
    }

    /**
     * Calls the singer of song, now first in the queue: the room hears onSpecifySing. A song ordered
     * with addSong starts at once; one ordered with addSong2 waits for its singer.
     */
    private void callSinger(QueueSong song) {
        specified = song;
        post(l -> l.onSpecifySing(song));
        if (!singerStarts.contains(song.iid)) {
            startSing(song);
            return;
        }
        if (!engine.isShutdown()) {
            engine.schedule(() -> specifyTimedOut(song), SPECIFY_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        }
    }

    private synchronized void specifyTimedOut(QueueSong song) {
        if (specified != song || !songs.remove(song)) return;
        specified = null;
        final QueueSong[] queue = songArray();
        post(l -> {
            l.onSpecifySingTiemout(song);
            l.onSongListChanged(queue);
        });
        if (!songs.isEmpty()) callSinger(songs.get(0));
    }

    private void startSing(QueueSong song) {
        specified = null;
        singing = song;
        singStartMillis = System.currentTimeMillis();
        externalTime = -1f;
        post(l -> l.onStartSing(song));
    }

    public synchronized void delSong(long iid) {
        final QueueSong song = findSong(iid);
        if (song == null) return;
        int index = songs.indexOf(song);
        songs.remove(song);
        final QueueUser by = self;
        final QueueSong[] queue = songArray();
        post(l -> {
            l.onDeleteSong(song, by);
            l.onSongListChanged(queue);
        });
        if (index == 0) {
            post(l -> l.onStopSing(song));
            singing = null;
            specified = null;
            if (!songs.isEmpty()) callSinger(songs.get(0));
        }
    }

    /** Moves song iid to queue position to (the song being sung stays first). */
    public synchronized void moveSong(long iid, long to) {
        final QueueSong song = findSong(iid);
        if (song == null) return;
        int from = songs.indexOf(song);
        songs.remove(song);
        int target = (int) Math.max(singing != null || specified != null ? 1 : 0, Math.min(to, songs.size()));
        songs.add(target, song);
        final QueueUser by = self;
        final QueueSong[] queue = songArray();
        post(l -> {
            l.onMoveSong(song, by);
            l.onMoveSong(from, target, songs.size());
            l.onSongListChanged(queue);
        });
    }

    /** Ends the current song and starts the next one in the queue. */
    public synchronized void nextSong() {
        if (songs.isEmpty()) return;
        final QueueSong done = songs.remove(0);
        singing = null;
        final QueueSong next = songs.isEmpty() ? null : songs.get(0);
        final QueueUser by = self;
        final QueueSong[] queue = songArray();
        post(l -> {
            l.onNextSong(done, by);
            l.onSongListChanged(queue);
        });
        specified = null;
        if (next != null) callSinger(next);
    }

    /** Gives song iid a priority vote of count by the user on mic micId, moving it forward. */
    public synchronized void prioritySong(long iid, long micId, boolean add, int count) {
        final QueueSong song = findSong(iid);
        if (song == null) return;
        song.prioirtyCount = Math.max(0, song.prioirtyCount + (add ? count : -count));
        song.prioirtyUsers = add ? add(song.prioirtyUsers, micId) : remove(song.prioirtyUsers, micId);
        int index = songs.indexOf(song);
        int first = singing != null || specified != null ? 1 : 0;
        int target = index;
        while (target > first && songs.get(target - 1).prioirtyCount < song.prioirtyCount) target--;
        if (target != index) {
            songs.remove(index);
            songs.add(target, song);
        }
        final QueueUser user = findUser(micId);
        final int total = song.prioirtyCount;
        final int newIndex = target;
        final QueueSong[] queue = songArray();
        post(l -> {
            l.onPrioritySong(song, user, total);
            l.onPrioritySong(song.iid, micId, newIndex, (short) total);
            l.onPriorityCountChanged(song);
            if (newIndex != index) l.onSongListChanged(queue);
        });
    }

    public synchronized void requestSongCount() {
        final short count = (short) songs.size();
        post(l -> l.onGetSongCount(count));
    }

    public synchronized void acceptChorus(long iid, long userId) {
        final QueueSong song = findSong(iid);
        final QueueUser user = findUser(userId);
        if (song == null || user == null) return;
        if (song.maxChorusCount > 0 && song.chorusUsers.length >= song.maxChorusCount) return;
        song.reqChorusUsers = remove(song.reqChorusUsers, userId);
        song.chorusUsers = add(song.chorusUsers, userId);
        final QueueUser by = self;
        post(l -> l.onAcceptChorus(song, user, by));
    }

    /** Asks, as this device's user, for a linked mic on song iid. */
    public synchronized void reqLm(long iid) {
        if (self != null) reqLmOf(iid, self.userId);
    }

    /** Another device's reqLm as this room hears it: userId asks for a linked mic on song iid. */
    public synchronized void reqLmOf(long iid, long userId) {
        final QueueSong song = findSong(iid);
        final QueueUser user = findUser(userId);
        if (song == null || user == null || !song.lmSwitch) return;
        song.reqLmUsers = add(song.reqLmUsers, userId);
        post(l -> l.onReqLm(song, user));
    }

    public synchronized void acceptLm(long iid, long userId) {
        final QueueSong song = findSong(iid);
        final QueueUser user = findUser(userId);
        if (song == null || user == null) return;
        if (song.maxLmCount > 0 && song.lmUsers.length >= song.maxLmCount) return;
        song.reqLmUsers = remove(song.reqLmUsers, userId);
        song.lmUsers = add(song.lmUsers, userId);
        final QueueUser by = self;
        post(l -> l.onAcceptLm(song, user, by));
    }

    public synchronized void exitLm(long iid, long userId, boolean byHost) {
        final QueueSong song = findSong(iid);
        if (song == null) return;
        boolean was = contains(song.lmUsers, userId) || contains(song.reqLmUsers, userId);
        song.reqLmUsers = remove(song.reqLmUsers, userId);
        song.lmUsers = remove(song.lmUsers, userId);
        if (!was) return;
        final QueueUser user = findUser(userId);
        final QueueUser by = byHost ? findUser(song.userId) : user;
        post(l -> {
            l.onExitLm(song, user, by);
            if (song.lmUsers.length == 0) l.onLmAllOffline(song, by);
        });
    }

    /** Opens or closes linked mics on the song that userId sings; operatorId switches it. */
    public synchronized void setLmSwitch(long userId, long operatorId, boolean on) {
        QueueSong target = null;
        for (QueueSong s : songs) {
            if (s.userId == userId) {
                target = s;
                break;
            }
        }
        if (target == null) return;
        target.lmSwitch = on;
        if (!on) {
            target.lmUsers = new long[0];
            target.reqLmUsers = new long[0];
        }
        final QueueSong song = target;
        final QueueUser by = findUser(operatorId);
        post(l -> l.onLmSwitch(song, by));
    }

    public synchronized void lmAllMicMute(boolean isMute, long userId) {
        final QueueUser user = findUser(userId);
        final QueueUser by = self;
        final boolean all = userId <= 0;
        post(l -> l.onLmAllMicMute(user, by, all, isMute));
    }

    /** Sends data to the users in toUserIds, or to the whole room when it is null. */
    public synchronized void sendMsg(byte[] data, long[] toUserIds) {
        if (!entered || data == null) return;
        final QueueUser from = self;
        if (toUserIds == null || contains(toUserIds, self.userId)) {
            final byte[] copy = data.clone();
            post(l -> l.onRecvMsg(copy, from));
        }
    }

    /** Shares the lyric data of the song being sung with the room. */
    public synchronized void shareLyric(byte[] data) {
        if (!entered || data == null) return;
        final byte[] copy = data.clone();
        post(l -> l.onRecvLyric(copy));
    }

    public synchronized void hostModeStartSing() {
        if (songs.isEmpty()) return;
        final QueueSong song = songs.get(0);
        specified = null;
        singing = song;
        singStartMillis = System.currentTimeMillis();
        post(l -> l.onHostModeStartSing(song));
    }

    /** Gives up the song being sung, or the one called to sing that its singer has not started. */
    public synchronized void giveupSing() {
        final QueueSong song = singing != null ? singing : specified;
        if (song == null) return;
        songs.remove(song);
        singing = null;
        specified = null;
        final QueueSong[] queue = songArray();
        post(l -> {
            l.onGiveupSing(song);
            l.onSongListChanged(queue);
        });
        if (!songs.isEmpty()) callSinger(songs.get(0));
    }

    /** Ends the song being sung: it leaves the queue, and the next song's singer is called. */
    public synchronized void stopSing() {
        final QueueSong song = singing;
        if (song == null) return;
        songs.remove(song);
        singing = null;
        final QueueSong[] queue = songArray();
        post(l -> {
            l.onStopSing(song);
            l.onSongListChanged(queue);
        });
        if (!songs.isEmpty()) callSinger(songs.get(0));
    }

    /** Seconds into the song being sung: the external player's time when one drives it. */
    public synchronized float getPosition() {
        if (singing == null) return 0f;
        if (externalTime >= 0f) return externalTime;
        return (System.currentTimeMillis() - singStartMillis) / 1000f;
    }

    public synchronized float getStartSingTime() {
        return singing == null ? 0f : singStartMillis / 1000f;
    }

    /** Length in seconds of the song being sung, as the listener reports it. */
    public float getDuration() {
        final QueueSong song;
        final OkeLiveListener l;
        synchronized (this) {
            song = singing;
            l = listener;
        }
        if (song == null || l == null) return 0f;
        return l.onHostMicGetSongDuration(song);
    }

    /** Time of the external (YouTube) player, which then drives the singing clock. */
    public synchronized void strmPlayerYoutubeTime(float seconds) {
        externalTime = seconds;
        final OkePlayerListener pl = okePlayerListener;
        if (pl != null) engine.execute(() -> pl.onStreamPlayerPlayTimeChange(seconds));
    }

    public synchronized void setExternalPlayerState(ExternalPlayerState state) {
        this.externalPlayerState = state;
        final OkePlayerListener pl = okePlayerListener;
        if (pl == null) return;
        final OkePlayerState playerState;
        switch (state) {
            case Playing:
                playerState = OkePlayerState.Play;
                break;
            case Buffering:
                playerState = OkePlayerState.Buffering;
                break;
            default:
                playerState = OkePlayerState.Close;
                break;
        }
        final float time = getPosition();
        engine.execute(() -> {
            pl.onOkePlayerStateChange(playerState);
            pl.onStreamPlayerStateChange(playerState, time);
        });
    }

    /** The engine's own player plays the song being sung: its listener hears Play. */
    synchronized void playOwnSource() {
        final OkePlayerListener pl = okePlayerListener;
        if (pl == null) return;
        final float time = getPosition();
        engine.execute(() -> {
            pl.onOkePlayerStateChange(OkePlayerState.Play);
            pl.onStreamPlayerStateChange(OkePlayerState.Play, time);
        });
    }

    public synchronized void updateDataNeedGiveScoreEngineState(boolean state) {
        this.needGiveScoreEngine = state;
    }

    public synchronized void playBgMusic(String path, float startSeconds) {
        bgMusicPath = path;
        bgMusicOn = true;
        bgMusicStartMillis = System.currentTimeMillis() - (long) (startSeconds * 1000);
    }

    public synchronized void switchBgMusiceOn(boolean on) {
        if (on && !bgMusicOn) {
            bgMusicStartMillis = System.currentTimeMillis() - (long) (getCurrPlayBgPosition() * 1000);
        }
        bgMusicOn = on;
        if (!on && bgMusicPath != null) {
            final String path = bgMusicPath;
            post(l -> l.onBgMusicChangedEnd(path));
        }
    }

    public synchronized float getCurrPlayBgPosition() {
        if (bgMusicPath == null) return 0f;
        return (System.currentTimeMillis() - bgMusicStartMillis) / 1000f;
    }

    /** Length of the background music, or 0 while none plays. */
    public synchronized float getCurrPlayBgDuration() {
        if (bgMusicPath == null) return 0f;
        android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();
        try {
            retriever.setDataSource(bgMusicPath);
            String ms = retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION);
            return ms == null ? 0f : Long.parseLong(ms) / 1000f;
        } catch (RuntimeException e) {
            return 0f;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** Plays ambient effect index: reports its end once its tone is known. */
    public void playAmation(int index) {
        post(l -> {
            l.onPlayAmbientToneCallBack(index);
            l.onPlayAmbientEnd(index);
        });
    }

    public synchronized int getKey() {
        return key;
    }

    public synchronized void setKey(int key) {
        if (this.key == key) return;
        this.key = key;
        final byte k = (byte) key;
        post(l -> l.onKeyChanged(k));
    }

    public synchronized float getReverbGain() {
        return reverbGain;
    }

    public synchronized void setReverbGain(float reverbGain) {
        this.reverbGain = reverbGain;
    }

    public synchronized float getRecordVolume() {
        return recordVolume;
    }

    public synchronized void setRecordVolume(float recordVolume) {
        this.recordVolume = recordVolume;
    }

    public synchronized float getListenerVolume() {
        return listenerVolume;
    }

    public synchronized void setListenerVolume(float listenerVolume) {
        this.listenerVolume = listenerVolume;
    }

    public synchronized void setSysVolume(float sysVolume) {
        this.sysVolume = sysVolume;
    }

    public synchronized float getAcommpanyVolume() {
        return acommpanyVolume;
    }

    public synchronized void setAcommpanyVolume(float acommpanyVolume) {
        this.acommpanyVolume = acommpanyVolume;
    }

    public synchronized float getAmationVolume() {
        return amationVolume;
    }

    public synchronized void setAmationVolume(float amationVolume) {
        this.amationVolume = amationVolume;
    }

    public synchronized float getLeadSongVolume() {
        return leadSongVolume;
    }

    public synchronized void setLeadSongVolume(float leadSongVolume) {
        this.leadSongVolume = leadSongVolume;
    }

    public synchronized float getVolumeScale() {
        return volumeScale;
    }

    public synchronized void setVolumeScale(float volumeScale) {
        this.volumeScale = volumeScale;
    }

    public synchronized boolean getHighDefinition() {
        return highDefinition;
    }

    public synchronized void setHighDefinition(boolean highDefinition) {
        this.highDefinition = highDefinition;
    }

    public synchronized boolean is16kBufOut() {
        return bufOut16k;
    }

    public synchronized void set16kBufOut(boolean on) {
        this.bufOut16k = on;
    }

    public synchronized boolean isLooping() {
        return looping;
    }

    public synchronized void setLooping(boolean looping) {
        this.looping = looping;
    }

    public synchronized boolean getUseLeadSong() {
        return useLeadSong;
    }

    public synchronized void setUseLeadSong(boolean useLeadSong) {
        this.useLeadSong = useLeadSong && leadSongFilePath != null;
    }

    public synchronized void setLeadSongFilePath(String path, int channel) {
        this.leadSongFilePath = path;
        this.leadSongChannel = channel;
    }

    public synchronized boolean getLeadSongPublic() {
        return leadSongPublic;
    }

    public synchronized void setLeadSongPublic(boolean leadSongPublic) {
        this.leadSongPublic = leadSongPublic;
    }

    public synchronized boolean getPhoneMonitorOn() {
        return phoneMonitorOn;
    }

    public synchronized void setPhoneMonitorOn(boolean phoneMonitorOn) {
        this.phoneMonitorOn = phoneMonitorOn;
    }

    public synchronized void setIsMute(boolean mute) {
        this.mute = mute;
    }
}
