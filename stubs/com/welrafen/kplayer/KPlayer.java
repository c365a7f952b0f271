// Stand-in for the native KPlayer accompaniment engine (com.welrafen.kplayer), which no served
// package provides. It plays the file or stream with MediaPlayer; the engine's mixing (separate
// accompaniment and vocal volumes, key shift, reverb) is not available, so those settings are kept
// and read back, and the volume of the one track follows the accompaniment volume; openReverb
// plays a recording's voice beside it at the vocal volume.
package com.welrafen.kplayer;

import android.media.MediaPlayer;

import java.net.HttpURLConnection;

public class KPlayer {
    private final MediaPlayer player = new MediaPlayer();
    private final LeadTrack lead = new LeadTrack();
    /** The recorded voice that openReverb plays over the accompaniment, shifted by vocalOffset ms. */
    private final LeadTrack vocal = new LeadTrack();
    private long vocalOffset;
    private long startTime;
    private KPlayerObs listener;
    private boolean opened;
    private boolean released;
    private float accompanyVolume = 1f;
    private float volume = 1f;
    private float reverbGain;
    private int key;

    public KPlayer(KPlayerObs listener) {
        this.listener = listener;
        player.setOnCompletionListener(mp -> {
            KPlayerObs l = this.listener;
            if (l != null) {
                l.onPlayFinished();
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            opened = false;
            KPlayerObs l = this.listener;
            if (l != null) {
                l.onPlayError(what);
            }
            return true;
        });
    }

    public void setListener(KPlayerObs listener) {
        this.listener = listener;
    }

    /** Opens a local file; 0 on success, -1 when it can't be read. */
    public synchronized int open(String path) {
        if (released || path == null) {
            return -1;
        }
        vocal.release();
        vocalOffset = 0;
        try {
            player.reset();
            opened = false;
            player.setDataSource(path);
            player.prepare();
        } catch (Exception e) {
            return -1;
        }
        return onPrepared();
    }

    /** Opens the stream behind a connection; 0 on success, -1 on failure. */
    public synchronized int open(HttpURLConnection connection) {
        if (released || connection == null) {
            return -1;
        }
        try {
            player.reset();
            opened = false;
            player.setDataSource(connection.getURL().toString());
            player.prepare();
        } catch (Exception e) {
            return -1;
        } finally {
            connection.disconnect();
        }
        return onPrepared();
    }

    /** Opens a local file and starts from {@code startMs}; getStartTime() tells where it landed. */
    public synchronized int openFrom(String path, long startMs) {
        int result = open(path);
        if (result == 0 && startMs > 0) {
            player.seekTo((int) startMs);
        }
        startTime = opened ? player.getCurrentPosition() : 0;
        return result;
    }

    /** Where the last openFrom started, in ms. */
    public long getStartTime() {
        return startTime;
    }

    /**
     * Opens a recording: the accompaniment {@code accompanyPath} and the recorded voice
     * {@code voicePath} over it, the voice shifted by {@code offsetMs} (positive plays it later).
     */
    public synchronized int openReverb(String voicePath, String accompanyPath, long offsetMs) {
        int result = open(accompanyPath);
        vocalOffset = offsetMs;
        vocal.setPath(result == 0 ? voicePath : null);
        vocal.setOn(true);
        vocal.setVolume(volume);
        if (result == 0) {
            vocal.follow(false, -vocalOffset);
        }
        return result;
    }

    /** Moves the recorded voice by {@code deltaMs} more against the accompaniment. */
    public synchronized void offset(long deltaMs) {
        vocalOffset += deltaMs;
        if (opened) {
            vocal.follow(player.isPlaying(), player.getCurrentPosition() - vocalOffset);
        }
    }

    private int onPrepared() {
        opened = true;
        applyVolume();
        KPlayerObs l = listener;
        if (l != null) {
            l.onOpened();
        }
        return 0;
    }

    public synchronized void play() {
        if (opened) {
            player.start();
            lead.follow(true, player.getCurrentPosition());
            vocal.follow(true, player.getCurrentPosition() - vocalOffset);
        }
    }

    public synchronized void pause() {
        if (opened && player.isPlaying()) {
            player.pause();
            lead.follow(false, player.getCurrentPosition());
            vocal.follow(false, player.getCurrentPosition() - vocalOffset);
        }
    }

    public synchronized void seek(long positionMs) {
        if (opened) {
            player.seekTo((int) Math.max(0, positionMs));
            lead.follow(player.isPlaying(), positionMs);
            vocal.follow(player.isPlaying(), positionMs - vocalOffset);
        }
    }

    public synchronized long getCurPos() {
        return opened ? player.getCurrentPosition() : 0;
    }

    public synchronized long getDuration() {
        return opened ? player.getDuration() : 0;
    }

    public synchronized boolean getIsRunning() {
        return opened && player.isPlaying();
    }

    public synchronized void close() {
        if (!released) {
            player.reset();
            lead.follow(false, 0);
            vocal.release();
        }
        opened = false;
    }

    public synchronized void release() {
        if (!released) {
            released = true;
            opened = false;
            player.release();
            lead.release();
            vocal.release();
        }
    }

    public synchronized void setAccompanyVolume(float accompanyVolume) {
        this.accompanyVolume = accompanyVolume;
        applyVolume();
    }

    public float getAccompanyVolume() {
        return accompanyVolume;
    }

    /** The vocal track's volume: the recorded voice of openReverb, else only kept. */
    public void setVolume(float volume) {
        this.volume = volume;
        vocal.setVolume(volume);
    }

    public void setReverbGain(float reverbGain) {
        this.reverbGain = reverbGain;
    }

    public float getReverbGain() {
        return reverbGain;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }

    /** The lead track's file; {@code type} is the engine's format code. */
    public void setLeadSongPath(String path, int type) {
        lead.setPath(path);
        synchronized (this) {
            if (opened) {
                lead.follow(player.isPlaying(), player.getCurrentPosition());
            }
        }
    }

    public float getLeadSongVolume() {
        return lead.getVolume();
    }

    public void setLeadSongVolume(float volume) {
        lead.setVolume(volume);
    }

    public boolean getUseLeadSong() {
        return lead.isOn();
    }

    public void setUseLeadSong(boolean use) {
        lead.setOn(use);
    }

    private void applyVolume() {
        if (opened) {
            float v = Math.max(0f, Math.min(1f, accompanyVolume));
            player.setVolume(v, v);
        }
    }
}
