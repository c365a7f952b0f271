// Stand-in for the native KPlayer accompaniment engine (com.welrafen.kplayer), which no served
// package provides. It plays the file or stream with MediaPlayer; the engine's mixing (separate
// accompaniment and vocal volumes, key shift, reverb) is not available, so those settings are kept
// and read back, and the volume of the one track follows the accompaniment volume.
package com.welrafen.kplayer;

import android.media.MediaPlayer;

import java.net.HttpURLConnection;

public class KPlayer {
    private final MediaPlayer player = new MediaPlayer();
    private final LeadTrack lead = new LeadTrack();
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
        }
    }

    public synchronized void pause() {
        if (opened && player.isPlaying()) {
            player.pause();
            lead.follow(false, player.getCurrentPosition());
        }
    }

    public synchronized void seek(long positionMs) {
        if (opened) {
            player.seekTo((int) Math.max(0, positionMs));
            lead.follow(player.isPlaying(), positionMs);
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
        }
        opened = false;
    }

    public synchronized void release() {
        if (!released) {
            released = true;
            opened = false;
            player.release();
            lead.release();
        }
    }

    public synchronized void setAccompanyVolume(float accompanyVolume) {
        this.accompanyVolume = accompanyVolume;
        applyVolume();
    }

    public float getAccompanyVolume() {
        return accompanyVolume;
    }

    /** The vocal track's volume; this stand-in plays one track, so it is only kept. */
    public void setVolume(float volume) {
        this.volume = volume;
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
