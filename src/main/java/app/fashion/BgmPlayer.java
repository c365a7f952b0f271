/*
 * Plays the looping fashion-show background track through one shared MediaPlayer. setEnabled is
 * the switch: enabling calls play, and disabling releases the player. play creates the player on
 * demand and starts it only while enabled. pause keeps the player so a later play resumes it,
 * while release and the error listener drop it so the next play builds a fresh one.
 */
package app.fashion;

import android.content.Context;
import android.media.MediaPlayer;

import com.app.hero.ui.R;

/**
 * 时装秀背景音乐播放器
 */
public class BgmPlayer {

    private MediaPlayer player;
    private boolean enabled;
    private static BgmPlayer instance;

    private void prepare(Context context) {
        try {
            // MediaPlayer.create returns null on failure; the next call then throws, and the catch
            // leaves player null.
            player = MediaPlayer.create(context, R.raw.fashion_show_bgm);
            player.setLooping(true);
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    try {
                        mp.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Clears the field only if it still points at the failed instance, so a newer
                    // player is kept.
                    if (player == mp) {
                        player = null;
                    }
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            player = null;
        }
    }

    public static BgmPlayer getInstance() {
        if (instance == null) {
            instance = new BgmPlayer();
        }
        return instance;
    }

    public void release() {
        if (player != null) {
            try {
                player.stop();
                player.release();
                player = null;
            } catch (Exception e) {
                e.printStackTrace();
                player = null;
            }
        }
    }

    public void pause() {
        if (this.player != null && player.isPlaying()) {
            player.pause();
        }
    }

    public void play(Context context) {
        if (enabled) {
            if (player == null) {
                prepare(context);
            }
            if (player != null && !player.isPlaying()) {
                player.start();
            }
        }
    }

    public void setEnabled(boolean enabled, Context context) {
        this.enabled = enabled;
        if (enabled) {
            play(context);
        } else {
            release();
        }
    }

}
