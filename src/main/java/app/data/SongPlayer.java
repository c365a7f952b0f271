/*
 * Plays a karaoke song, keeps its lyric view in step with playback and, in scoring modes, records
 * pitch scores. The constructor sets up the view, creates players for the play mode and starts a
 * worker thread. Callers then set the callback, audio path, lyrics and score keys before calling
 * startPlayback, which opens the player and starts a polling loop. Each worker tick reads the
 * player position, fires sing-start and song-end callbacks, and posts message 0 to a main-thread
 * handler that sends progress to the callback and the lyric views. Pitch buffers from the player
 * fill the score lists, which stopPlayback writes to the score keys.
 */
package app.data;

import app.chorus.download.AnalyticsInit;
import app.chorus.download.TextLoader;
import app.exception.SongException;
import app.galnotec.GalnoTecManager;
import app.score.DecibelPoint;
import app.score.ScoreEntry;
import app.score.TimeEntry;
import app.util.AppUtils;
import app.util.DataCache;
import app.util.Logger;
import app.util.SecureFileUtils;
import audio.VocalVolumeController;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.view.View;

import com.app.hero.ui.LrcViewManager;
import com.app.hero.ui.context.ActivityStack;
import com.app.hero.ui.player.PlayUISurfaceView;
import com.welrafen.kaudio.KAudio;
import com.welrafen.kplayer.KPlayer;
import com.welrafen.kplayer.KPlayerObs;
import com.welrafen.krecplayer.KRecPlayer;
import com.welrafen.krecplayer.KRecRlayerObs;
import com.welrafen.vocalpitch.NoteInfo;
import com.welrafen.vocalpitch.VocalPitch;

import java.io.IOException;
import java.util.ArrayList;

import privinix.recordhelp.TimeListener;

/**
 * Takes events from three sources: pitch buffers (PitchBufferListener), KPlayer open, finish and
 * error callbacks, and KRecPlayer status, pitch and failure callbacks. Each created player gets
 * this object as its listener.
 */
public class SongPlayer implements PitchBufferListener, KPlayerObs, KRecRlayerObs {
    /**
     * Optional second lyric display. Every use is null-checked, so leaving it null only skips its
     * updates.
     */
    public LrcViewManager lyricManager = null;

    /**
     * Used only to get the AudioManager in getSystemVolume.
     */
    private Context appContext;
    private String saveFilePath;
    /**
     * Taken from CloudSongSession.getInstance() only in score modes on the old audio path, and
     * left null otherwise; set back to null by release.
     */
    private CloudSongSession cloudSession;
    // UI 控制回调接口
    private PlayerCallback playerCallback;

    private final boolean autoStartFlag = true;
    private final boolean recordingEnabled;
    /**
     * Second path handed to KRecPlayer.open; set by setRecordPaths.
     */
    private String recordPath;

    /**
     * Created only for score modes with songType 0. startPlayback initialises it with note data
     * and onPitchBuffer feeds it buffers.
     */
    private VocalPitch vocalPitchDetector;
    /**
     * Written by startPlayback and applyErrBack. When true and a KRecPlayer exists, vocal and
     * system volume changes go to that player, not to the shared AppUtils value.
     */
    private boolean recordMode;
    // 开始播放后是否立即暂停
    public static boolean pauseOnResume = false;

    // 歌词显示视图及相关状态
    private PlayUISurfaceView surfaceView;

    private final int defaultStatus = 0;
    /**
     * openPlayerWithFallback may change this by appending ".mp3" after renaming the file.
     */
    private String mp3Path;           // 播放音频路径

    // 歌词行索引（-1 表示无有效行）
    private int currentLine = 0;
    // 上一次歌词更新的行号
    private int lastLineIndex = 0;
    // 标记是否需要更新歌词行
    private boolean needsRefresh = true;

    // 播放模式
    private int playMode = 3;
    // 歌曲类型
    private int songType = 0;

    // 是否已触发开唱
    private boolean inSongStarted;
    // 是否已触发歌曲结束
    private boolean songEnded;

    /**
     * Key for view setup, GalnoTecManager and the AnalyticsInit duration record.
     */
    private String songId = null;

    /**
     * Set by loadWordLrc or loadLyric. For songTypes 1, 2 and 5 its lines decide when sing-start
     * and song-end fire.
     */
    private LrcParser lrcParser = null;
    // 歌词时间（毫秒）数组（原始歌词行）
    private long[] wordStartTimes;
    /**
     * Runs parallel to wordStartTimes with the same length. findLineIndex matches only entries
     * equal to 0x80, and getNoteAt returns the value cast to short.
     */
    private long[] wordFlags;

    /**
     * Word texts, parallel to wordStartTimes and wordFlags.
     */
    private String[] wordTexts;

    private KPlayer kPlayer;
    /**
     * 录音播放器
     */
    private KRecPlayer recPlayer;

    /**
     * The four score keys go to SecureFileUtils in stopPlayback: A saves recordPoints, B
     * scoreGrades, C tonePoints and D decibelPoints.
     */
    private String scoreKeyA;
    private String scoreKeyB;
    private String scoreKeyC;
    private String scoreKeyD;
    /**
     * Number of entries in toneSegments, used as the loop bound in getToneAt.
     */
    private int pitchSegmentCount = 0;
    /**
     * Built once by buildNoteInfos and reused on every later call.
     */
    private ArrayList<NoteInfo> noteInfos = null;
    /**
     * Time-sorted tone entries from loadToneSegments, read by getToneAt in play mode 8.
     */
    private TimeEntry[] toneSegments = null;

    /**
     * These four lists are allocated only by initScoreLists, and only when all four keys are
     * non-null.
     */
    private ArrayList<ScoreEntry> recordPoints;
    private ArrayList<ScoreEntry> scoreGrades;
    private ArrayList<TimeEntry> tonePoints;
    private ArrayList<DecibelPoint> decibelPoints;

    /**
     * Ear-back choice saved by startPlayback and setRecordErrBack. openPlayers turns the player's
     * ear-back off when this is false.
     */
    private boolean onErBack;

    // 播放状态
    private boolean playing;
    private boolean paused;
    /**
     * Set by release. startPlayback then returns before opening anything.
     */
    private boolean stopped;
    /**
     * Set by every finish or error callback and never cleared, so the KRecPlayer callbacks report
     * completion only once per instance.
     */
    private boolean errorHandled;
    /**
     * Becomes true once cloudSession.syncStart succeeds. startPlayback resets it so the progress
     * loop tries to sync again.
     */
    private boolean lyricSyncDone;


    // 线程控制
    private boolean threadRunning;
    /**
     * Value of threadRunning saved by suspendProgress so that resumeProgress knows whether to
     * restart the loop.
     */
    private boolean wasThreadRunning;
    /**
     * Bound to the worker HandlerThread's looper. destroy sets it to null, and code that posts to
     * it needs it non-null.
     */
    private Handler workerHandler;

    // 进度通知
    public TimeListener progressListener;
    private boolean seekPendingFlag;// 判断定位了播放位置
    private int pendingSeekValue = 0;// 定位完成后回调的值

    /**
     * Delay in ms between progress ticks.
     */
    private long pollInterval = 10L;

    /**
     * 0 means the duration is not known yet, so getSongDuration queries again.
     */
    private long durationCache = 0;

    /**
     * Used while the progress loop is stopped: it redraws the view on the worker thread every 50
     * ms until the view reports its redraw finished. It ends at once after destroy sets released.
     */
    private Runnable lyricPollTask = new Runnable() {
        @Override
        public void run() {
            Handler handler = workerHandler;
            if (released || handler == null)
                return;

            surfaceView.redraw();
            if (!surfaceView.isRedrawFinished()) {
                handler.postDelayed(lyricPollTask, 50L);
            }
        }
    };

    private long lastMusicTime = 0;// 上次获取的音乐时间
    private int timeCorrection = 0;// 补帧的误差值 息屏后的歌词时间补帧

    // 工作线程任务：更新播放时间与歌词进度
    private Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (!threadRunning) {
                    return;
                }
                // 获取当前播放时间（毫秒）
                int musicTime = 0;
                // Source of the position. Play modes 1 and 8 read KPlayer in ms. Other modes read
                // KPlayer on the old audio path, otherwise KRecPlayer, whose position in seconds
                // is scaled to ms, e.g. 12.345 s becomes 12345.
                if(playMode != 8 && playMode != 1) {
                    if (AppUtils.isAudioVersionOld() && kPlayer != null) {
                        musicTime = (int) kPlayer.getCurPos();
                    }else {
                        if(recPlayer != null){
                            musicTime =  (int)(recPlayer.getPostion() * 1000);
                        }
                    }
                }else {
                    musicTime = (int) kPlayer.getCurPos();
                }
                // 播放时间未变化时按 20ms 补偿歌词时间
                if (lastMusicTime != 0 && lastMusicTime == musicTime) {
                    // Each unchanged reading adds 20 ms more. If the player reports 5000 three
                    // ticks running, the ticks yield 5000, 5020 and 5040. No correction is added
                    // while the last reading is 0.
                    timeCorrection += 20;
                    musicTime += timeCorrection;
                } else {
                    // Below Android 5.1, a new reading 1 to 20 ms behind the last corrected time
                    // is raised to that time so the lyrics do not step back. With last 5000 and
                    // correction 40, a reading of 5030 gives an offset of -10 and becomes 5040,
                    // while 5010 gives -30 and is kept.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                        long offestTime = musicTime - (lastMusicTime + timeCorrection);
                        if (offestTime < 0 && offestTime >= -20) {
                            musicTime -= offestTime;
                            Logger.getInstance().debugLog(" 补帧差值offeTime musicTime: " + offestTime);
                        }
                    }
                    timeCorrection = 0;
                    lastMusicTime = musicTime;
                }

                // ksong解析ktv触发音乐开始
                if (AppUtils.isAudioVersionOld()) {
                    // On the old audio path in score mode, once past 1000 ms, the cloud session is
                    // asked to sync on every tick until it returns true.
                    if (isScoreMode()) {
                        if (lyricSyncDone == false && musicTime > 1000) {
                            lyricSyncDone = cloudSession.syncStart(musicTime);
                        }
                    }
                }

                // For songTypes 3 and 4, onSingStart is called on every tick without a latch, so
                // the callback has to tolerate repeats.
                if (songType == 3 || songType == 4) {
                    playerCallback.onSingStart();
                }
                // 获取当前类型的起止时间
                else if (songType == 2 || songType == 5 || songType == 1) {
                    // Timed by parsed lines. onSingStart repeats on every tick after the first
                    // line's start, while onSongEnd fires once, latched by songEnded, when the
                    // time reaches the last line's start plus its duration.
                    LyricLine[] tempLrc = lrcParser != null ? lrcParser.getLines() : null;
                    // 触发 开唱
                    if (lrcParser != null && tempLrc != null && tempLrc.length > 0) {
                        if (musicTime > tempLrc[0].startTime) {
                            playerCallback.onSingStart();
                        }
                        //触发 歌曲结束
                        if (songEnded == false && musicTime >= tempLrc[tempLrc.length - 1].startTime + tempLrc[tempLrc.length - 1].duration) {
                            Logger.getInstance().debugLog("isEndPrivinixTime = true;");
                            songEnded = true;
                            playerCallback.onSongEnd();
                        }
                    }
                } else {
                    // 触发 开唱
                    if (wordStartTimes != null && wordStartTimes.length > 0 && !inSongStarted && musicTime >= wordStartTimes[0] ||
                            wordStartTimes == null && !inSongStarted && musicTime > 1000) {
                        // Word-timed songs: && binds tighter than ||, so the start fires once
                        // (inSongStarted) either at the first word's start time or, with no word
                        // data, once past 1000 ms.
                        inSongStarted = true;
                        playerCallback.onSingStart();
                    }
                    //触发 歌曲结束
                    if (wordStartTimes != null && wordStartTimes.length > 0 && songEnded == false &&
                            musicTime >= wordStartTimes[wordStartTimes.length - 1]) {
                        // The end fires at the last word's start time, not at its end. With words
                        // starting at 1200 … 180000, onSingStart comes on the first tick at or
                        // after 1200 ms and onSongEnd on the first at or after 180000 ms.
                        Logger.getInstance().debugLog("isEndPrivinixTime = true;");
                        songEnded = true;
                        playerCallback.onSongEnd();
                    }
                }

                // The view gets the time on every tick. The UI message is sent only while playing
                // is true, which is set when a player reports it has opened.
                surfaceView.setMusicTime(musicTime);
                if (playing) {
                    // 更新UI歌词同步
                    uiHandler.sendEmptyMessage(0);
                }
                // 重绘歌词进度（无论是否播放中）
                surfaceView.redraw();
                // The task re-posts itself every pollInterval ms. It stops when stopProgressLoop
                // clears threadRunning and removes it. An exception thrown before this point skips
                // the re-post, and the loop stays stopped until startProgressLoop runs again.
                if (threadRunning)
                    workerHandler.postDelayed(progressTask, pollInterval);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 构造播放器：初始化视图、播放器与工作线程
     *
     * @param surfaceView 歌词显示视图
     * @param playMode  播放模式
     * @param songType  歌曲类型
     */
    public SongPlayer(PlayUISurfaceView surfaceView, int playMode, int songType, boolean recordingEnabled, String songId, int width, int height, Context context)
            throws SongException {
        // Fields are set before initView and initPlayers because initPlayers reads playMode and
        // songType through isScoreMode. The worker thread starts last, so no tick can run before
        // the players exist.
        this.recordingEnabled = recordingEnabled;
        this.songId = songId;
        this.songType = songType;
        // 初始化视图与基础参数
        this.surfaceView = surfaceView;
        this.playMode = playMode;
        surfaceView.initView(playMode, songType, recordingEnabled, AppUtils.isPrueSong(songId), width, height, songId);
        appContext = context;
        initPlayers();

        startWorkerThread();
        Logger.getInstance().debugLog("surfaceview w:" + surfaceView.getWidth() + ",playUISurfaceView h:" + surfaceView.getHeight());
    }

    /**
     * Called by stopPlayback after the scores are saved. Once the word arrays are dropped,
     * getFirstLineTime returns 0 and the note lookups return -1.
     */
    private void clearSession() {
        if (cloudSession != null) {
            cloudSession.clear();
        }
        wordStartTimes = null;
        wordFlags = null;
    }

    /**
     * Runs on the main looper and handles only message 0 from progressTask. destroy sets it to
     * null.
     */
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // 更新歌词行样式
            if (msg.what == 0) {
                int musicTime = 0;
                try {
                    // Reads the position again on the main thread, trying recPlayer before
                    // kPlayer, unlike progressTask. A position of 0 skips the whole update, so
                    // nothing is reported at the very start.
                    if(recPlayer != null){
                        musicTime =  (int)(recPlayer.getPostion() * 1000);
                    }else {
                        if (kPlayer != null) {
                            musicTime = (int) kPlayer.getCurPos();
                        }
                    }
                    if (musicTime > 0) {
                        playerCallback.onProgress(musicTime);
                        long time = musicTime;

                        surfaceView.setLyricTime(time);
                        if (lyricManager != null) {
                            lyricManager.postUpdateMulLrc(musicTime);
                        }

                        // Pitch display for non-score songType-0 playback after sing-start. Mode 8
                        // takes the tone from the toneSegments file. Other modes show a fixed
                        // pitch score of 100 and use the word flag as the tone.
                        if (!isScoreMode() && inSongStarted && songType == 0) {
                            if (playMode == 8) {
                                short tone = getToneAt(musicTime);
                                surfaceView.setRecordTone(tone);
                            } else {
                                surfaceView.setPitchScore(100);
                                updateScoreLine(musicTime);
                                short tone = getNoteAt(time);
                                surfaceView.setRecordTone(tone);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * 根据播放模式创建播放器与音高检测
     */
    private void initPlayers() {
        // Score modes (3, 6, 7) get KPlayer on the old audio path and KRecPlayer otherwise. Among
        // the other modes, only 1 and 8 create a player (KPlayer), so any other mode has none.
        if (isScoreMode()) {
            if(AppUtils.isAudioVersionOld()){
                if (kPlayer == null) {
                    kPlayer = new KPlayer(this);
                }
                cloudSession = CloudSongSession.getInstance();
                cloudSession.setListener(this);
            }else {
                recPlayer = new KRecPlayer();
                recPlayer.setListener(this);
            }
            // Pitch detection is set up only for songType 0.
            if (songType == 0 && isScoreMode()) {
                vocalPitchDetector = new VocalPitch();
            }
        } else {
            if (playMode == 1 || playMode == 8) {
                if (kPlayer == null) {
                    kPlayer = new KPlayer(this);
                }
            }
        }

        surfaceView.setVisibility(View.VISIBLE);

    }

    /**
     * Tries the duration read from the file first, then the active player; KRecPlayer's seconds
     * are scaled to ms. A result of 0 is not cached, so the next call asks again.
     */
    private long getSongDuration() {
        if (durationCache == 0) {
            durationCache = KAudio.getAudioDuration(mp3Path);
        }
        if (durationCache == 0) {
            if (kPlayer != null) {
                durationCache = kPlayer.getDuration();
            } else if (recPlayer != null) {
                durationCache = (long) (recPlayer.getDuration() * 1000);
            }
        }
        return durationCache;
    }

    /**
     * Linear scan that returns index i when start[i] <= playTime <= start[i+1] and the flag is
     * 0x80. The last entry matches any later time whatever its flag, and -1 means no match. With
     * starts [1000, 2000, 3000] and flags [0x80, 0, 0x80], t=1500 gives 0, t=2500 gives -1 and
     * t=3500 gives 2. wordFlags must be at least as long as wordStartTimes.
     */
    private int findLineIndex(long playTime) {
        int tempLine = -1;
        if (wordStartTimes == null) return tempLine;
        int lineCount = wordStartTimes.length;
        for (int i = 0; i < wordStartTimes.length; i++) {
            if (i == lineCount - 1 && playTime >= wordStartTimes[i]) {
                tempLine = i;
                break;
            }
            if (playTime >= wordStartTimes[i] && playTime <= wordStartTimes[i + 1] && wordFlags[i] == 0x80) {
                tempLine = i;
                break;
            }
        }
        return tempLine;
    }

    /**
     * Pairs each word start time with its flag, narrowed to a byte. The list is cached after the
     * first build and is not rebuilt if the lyrics are reloaded. With no word data it holds a
     * single NoteInfo(0, 0).
     */
    private ArrayList<NoteInfo> buildNoteInfos() {
        if (noteInfos != null) {
            return noteInfos;
        }
        noteInfos = new ArrayList<>();

        if (wordStartTimes != null && wordFlags != null && wordStartTimes.length > 0 && wordFlags.length > 0) {

            for (int i = 0; i < wordStartTimes.length; i++) {
                noteInfos.add(new NoteInfo(wordStartTimes[i], (byte) wordFlags[i]));
            }
            return noteInfos;
        }
        // 无歌词数据时放入一个默认音符
        noteInfos.add(new NoteInfo(0, (byte) 0));
        return noteInfos;
    }

    /**
     * Returns the tone of the segment containing playTime; the last segment covers all later
     * times. Times before the first segment, or no segments, give 0. With segments at 0, 1000 and
     * 2000 ms holding tones 5, 7 and 9, t=1500 gives 7 and t=2500 gives 9.
     */
    private short getToneAt(int playTime) {
        short tone = 0;
        if (toneSegments == null) return tone;

        for (int i = 0; i < pitchSegmentCount && playTime >= toneSegments[i].getTime(); i++) {
            if (i == pitchSegmentCount - 1) {
                tone = toneSegments[i].getTone();
                break;
            }
            if (playTime >= toneSegments[i].getTime() && playTime < toneSegments[i + 1].getTime()) {
                tone = toneSegments[i].getTone();
                break;
            }
        }
        return tone;
    }

    // 打分行
    private void updateScoreLine(int playTime) {
        // 使用 playTime 计算行索引
        currentLine = findLineIndex(playTime);
        // A result of -1 keeps the previous line. Only a change to a different valid line sets
        // needsRefresh.
        if (currentLine != -1) {
            if (lastLineIndex != currentLine) {
                lastLineIndex = currentLine;
                needsRefresh = true;
            }
        }
        if (lastLineIndex > 0 && needsRefresh) {
            needsRefresh = false;
            surfaceView.setLineScore(100);
        }
    }

    /**
     * Same interval scan as findLineIndex but without the 0x80 check. It returns the matched
     * word's flag as a short, or -1 when there is no match or no word data.
     */
    private short getNoteAt(long playTime) {
        short tone = -1;
        if (wordStartTimes == null) return tone;
        int lineCount = wordStartTimes.length;
        for (int i = 0; i < wordStartTimes.length; i++) {
            if (i == lineCount - 1 && playTime >= wordStartTimes[i]) {
                tone = (short) wordFlags[i];
                break;
            }
            if (playTime >= wordStartTimes[i] && playTime <= wordStartTimes[i + 1]) {
                tone = (short) wordFlags[i];
                break;
            }
        }
        return tone;
    }

    /**
     * 获取 当前系统音量
     */
    private float getSystemVolume() {
        // Returns current music-stream volume over its maximum, e.g. 9 of 15 gives 0.6.
        // openPlayers passes it to KRecPlayer before opening.
        AudioManager audioManager = (AudioManager) appContext.getSystemService(
                Context.AUDIO_SERVICE
        );

        // 获取最大音量
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // 获取当前音量
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        float ratio = 1.0f * currentVolume / maxVolume;

        return ratio;
    }

    public void setMagicEditEnabled(boolean enabled) {
        if (surfaceView != null) {
            surfaceView.setIsSupportMagicEdit(enabled);
        }
    }

    // Privinix 工作线程控制
    private void startProgressLoop() {
        // The flag is set before posting so the first tick passes its threadRunning check. The
        // view is told too.
        threadRunning = true;
        workerHandler.post(progressTask);
        if (surfaceView != null) {
            surfaceView.setIsThreadRunning(threadRunning);
        }
    }

    // Privinix 工作线程控制
    private void stopProgressLoop() {
        // Clearing the flag before removing callbacks also stops a tick already running, because
        // that tick checks the flag before re-posting.
        threadRunning = false;
        if (workerHandler != null) {
            workerHandler.removeCallbacks(progressTask);
        }
        if (surfaceView != null) {
            surfaceView.setIsThreadRunning(threadRunning);
        }
    }

    /**
     * Modes 1 and 8 open KPlayer with the shared AppUtils settings. Other modes use KPlayer on the
     * old audio path, or otherwise KRecPlayer with the accompaniment, record and save paths, its
     * system volume set before open. Only these other modes set the vocal controller volume and
     * register both player references, one possibly null, with GalnoTecManager.
     */
    private void openPlayers() throws IllegalArgumentException, IllegalStateException, IOException {
        Logger.getInstance().debugLog("init Player");
        if (playMode == 1 || playMode == 8) {
            kPlayer.open(mp3Path);
            kPlayer.setAccompanyVolume(AppUtils.accompVolume);
            kPlayer.setVolume(AppUtils.vocalVolume);
            kPlayer.setReverbGain(AppUtils.reverbGain);
            kPlayer.setKey(AppUtils.pitchKey);
            Logger.getInstance().debugLog("kplayer 伴奏：" + AppUtils.accompVolume + "，人声：" + AppUtils.vocalVolume + "，美音：" + AppUtils.reverbGain + "，音调：" + AppUtils.pitchKey + "," +
                    "人声移动" + AppUtils.vocalOffset + " , 最大人声:" + AppUtils.maxVocalVolume);
        } else {
            if(AppUtils.isAudioVersionOld()){
                kPlayer.open(mp3Path);
                kPlayer.setAccompanyVolume(AppUtils.accompVolume);
                kPlayer.setVolume(AppUtils.vocalVolume);
                kPlayer.setReverbGain(AppUtils.reverbGain);
                kPlayer.setKey(AppUtils.pitchKey);
            }else {
                recPlayer.setSysVolume(getSystemVolume());
                Logger.getInstance().debugLog("mp3Path " + mp3Path + " recordPath " + recordPath);
                recPlayer.open(mp3Path, recordPath, saveFilePath);
                recPlayer.setAccompVolume(AppUtils.accompVolume);
                recPlayer.setRecordVolume(AppUtils.vocalVolume);
                recPlayer.setReverbGain(AppUtils.reverbGain);
                recPlayer.setKey(AppUtils.pitchKey);
                // applyErrBack also writes recordMode. When ear-back is off, only the player's
                // ear-back is turned off again, so recordMode keeps its value.
                applyErrBack(recordMode);
                if (recPlayer != null && !onErBack) {
                    recPlayer.setOnErBack(false);
                }
            }
            VocalVolumeController.Companion.setVolume(getRecordVolume());
            GalnoTecManager.INSTANCE.initPlayer(songId, recPlayer, kPlayer);
        }
    }

    // 启动子线程
    private void startWorkerThread() {
        // The worker runs at display priority. Its looper is quit only by destroy.
        HandlerThread workerThread = new HandlerThread("myThread", Process.THREAD_PRIORITY_DISPLAY);
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
    }

    /**
     * An empty path skips opening; a null path goes through. If opening fails and the path lacks
     * ".mp3", the file is renamed with the suffix, e.g. "/x/song" to "/x/song.mp3", and opening is
     * retried once. Errors from either attempt are only logged, so startPlayback still starts the
     * loop.
     */
    private void openPlayerWithFallback() {
        if (mp3Path != null && mp3Path.length() <= 0) {
            return;
        }
        try {
            openPlayers();
        } catch (Exception err) {
            err.printStackTrace();
            try {
                if (mp3Path != null && !mp3Path.endsWith(".mp3")) {
                    DataCache.INSTANCE.moveFile(mp3Path, mp3Path + ".mp3");
                    mp3Path = mp3Path + ".mp3";
                    openPlayers();
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
    }

    // 加载逐字歌词

    private void loadWordLrc(String lrcPath) throws Exception {
        // Word-level lyrics for songTypes 0 and 6. An empty path returns early and a missing file
        // returns with nothing changed.
        Logger.kLog("dev--->>> loadWordLrc path:" + lrcPath);
        if (lrcPath != null && lrcPath.length() <= 0) {
            return;
        }
        if (!DataCache.INSTANCE.fileExists(lrcPath)) return;

        // 按优先级尝试多种字符集，避免解析失败:
        String data = DataCache.INSTANCE.readLrcText(lrcPath, "GB2312");
        // The first non-empty result wins, tried in the order GB2312, GB18030, UTF-8. If all are
        // empty the view's lyrics are cleared.
        if (data == null || data.isEmpty()) data = DataCache.INSTANCE.readLrcText(lrcPath, "GB18030");
        if (data == null || data.isEmpty()) data = DataCache.INSTANCE.readLrcText(lrcPath, "UTF-8");
        if (data == null || data.isEmpty()) {
            Logger.kLog("dev--->>> loadWordLrc lrc is null");
            surfaceView.setLyrics(null, null, null, null, null, !isScoreMode());
            return;
        }

        lrcParser = new LrcParser();
        lrcParser.parse(data, 0);
        // 解析原始歌词行
        LyricLine[] tmpLines = lrcParser.getLines();

        // Flattens the words of all lines into three parallel arrays, skipping lines with no word
        // flags. Lines of 3 and 4 words give arrays of 7, with the second line at offsets 3 to 6.
        // Each line's times and texts are expected to match its flag count.
        int count = 0;
        if (tmpLines != null) {
            for (int i = 0; i < tmpLines.length; i++) {
                if (tmpLines[i].wordFlags != null) {
                    count += tmpLines[i].wordFlags.length;
                }
            }
        }
        wordStartTimes = new long[count];
        wordFlags = new long[count];
        wordTexts = new String[count];
        int offset = 0;
        if (tmpLines != null) {
            for (int i = 0; i < tmpLines.length; i++) {
                if (tmpLines[i].wordFlags != null) {
                    System.arraycopy(tmpLines[i].wordFlags, 0, wordFlags, offset, tmpLines[i].wordFlags.length);
                    System.arraycopy(tmpLines[i].wordTimes, 0, wordStartTimes, offset, tmpLines[i].wordTimes.length);
                    System.arraycopy(tmpLines[i].wordTexts, 0, wordTexts, offset, tmpLines[i].wordTexts.length);
                    offset += tmpLines[i].wordFlags.length;
                }
            }
        }
        // 把原始歌词传给 SurfaceView 做歌词显示：
        if (wordStartTimes != null && wordFlags != null) {
            Logger.kLog("dev--->>> loadWordLrc 2");
            surfaceView.setLyrics(lrcParser, null, wordStartTimes, wordFlags, wordTexts, !isScoreMode());
        }
        if (lyricManager != null) {
            lyricManager.postShowLrc(lrcParser, null);
        }
        if(lrcParser != null){
            Logger.kLog("dev--->>> loadWordLrc lrcParser start:" + lrcParser.getStartTime());
        }else {
            Logger.kLog("dev--->>> loadWordLrc lrcParser is null.");
        }

    }

    /**
     * Applies the key to every existing player. It redraws directly only when the loop is stopped,
     * since a running loop redraws on each tick.
     */
    public void setPitchKey(int pitchKey) {
        if (kPlayer != null) {
            kPlayer.setKey(pitchKey);
        }
        if (recPlayer != null) {
            recPlayer.setKey(pitchKey);
        }

        if (!threadRunning && surfaceView != null) {
            surfaceView.redraw();
        }
    }

    // 加载歌词文件
    public void loadLyric(String lrcFile, int lrcType, String lrcSep) {
        // lrcType 3 takes the lyric text from TextLoader using lrcSep, and any other type reads
        // lrcFile. Then songType chooses the display: 3 is plain text, 2 and 5 are parsed lines
        // also sent to lyricManager, and 1 is parsed lines for the view only. Types 0 and 6 use
        // word timing, but only from a file; anything else clears the view. Exceptions are only
        // logged.
        Logger.kLog("dev--->>> setLrcPath lrcType:" + songType + ",songType:" + lrcType + ",lrcPath:" + lrcFile);
        Logger.kLog("manger            " + lyricManager);
        if (lrcType == 3) {
            try {
                if (songType == 3) {
                    surfaceView.setLyrics(null, TextLoader.getInstance().loadText(lrcSep), null,
                            null, null, !isScoreMode());
                    if (lyricManager != null) {
                        lyricManager.postShowLrc(null, TextLoader.getInstance().loadText(lrcSep));
                    }
                } else if (songType == 2 || songType == 5) {
                    lrcParser = new LrcParser();
                    lrcParser.parse(TextLoader.getInstance().loadText(lrcSep), songType);
                    surfaceView.setLyrics(lrcParser, null, null, null, null, !isScoreMode());
                    if (lyricManager != null) {
                        lyricManager.postShowLrc(lrcParser, null);
                    }
                } else if (songType == 1) {
                    lrcParser = new LrcParser();
                    lrcParser.parse(TextLoader.getInstance().loadText(lrcSep), songType);
                    surfaceView.setLyrics(lrcParser, null, null, null, null, !isScoreMode());
                } else {
                    surfaceView.setLyrics(null, null, null, null, null, !isScoreMode());

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                Logger.kLog("dev--->>> setLrcPath type:" + songType);
                if (songType == 0 || songType == 6) {
                    loadWordLrc(lrcFile);
                } else if (songType == 3) {
                    surfaceView.setLyrics(null, DataCache.INSTANCE.readLrcText(lrcFile, "UTF-8"), null,
                            null, null, !isScoreMode());
                    if (lyricManager != null) {
                        lyricManager.postShowLrc(null, DataCache.INSTANCE.readLrcText(lrcFile, "UTF-8"));
                    }
                } else if (songType == 2 || songType == 5) {
                    lrcParser = new LrcParser();
                    lrcParser.parse(DataCache.INSTANCE.readLrcText(lrcFile, "UTF-8"), songType);
                    surfaceView.setLyrics(lrcParser, null, null, null, null, !isScoreMode());
                    if (lyricManager != null) {
                        lyricManager.postShowLrc(lrcParser, null);
                    }
                } else if (songType == 1) {
                    lrcParser = new LrcParser();
                    // songType 1 files are decoded as GB2312, while types 2, 5 and 3 use UTF-8.
                    lrcParser.parse(DataCache.INSTANCE.readLrcText(lrcFile, "GB2312"), songType);
                    surfaceView.setLyrics(lrcParser, null, null, null, null, !isScoreMode());
                } else {
                    surfaceView.setLyrics(null, null, null, null, null, !isScoreMode());

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Also stores recordMode. When the vocal effect controller is ready, the player's own ear-back
     * stays off; otherwise it follows enabled. The controller is then enabled unless AppUtils
     * reports mute.
     */
    public void applyErrBack(boolean enabled) {
        recordMode = enabled;
        if (recPlayer != null) {
            if (VocalVolumeController.Companion.getInstance().isEffectReady()) {
                recPlayer.setOnErBack(false);
            } else {
                recPlayer.setOnErBack(enabled);
            }
        }
        VocalVolumeController.Companion.getInstance().setEnabled(!AppUtils.isMuted());
    }

    public void setPlayState(int state) {
        if (surfaceView != null) {
            surfaceView.setPlayState(state);
        }
    }

    /**
     * stopped is set first so a later startPlayback returns early. Listeners are detached before
     * each player is closed and released. The worker thread and handlers are left for destroy.
     */
    public void release() {
        stopped = true;

        GalnoTecManager.INSTANCE.reset();
        stopProgressLoop();
        if (cloudSession != null) {
            cloudSession.clear();
            cloudSession = null;
        }
        // 释放歌词与音高相关资源
        wordStartTimes = null;
        wordFlags = null;
        vocalPitchDetector = null;
        if (lrcParser != null) {
            lrcParser.clear();
            lrcParser = null;
        }
        if (kPlayer != null) {
            kPlayer.setListener(null);
            kPlayer.close();
            kPlayer.release();
            kPlayer = null;
        }
        if (recPlayer != null) {
            recPlayer.setListener(null);
            recPlayer.close();
            recPlayer.release();
            recPlayer = null;
        }
    }

    // 录音得分文件路径
    public void initScoreLists(String keyA, String keyB, String keyC, String keyD) {
        // The keys are stored even when some are null. New lists, replacing any earlier points,
        // are created only when all four are non-null.
        this.scoreKeyA = keyA;
        this.scoreKeyB = keyB;
        this.scoreKeyC = keyC;
        this.scoreKeyD = keyD;
        if (keyA == null || keyB == null || keyC == null || keyD == null) {
            return;
        }
        recordPoints = new ArrayList<>();
        scoreGrades = new ArrayList<>();
        tonePoints = new ArrayList<>();
        decibelPoints = new ArrayList<>();
    }

    /**
     * Redraws directly only when the loop is stopped, since a running loop redraws on each tick.
     */
    public void refreshSurface() {
        surfaceView.reset();
        if (!threadRunning && surfaceView != null) {
            surfaceView.redraw();
        }
    }

    /**
     * On the old audio path the listener is also given to the cloud session, but only if it
     * already exists, so this must be called after construction in score mode.
     */
    public void setProgressListener(TimeListener listener) {
        progressListener = listener;
        if (AppUtils.isAudioVersionOld() && cloudSession != null) {
            cloudSession.progressListener = progressListener;
        }
    }

    public void invalidateSurface() {
        if (surfaceView != null) {
            surfaceView.redraw();
        }
    }

    /**
     * Updates the effect controller when it is ready. In record mode with a KRecPlayer the volume
     * goes to the player; otherwise it is stored in AppUtils.vocalVolume, which openPlayers
     * applies on the next open.
     */
    public void setVocalVolume(float ratio) {
        if (VocalVolumeController.Companion.getInstance().isEffectReady()) {
            VocalVolumeController.Companion.setVolume(ratio);
        }
        if (recordMode && recPlayer != null) {
            recPlayer.setRecordVolume(ratio);
        } else {
            AppUtils.vocalVolume = ratio;
        }
    }

    /**
     * Asks recPlayer before kPlayer and returns 1 when neither exists.
     */
    public float getAccompVolume() {
        if (recPlayer != null) {
            return recPlayer.getAccompVolume();
        }
        if (kPlayer != null) {
            return kPlayer.getAccompanyVolume();
        }
        return 1;
    }

    public void setReverbGain(float gain) {
        if (recPlayer != null) {
            recPlayer.setReverbGain(gain);
        }
        if (kPlayer != null) {
            kPlayer.setReverbGain(gain);
        }
    }

    /**
     * Asks kPlayer (ms) before recPlayer (seconds × 1000, e.g. 12.5 s gives 12500). Returns 0 with
     * no player.
     */
    public long getCurrentPosition() {
        if (kPlayer != null) {
            return kPlayer.getCurPos();
        }

        if (recPlayer != null){
            return (long) (recPlayer.getPostion() * 1000);
        }

        return 0;
    }

    public void setRightBtnState(int state) {
        if (surfaceView != null) {
            surfaceView.setRightBtnState(state);
            surfaceView.redraw();
        }
    }

    /**
     * Used only in record mode with a KRecPlayer; otherwise the call does nothing.
     */
    public void setSysVolume(float volume){
        if (recordMode && recPlayer != null) {
            recPlayer.setSysVolume(volume);
        }
    }

    /**
     * pitchSegmentCount changes only on a non-null read, so a failed read leaves toneSegments
     * null, and getToneAt then returns 0 whatever the stale count.
     */
    public void loadToneSegments(String path) {
        toneSegments = SecureFileUtils.readVEntries(path);
        if (toneSegments != null) {
            pitchSegmentCount = toneSegments.length;
        }
    }

    public int getKey(){
        if (recPlayer != null){
            return recPlayer.getKey();
        }
        if (kPlayer != null){
            return kPlayer.getKey();
        }

        return 0;
    }

    /**
     * Start of the first word, or 0 without word lyrics. setTotalMs passes it to the view.
     */
    public long getFirstLineTime() {
        if (wordStartTimes != null && wordStartTimes.length > 0) {
            return wordStartTimes[0];
        }
        return 0;
    }

    /**
     * On the old audio path the save path goes to the cloud session only when not in record mode
     * and in a score mode. recordMode is set by startPlayback, so before that call its earlier
     * value applies. The new path only creates the directory; openPlayers uses both paths.
     */
    public void setRecordPaths(String path, String recPath) {
        saveFilePath = path;
        recordPath = recPath;
        // 设置 录音路径
        if (AppUtils.isAudioVersionOld()){
            if (!recordMode && isScoreMode()) {
                cloudSession.setRecordPath(path);
            }
        }else {
            DataCache.INSTANCE.createFileDir(path);
        }
    }

    public float getRecordVolume() {
        if (recordMode && recPlayer != null) {
            return recPlayer.getRecordVolume();
        }
        return AppUtils.vocalVolume;
    }

    /**
     * Shows the most recent pitch score, or -1 with the score display cleared when none has been
     * recorded.
     */
    public void refreshScoreMarker() {
        if (recordPoints != null && recordPoints.size() > 0) {
            ScoreEntry entry = recordPoints.get(recordPoints.size() - 1);
            if (entry != null && surfaceView != null) {
                surfaceView.setLastScore(entry.getValue());
            }
        } else {
            if (surfaceView != null) {
                surfaceView.setLastScore(-1);
                surfaceView.clearScore();
            }
        }

    }

    /**
     * Asks recPlayer before kPlayer and returns 0.5 when neither exists.
     */
    public float getReverbGain() {
        if (recPlayer != null) {
            return recPlayer.getReverbGain();
        }
        if (kPlayer != null) {
            return kPlayer.getReverbGain();
        }
        return 0.5f;
    }

    /**
     * The local seek lands 3000 ms early, e.g. offsetMs 65000 seeks to 62000. With no cloud
     * session on the old audio path, the score is reported with progress 0. The cloud branch
     * passes the current position and the unshifted offsetMs to the session.
     */
    public void seekWithOffset(long offsetMs, int score, boolean useLocal) {
        long position = offsetMs - 3000;
        if (useLocal) {
            if (kPlayer != null) {
                kPlayer.seek(position);
                surfaceView.seekTo((int) position);
                surfaceView.setMusicTime((int) position);
                surfaceView.redraw();
            }
            if (AppUtils.isAudioVersionOld() && cloudSession == null && progressListener != null) {
                progressListener.onProgressChanged(0L, score);
            }
        } else {
            if (AppUtils.isAudioVersionOld() && cloudSession != null){
                if (kPlayer != null) {
                    long currentPosition = kPlayer.getCurPos();
                    cloudSession.seek(currentPosition, offsetMs, score);
                }
            }
        }
    }

    /**
     * Same 3000 ms lead. The score and flag are kept so onKRecPlayerStatusChanged can report them
     * when the player signals status 2.
     */
    public void seekRecord(long offsetMs, int score) {
        long position = offsetMs - 3000;
        if (recPlayer != null) {
            seekPendingFlag = true;
            pendingSeekValue = score;
            recPlayer.seek(position);
            surfaceView.seekTo((int) position);
            surfaceView.setMusicTime((int) position);
            surfaceView.redraw();
        }
    }


    /**
     * KPlayer callback. Unlike the KRecPlayer ones it does not check errorHandled, so every report
     * reaches onPlayComplete.
     */
    @Override
    public void onPlayError(int sceneId) {
        errorHandled = true;
        stopProgressLoop();
        playerCallback.onPlayComplete();
    }

    /**
     * KPlayer callback. Like onPlayError it does not check errorHandled before stopping and
     * reporting.
     */
    @Override
    public void onPlayFinished() {
        errorHandled = true;
        stopProgressLoop();
        playerCallback.onPlayComplete();
    }

    /**
     * Only for KPlayer. Setting playing here enables the UI message in progressTask. A duration of
     * 215300 ms gives 215 s for the view and analytics, while the callback gets 215300.
     */
    @Override
    public void onOpened() {
        if (kPlayer == null) {
            return;
        }
        playing = true;
        surfaceView.setIsPlaying(playing);
        long duration = getSongDuration();
        int durationMs = (int) duration;
        int durationSec = durationMs / 1000;
        surfaceView.setDuration(durationSec, 0);
        playerCallback.onDuration(durationMs);
        if(AnalyticsInit.getInstance().hasRecord(songId)){
            AnalyticsInit.getInstance().updateDuration(songId, durationSec);
        }else {
            AnalyticsInit.getInstance().addRecord(songId, 1, true, durationSec);
        }
    }

    /**
     * errorHandled lets only the first failure or finish report completion.
     */
    @Override
    public void onKRecPlayerFailed(int scene) {
        if (!errorHandled) {
            errorHandled = true;
            stopProgressLoop();
            playerCallback.onPlayComplete();
        }
    }

    /**
     * Unlike a failure, completion is posted to the top activity's UI thread.
     */
    @Override
    public void onKRecPlayerFinished() {
        if (!errorHandled) {
            errorHandled = true;
            stopProgressLoop();
            ActivityStack.getInstance().getTopActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playerCallback.onPlayComplete();
                }
            });

        }
    }

    @Override
    public void onPitchBuffer(short[] data) {
        // Ignored unless playing, songType 0, a detector exists and the mode scores.
        if (!playing || songType != 0 || vocalPitchDetector == null || !isScoreMode()) {
            return;
        }

        int playTime = 0;
        if (recPlayer != null) {
            playTime = (int) (recPlayer.getPostion() * 1000);
        } else if (kPlayer != null) {
            long mPlayTime = kPlayer.getCurPos();
            playTime = (int) mPlayTime;
        }

        byte decibel = 0;
        byte pitchScore = -1;
        byte lineScore = -1;
        short tone = -1;
        // A 3-byte result gives tone, pitch score and decibel; a 4-byte one adds a line score.
        // Null or other lengths keep the defaults: tone -1, pitch score -1, decibel 0, line score
        // -1.
        byte[] result = vocalPitchDetector.getDataOfBuf(data);
        if (result != null) {
            if (result.length == 3) {
                tone = result[0];
                pitchScore = result[1];
                decibel = result[2];
            } else if (result.length == 4) {
                tone = result[0];
                pitchScore = result[1];
                decibel = result[2];
                lineScore = result[3];
            }
        }

        if (isScoreMode()) {
            // A negative pitch score means none for this buffer. The tone point is stored either
            // way, but recordPoints grows only on a real score. A decibel point is stored for
            // every buffer.
            if (pitchScore >= 0) {
                recordPoints.add(new ScoreEntry(playTime, pitchScore));
                tonePoints.add(new TimeEntry(playTime, tone));
            } else if (isScoreMode()) {
                tonePoints.add(new TimeEntry(playTime, tone));
            }
        }
        if (isScoreMode()){
            decibelPoints.add(new DecibelPoint(playTime, decibel));
        }
        // The view always gets tone and decibel; the pitch score and callback only when it is
        // non-negative.
        if (pitchScore >= 0) {
            surfaceView.setPitchScore(pitchScore);
            playerCallback.onPitchScore(pitchScore, tone);

            surfaceView.setRecordTone(tone);// 音高

            surfaceView.setDecibel(decibel);// 设置分贝音量

        } else {
            surfaceView.setRecordTone(tone);// 音高

            surfaceView.setDecibel(decibel);// 设置分贝音量

        }

        if (isScoreMode()) {
            // Only 4-byte results with a non-negative line score reach the callback, the view and
            // scoreGrades.
            if (lineScore >= 0) {
                // 打分节奏的回调
                playerCallback.onLineScore(lineScore);
                surfaceView.setLineScore(lineScore);// 打分

                scoreGrades.add(new ScoreEntry(playTime, lineScore));
            }
        } else {
            surfaceView.setLineScore(100);// 打分
        }
    }

    /**
     * Last recorded pitch score, or 0 when there is none.
     */
    public int getLastScorePoint() {
        if (recordPoints != null && recordPoints.size() > 0) {
            ScoreEntry entry = recordPoints.get(recordPoints.size() - 1);
            if (entry != null) {
                return entry.getValue();
            }
        }
        return 0;
    }

    public void startPlayback(boolean recordMode, boolean onErBack) {
        try {

            // Score-mode setup; recordMode and onErBack are stored only here. stopped is checked
            // again after each step, and once more before opening, so a release made meanwhile
            // stops the start.
            if (isScoreMode()) {
                // 若已停止播放，不初始化打分等逻辑
                if (stopped) {
                    return;
                }
                this.recordMode = recordMode;
                this.onErBack = onErBack;
                // 初始化音高检测
                if (songType == 0 && isScoreMode()) {
                    if (vocalPitchDetector != null) {
                        vocalPitchDetector.init(buildNoteInfos(), 0);
                    }
                }
                if (stopped) {
                    return;
                }
                // On the old audio path outside record mode, the cloud session is prepared before
                // the player opens and started after it.
                if (AppUtils.isAudioVersionOld()){
                    if (!recordMode) {
                        cloudSession.prepare();
                    }
                }
            }

            if (stopped) {
                return;
            }
            openPlayerWithFallback();
            if (AppUtils.isAudioVersionOld()){
                if (!recordMode && isScoreMode()) {
                    cloudSession.start();
                    // Reset so that progressTask syncs the restarted session again.
                    this.lyricSyncDone = false;
                }
            }
            startProgressLoop();
            // pauseOnResume is static and shared by all instances. When set, playback starts and
            // is paused at once, with play state 1 shown.
            if (pauseOnResume) {
                setPlayState(1);
                pausePlayback();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopPlayback() {
        Logger.getInstance().debugLog("*************stop player");
        stopProgressLoop();
        // Cleanup runs only if a player reported it had opened. If not, the players stay open
        // until release.
        if (playing) {
            playing = false;
            if (kPlayer != null) {
                kPlayer.setListener(null);
                kPlayer.close();
                kPlayer.release();
                kPlayer = null;
            }

            if (recPlayer != null) {
                recPlayer.setListener(null);
                recPlayer.close();
                recPlayer.release();
                recPlayer = null;
            }
            if (AppUtils.isAudioVersionOld()){
                if (cloudSession != null) {
                    cloudSession.stop();
                    cloudSession.release();
                }
            }

            if (vocalPitchDetector != null) {
                vocalPitchDetector.release();
            }
            surfaceView.setIsPlaying(playing);
            // 保存打分数据
            if (isScoreMode()) {
                // Modes 6 and 7 save only decibels and tones. Mode 3 also saves pitch scores (key
                // A) and line scores (key B). The word data is dropped afterwards.
                if (playMode == 6 || playMode == 7) {
                    if (isScoreMode()){
                        SecureFileUtils.saveUEntries(scoreKeyD, decibelPoints);
                    }
                } else {
                    SecureFileUtils.saveREntries(scoreKeyA, recordPoints, false);
                    SecureFileUtils.saveREntries(scoreKeyB, scoreGrades, true);
                    SecureFileUtils.saveUEntries(scoreKeyD, decibelPoints);
                }
                SecureFileUtils.saveVEntries(scoreKeyC, tonePoints);

                clearSession();
            }
        }
    }

    public void seekPlayerTo(long position) {
        // Old audio path: the current position is read before the seek, so the session gets the
        // from and to positions plus the pending seek score. The new path seeks KRecPlayer and
        // reports progress 0 with score 0.
        if (AppUtils.isAudioVersionOld()){
            if(kPlayer != null && cloudSession != null) {
                long currentPosition = kPlayer.getCurPos();
                cloudSession.seek(currentPosition, position, pendingSeekValue);
                kPlayer.seek(position);
            }
        }else {
            if (recPlayer != null) {
                recPlayer.seek(position);
            }
            if (progressListener != null) {
                progressListener.onProgressChanged(0L, 0);
            }
        }
        surfaceView.seekTo((int) position);
        surfaceView.setMusicTime((int) position);
        surfaceView.redraw();
    }

    // 生命周期管理
    private boolean released = false;

    /**
     * released stops lyricPollTask. Removing callbacks and quitting the looper ends the worker
     * thread. Call it last: startProgressLoop and resumeProgress post to workerHandler, which is
     * null afterwards.
     */
    public void destroy() {
        released = true;
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
        if (workerHandler != null) {
            workerHandler.removeCallbacksAndMessages(null);
            workerHandler.getLooper().quit();
            workerHandler = null;
        }
    }

    /**
     * Saves whether the loop was running so that resumeProgress can restore it.
     */
    public void suspendProgress() {
        wasThreadRunning = threadRunning;
        stopProgressLoop();
    }

    /**
     * Restarts the loop only if it was running; otherwise it posts lyricPollTask to redraw until
     * the view reports it is done.
     */
    public void resumeProgress() {
        surfaceView.resume();
        if (wasThreadRunning) {
            startProgressLoop();
        } else {
            workerHandler.post(lyricPollTask);
        }
    }

    /**
     * Pauses every player present and, on the old path, the cloud session, then stops the loop so
     * the lyrics freeze.
     */
    public void pausePlayback() {
        if(recPlayer != null){
            recPlayer.pause();
        }

        if (kPlayer != null){
            kPlayer.pause();
        }

        if (AppUtils.isAudioVersionOld()) {
            if (cloudSession != null) {
                cloudSession.pause();
            }
        }

        stopProgressLoop();
        paused = true;
        surfaceView.setIsPlaying(false);
    }

    /**
     * KPlayer resumes whenever present. On the old path the cloud session resumes at KPlayer's
     * position; on the new path KRecPlayer resumes.
     */
    public void resumePlayback() {
        if (kPlayer != null) {
            kPlayer.play();
        }

        if (AppUtils.isAudioVersionOld()) {
            if (cloudSession != null) {
                if (kPlayer != null) {
                    cloudSession.resume((int) kPlayer.getCurPos());
                }
            }
        } else {
            if (recPlayer != null) {
                recPlayer.play();
            }
        }

        paused = false;
        surfaceView.setIsPlaying(true);
        startProgressLoop();
    }

    /**
     * Seeks kPlayer, or recPlayer only when there is no kPlayer, then resets the view and the
     * lyric manager to time 0.
     */
    public void resetToStart() {
        if (kPlayer != null) {
            kPlayer.seek(0);
        } else {
            if (recPlayer != null) {
                recPlayer.seek(0);
            }
        }
        if (surfaceView == null) return;
        surfaceView.seekTo(0);
        surfaceView.setMusicTime(0);
        surfaceView.resetLyrics();
        surfaceView.setLyricTime(0);
        surfaceView.redraw();
        if (lyricManager == null) return;
        lyricManager.postUpdateMulLrc(0);
    }

    /**
     * Players seek only in modes 1 and 8, but the view moves in any mode where a player exists.
     */
    public void seekToPosition(int position) {
        if (kPlayer != null) {
            if (playMode == 1 || playMode == 8) {
                kPlayer.seek(position);
            }
            surfaceView.seekTo(position);
            surfaceView.setMusicTime(position);
            surfaceView.redraw();
        }
        if (recPlayer != null) {
            if (playMode == 1 || playMode == 8) {
                recPlayer.seek(position);
            }
            surfaceView.seekTo(position);
            surfaceView.setMusicTime(position);
            surfaceView.redraw();
        }
    }

    public void setAccompVolume(float ratio) {
        if (kPlayer != null) {
            kPlayer.setAccompanyVolume(ratio);
        }
        if (recPlayer != null) {
            recPlayer.setAccompVolume(ratio);
        }
        if (!threadRunning && surfaceView != null) {
            surfaceView.redraw();
        }
    }

    /**
     * Same as setAccompVolume without the redraw.
     */
    public void applyAccompVolume(float v) {
        if (recPlayer != null) {
            recPlayer.setAccompVolume(v);
        }
        if (kPlayer != null){
            kPlayer.setAccompanyVolume(v);
        }
    }

    /**
     * When enabling, if the vocal effect is supported it is set up if needed and the player's own
     * ear-back stays off. If not supported, the player's ear-back follows recordMode, not errBack.
     */
    public void setRecordErrBack(boolean errBack) {
        onErBack = errBack;
        if (recPlayer != null) {
            if(!errBack){
                recPlayer.setOnErBack(false);
            }else{
                VocalVolumeController.Companion instance = VocalVolumeController.Companion;
                if (instance.getInstance().isSupported()) {
                    if (!instance.getInstance().isEffectReady()) {
                        instance.getInstance().initialize();
                    }
                    recPlayer.setOnErBack(false);
                } else {
                    recPlayer.setOnErBack(recordMode);
                }
            }

        }
    }

    /**
     * Modes 3, 6 and 7 record and save scores; every other mode only plays.
     */
    private boolean isScoreMode() {
        return playMode == 3 || playMode == 6 || playMode == 7;
    }

    /**
     * 设置播放音频路径
     *
     * @param mp3Path 音频文件路径
     */
    public void setMp3Path(String mp3Path) {
        this.mp3Path = mp3Path;
    }

    public void setButtonListener(PlayButtonListener listener) {
        surfaceView.setPlayUIBtnAndTitleListener(listener);
    }

    public void setPlayerCallback(PlayerCallback listener) {
        playerCallback = listener;
    }

    public void clearDisplay() {
        surfaceView.clearDisplay();
    }

    /**
     * Total time is shown relative to the first word's start from getFirstLineTime.
     */
    public void setTotalMs(int totalMs) throws SongException {
        surfaceView.setTotalTime(totalMs, getFirstLineTime());
    }

    public String getCurrentTimeText() {
        return surfaceView.getCurrTimeStr();
    }

    public void setSongInfo(String info) {
        surfaceView.setSongInfo(info);
    }

    public void setVolumeMax(int max) {
        surfaceView.setVolMax(max);
    }

    public void setVolumeProgress(int progress) {
        surfaceView.setVolProgress(progress);
    }

    public void setProgressTime(long time) {
        surfaceView.setProgressTime(time);
    }

    public void clearPitch() throws SongException {
        surfaceView.clearPitch();
    }

    /**
     * Narrows the cached ms duration to int.
     */
    public int getDurationAsInt() {
        return (int) getSongDuration();
    }

    public String getTotalTimeText() {
        return surfaceView.getTotalTimeStr();
    }

    public boolean isSongEnded() {
        return songEnded;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isSurfaceBusy() {
        return surfaceView.isBusy();
    }


    /**
     * Raw playback buffers are ignored; pitch data arrives through onPitchBuffer.
     */
    @Override
    public void onPlayBuffer(short[] buffer, int size) { }

    public void setHighlightLine(int line) {
        surfaceView.highlightLine(line, false);
    }

    public void setAlbumBitmap(Bitmap bitmap) {
        surfaceView.setAlbumPic(bitmap);
    }

    public void setButtonState(int state) throws SongException {
        surfaceView.setButtonPlayState(state);
    }

    public void setSeekBarListener(ProgressChangeListener listener) {
        surfaceView.setCustomSeekBarListener(listener);
    }

    /**
     * KRecPlayer pitch buffers take the same path as other pitch buffers.
     */
    @Override
    public void onKRecPlayerPitchBufOut(short[] data) {
        onPitchBuffer(data);
    }

    /**
     * Status 1 is treated as opened: the duration in seconds, e.g. 215.3 truncated to 215, goes to
     * the view and analytics, and 215000 ms to the callback. A pending seek is reported at status
     * 2 and cleared only when a listener exists. A seek with score 0 counts as none pending, so it
     * is never reported.
     */
    @Override
    public void onKRecPlayerStatusChanged(int status){
        Logger.kLog("播放器状态 ==   " + status);
        if (status == 1) {
            int duration = (int) recPlayer.getDuration();
            playing = true;
            surfaceView.setIsPlaying(playing);
            surfaceView.setDuration(duration, 0);
            playerCallback.onDuration( duration * 1000);
            if(AnalyticsInit.getInstance().hasRecord(songId)){
                AnalyticsInit.getInstance().updateDuration(songId, duration);
            }else {
                AnalyticsInit.getInstance().addRecord(songId, 1, true, duration);
            }
        }
        if (pendingSeekValue != 0) {// 进度拖动
            if (seekPendingFlag && status == 2) {
                if (progressListener != null) {
                    progressListener.onProgressChanged(0L, pendingSeekValue);
                    seekPendingFlag = false;
                    pendingSeekValue = 0;
                }
            }
        }
    }

}
