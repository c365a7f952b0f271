// Stand-in for the native KRecPlayer karaoke engine (com.welrafen.krecplayer), which no served
// package provides. The engine plays the accompaniment while it records the singer and mixes both
// into a file; this stand-in plays the accompaniment with MediaPlayer and reports status changes
// (1 playing, 2 paused, 0 closed). Microphone capture, the ear-return and the mix are not
// available, so no recording is written; volume, key and reverb settings are kept and read back.
// Positions and durations are in seconds, seek takes milliseconds.
package com.welrafen.krecplayer;

import android.media.MediaPlayer;

import com.welrafen.kplayer.LeadTrack;

public class KRecPlayer {
    public static final int STATUS_CLOSED = 0;
    public static final int STATUS_PLAYING = 1;
    public static final int STATUS_PAUSED = 2;

    private final MediaPlayer player = new MediaPlayer();
    private final LeadTrack lead = new LeadTrack();
    private KRecRlayerObs listener;
    private boolean opened;
    private boolean released;
    private float accompVolume = 1f;
    private float recordVolume = 1f;
    private float reverbGain;
    private float sysVolume = 1f;
    private int key;
    private boolean erBack;

    public KRecPlayer() {
        player.setOnCompletionListener(mp -> {
            KRecRlayerObs l = listener;
            if (l != null) {
                l.onKRecPlayerFinished();
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            opened = false;
            KRecRlayerObs l = listener;
            if (l != null) {
                l.onKRecPlayerFailed(what);
            }
            return true;
        });
    }

    public void setListener(KRecRlayerObs listener) {
        this.listener = listener;
    }

    public int open(String accompanyPath, String recordPath, String savePath) {
        return open(accompanyPath, recordPath, savePath, 0f);
    }

    /** Opens the accompaniment at {@code startSeconds}; 0 on success, -1 on failure. */
    public synchronized int open(String accompanyPath, String recordPath, String savePath, float startSeconds) {
        if (released || accompanyPath == null) {
            return -1;
        }
        try {
            player.reset();
            opened = false;
            player.setDataSource(accompanyPath);
            player.prepare();
            if (startSeconds > 0) {
                player.seekTo((int) (startSeconds * 1000));
            }
        } catch (Exception e) {
            KRecRlayerObs l = listener;
            if (l != null) {
                l.onKRecPlayerFailed(-1);
            }
            return -1;
        }
        opened = true;
        applyVolume();
        return 0;
    }

    public synchronized void play() {
        if (opened) {
            player.start();
            lead.follow(true, player.getCurrentPosition());
            status(STATUS_PLAYING);
        }
    }

    public synchronized void pause() {
        if (opened && player.isPlaying()) {
            player.pause();
            lead.follow(false, player.getCurrentPosition());
            status(STATUS_PAUSED);
        }
    }

    public synchronized void seek(long positionMs) {
        if (opened) {
            player.seekTo((int) Math.max(0, positionMs));
            lead.follow(player.isPlaying(), positionMs);
        }
    }

    public synchronized double getPostion() {
        return opened ? player.getCurrentPosition() / 1000.0 : 0;
    }

    public synchronized double getDuration() {
        return opened ? player.getDuration() / 1000.0 : 0;
    }

    public synchronized void close() {
        if (!released) {
            player.reset();
            lead.follow(false, 0);
        }
        if (opened) {
            opened = false;
            status(STATUS_CLOSED);
        }
    }

    public synchronized void release() {
        if (!released) {
            released = true;
            opened = false;
            player.release();
            lead.release();
        }
    }

    private void status(int status) {
        KRecRlayerObs l = listener;
        if (l != null) {
            l.onKRecPlayerStatusChanged(status);
        }
    }

    public synchronized void setAccompVolume(float accompVolume) {
        this.accompVolume = accompVolume;
        applyVolume();
    }

    public float getAccompVolume() {
        return accompVolume;
    }

    public void setRecordVolume(float recordVolume) {
        this.recordVolume = recordVolume;
    }

    public float getRecordVolume() {
        return recordVolume;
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

    /** The system volume the engine balances the recording against; MediaPlayer already follows it. */
    public void setSysVolume(float sysVolume) {
        this.sysVolume = sysVolume;
    }

    /** Ear-return (hearing one's own voice in the headset); kept, as there is no capture here. */
    public void setOnErBack(boolean erBack) {
        this.erBack = erBack;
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
            float v = Math.max(0f, Math.min(1f, accompVolume));
            player.setVolume(v, v);
        }
    }
}
