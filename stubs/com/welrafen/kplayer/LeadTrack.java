// Part of the stand-in for the native KPlayer/KRecPlayer engines (com.welrafen.kplayer), which no
// served package provides: the lead (original singer's) track the engines can play along with the
// accompaniment, here a second MediaPlayer kept at the same position.
package com.welrafen.kplayer;

import android.media.MediaPlayer;

public final class LeadTrack {
    private MediaPlayer player;
    private float volume = 1f;
    private boolean on;

    public synchronized void setPath(String path) {
        release();
        if (path == null) {
            return;
        }
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(path);
            mp.prepare();
            player = mp;
            applyVolume();
        } catch (Exception e) {
            mp.release();
        }
    }

    public synchronized float getVolume() {
        return volume;
    }

    public synchronized void setVolume(float volume) {
        this.volume = volume;
        applyVolume();
    }

    public synchronized boolean isOn() {
        return on;
    }

    public synchronized void setOn(boolean on) {
        this.on = on;
        applyVolume();
    }

    /** Follows the accompaniment: playing from {@code positionMs} or paused. */
    public synchronized void follow(boolean playing, long positionMs) {
        if (player == null) {
            return;
        }
        player.seekTo((int) Math.max(0, positionMs));
        if (playing && !player.isPlaying()) {
            player.start();
        } else if (!playing && player.isPlaying()) {
            player.pause();
        }
    }

    public synchronized void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void applyVolume() {
        if (player != null) {
            float v = on ? Math.max(0f, Math.min(1f, volume)) : 0f;
            player.setVolume(v, v);
        }
    }
}
