package com.app.hero.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.app.hero.ui.context.BaseActivity;
import com.app.hero.ui.player.PlayUISurfaceView;

import app.data.SongPlayer;
import app.util.AppUtils;
import app.util.Logger;
import app.util.PathEncoder;
import model.AwardData;
import model.SongInfo;

/**
 * The sing/play screen: plays a song's accompaniment with its lyrics on a PlayUISurfaceView through
 * SongPlayer, recording the voice in the singing modes.
 */
public class PlayActivity extends BaseActivity {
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

    public static void startPlayActivity(Activity activity, SongInfo song, AwardData record, int mode) {
        Intent intent = new Intent(activity, PlayActivity.class);
        intent.putExtra("mode", mode);
        intent.putExtra("songInfo", song);
        intent.putExtra("hasRecord", record != null);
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
        songId = info != null ? info.getSongId() : null;
        songType = info != null ? info.getSongType() : 0;
        songPath = info != null && info.getPlayPath() != null ? info.getPlayPath() : PathEncoder.SongPaths.INSTANCE.getSongFilePath(songId);
        lyricPath = PathEncoder.SongPaths.INSTANCE.getLyricFilePath(songId);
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
            songPlayer = new SongPlayer(surfaceView, currentMode, songType, recordMode != -1, songId,
                    surfaceView.getWidth(), surfaceView.getHeight(), this);
            songPlayer.setMp3Path(songPath);
            songPlayer.loadLyric(lyricPath, songType, null);
            songPlayer.startPlayback(recordMode != -1, false);
        } catch (Exception e) {
            Logger.getInstance().debugLog("play failed: " + e);
            finish();
        }
    }

    /** Sings the song again from its start. */
    public void restartSong() {
        if (songPlayer != null) {
            songPlayer.resetToStart();
            songPlayer.startPlayback(recordMode != -1, false);
        }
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
            songPlayer = null;
        }
        super.onDestroy();
    }
}
