package com.app.hero.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.app.hero.ui.context.BaseActivity;
import com.app.hero.ui.player.PlayUISurfaceView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.chorus.download.LocalSongStore;
import app.chorus.download.TextLoader;
import app.chorus.download.WavPathStore;
import app.data.PlayerCallback;
import app.data.SongPlayer;
import app.util.AppUtils;
import app.util.Logger;
import app.util.PathEncoder;
import app.util.StorageUtil;
import model.AwardData;
import model.SongInfo;

/**
 * The sing/play screen: plays a song's accompaniment with its lyrics on a PlayUISurfaceView through
 * SongPlayer, recording the voice in the singing modes.
 */
public class PlayActivity extends BaseActivity implements PlayerCallback {
    /** Set when a recording was saved, so that the works lists reload. */
    public static boolean songSaved = false;

    private SongPlayer songPlayer;
    private PlayUISurfaceView surfaceView;
    private int currentMode;
    private int recordMode = -1;
    private String songId;
    private String songPath;
    private String lyricPath;
    private int songType;
    private SongInfo songInfo;
    /** The saved work played back, or null when a song is sung or played. */
    private AwardData record;
    private String recordId;
    private String saveFilePath;
    private int durationMs;
    private int scoreSum;
    private int scoreLines;
    private boolean ended;

    public static void startPlayActivity(Activity activity, SongInfo song, AwardData record, int mode) {
        Intent intent = new Intent(activity, PlayActivity.class);
        intent.putExtra("mode", mode);
        intent.putExtra("songInfo", song);
        intent.putExtra("hasRecord", record != null);
        intent.putExtra("record", record);
        activity.startActivity(intent);
    }

    /** Opens a downloaded song by id from a web order: mode, part and type as the order gives them. */
    public static void launch(Activity activity, String songId, int source, int mode, String singId,
                              String modeText, String song, String artist, String typeValue) {
        SongInfo info = new SongInfo();
        info.setSongId(songId);
        info.setSongName(song);
        info.setArtist(artist);
        info.setSource(source);
        startPlayActivity(activity, info, null, mode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentMode = getIntent().getIntExtra("mode", 3);
        SongInfo info = (SongInfo) getIntent().getSerializableExtra("songInfo");
        songInfo = info;
        record = (AwardData) getIntent().getSerializableExtra("record");
        songId = record != null ? record.getSongId() : info != null ? info.getSongId() : null;
        songType = info != null ? info.getSongType() : 0;
        songPath = info != null && info.getPlayPath() != null ? info.getPlayPath() : PathEncoder.SongPaths.INSTANCE.getSongFilePath(songId);
        if (record != null) {
            songPath = new File(record.getStoreDir(), record.getFileName()).getPath();
            // Once converted, the recording is the encrypted MP3 beside it (Wav2Mp3Converter).
            if (!new File(songPath).exists()) {
                songPath = AppUtils.getPlayableTempPath(songPath + "_mp3");
            }
        }
        // A joined chorus's lyric is downloaded under its chorus id, as its accompaniment.
        lyricPath = PathEncoder.SongPaths.INSTANCE.getLyricFilePath(info != null && info.getChorusId() != null ? info.getChorusId() : songId);
        // Singing modes record; playing a saved work back does not.
        if (AppUtils.isSpecialType(currentMode) && !getIntent().getBooleanExtra("hasRecord", false)) {
            recordMode = 0;
        }
        surfaceView = new PlayUISurfaceView(this);
        FrameLayout root = new FrameLayout(this);
        root.addView(surfaceView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(root);
        surfaceView.post(this::startSong);
    }

    private void startSong() {
        try {
            // A saved work is listened to (mode 1, the file player); other modes play as asked.
            songPlayer = new SongPlayer(surfaceView, record != null ? 1 : currentMode, songType, recordMode != -1, songId,
                    surfaceView.getWidth(), surfaceView.getHeight(), this);
            songPlayer.setPlayerCallback(this);
            songPlayer.setMp3Path(songPath);
            songPlayer.loadLyric(lyricPath, songType, null);
            if (recordMode != -1) {
                recordId = "rec" + System.currentTimeMillis();
                String dir = StorageUtil.PathEncoder.INSTANCE.getLocalRecordDirPath(null);
                saveFilePath = new File(dir, recordId + ".wav").getPath();
                songPlayer.setRecordPaths(saveFilePath, new File(dir, recordId + ".pcm").getPath());
                // The score files of the recording (pitch points, line scores, tones, levels); without
                // them the sung buffers are never scored.
                StorageUtil.PathEncoder.PathBuilder paths = StorageUtil.PathEncoder.builder;
                songPlayer.initScoreLists(paths.getWordScorePath(recordId), paths.getTotalScorePath(recordId),
                        paths.getToneDataPath(recordId), paths.getAuxPath(recordId));
            }
            songPlayer.startPlayback(recordMode != -1, false);
            songPlayer.resumePlayback();
        } catch (Exception e) {
            Logger.getInstance().debugLog("play failed: " + e);
            finish();
        }
    }

    /** Sings the song again from its start. */
    public void restartSong() {
        if (songPlayer != null) {
            songPlayer.resetToStart();
            ended = false;
            songPlayer.resumePlayback();
        }
    }

    @Override
    public void onSingStart() {
    }

    @Override
    public void onSongEnd() {
    }

    @Override
    public void onProgress(int positionMs) {
    }

    @Override
    public void onPlayComplete() {
        runOnUiThread(this::endSong);
    }

    @Override
    public void onDuration(int durationMs) {
        this.durationMs = durationMs;
    }

    @Override
    public void onPitchScore(byte pitchScore, short tone) {
    }

    @Override
    public void onLineScore(int lineScore) {
        scoreSum += lineScore;
        scoreLines++;
    }

    @Override
    public void onMagicEditEnd() {
    }

    /** The song is over: a recording is saved to my recordings and shown there, anything else closes. */
    private void endSong() {
        if (ended || songPlayer == null) {
            return;
        }
        ended = true;
        songPlayer.stopPlayback();
        if (recordMode != -1) {
            if (new File(saveFilePath).exists()) {
                LocalSongStore.getInstance().saveRecord(buildRecord());
                songSaved = true;
                // Queued for its MP3, which the converter writes beside it ("_mp3").
                WavPathStore.getInstance().addPath(saveFilePath);
                WavPathStore.getInstance().ensureCache();
            }
            startActivity(new Intent(this, MyRecordSongActivity.class));
        }
        finish();
    }

    private AwardData buildRecord() {
        File file = new File(saveFilePath);
        AwardData data = new AwardData();
        data.setId(recordId);
        data.setRecordId(recordId);
        data.setSongId(songId);
        data.setMid(songId);
        data.setSongName(songInfo != null ? songInfo.getSongName() : songId);
        data.setArtist(songInfo != null ? songInfo.getArtist() : null);
        data.setStoreDir(file.getParent());
        data.setFileName(file.getName());
        data.setDuration(durationMs / 1000);
        data.setScore(scoreLines > 0 ? scoreSum / scoreLines : 0);
        data.setSingMode(currentMode);
        data.setSource(songInfo != null ? songInfo.getSource() : 0);
        data.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
        data.setLyrics(TextLoader.getInstance().loadText(lyricPath));
        return data;
    }

    public int getCurrentMode() {
        return currentMode;
    }

    /** -1 when the screen is not recording. */
    public int getRecordMode() {
        return recordMode;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (songPlayer != null) {
            songPlayer.pausePlayback();
        }
    }

    @Override
    protected void onDestroy() {
        if (songPlayer != null) {
            songPlayer.release();
            songPlayer.destroy();
            songPlayer = null;
        }
        super.onDestroy();
    }
}
