package app.chat;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import app.network.HttpClientUtil;
import chatadapter.MessageAdapter;

/**
 * Plays the voice messages of a chat, one at a time. A voice that is not yet at its path is
 * downloaded there from its url first. Tapping the voice that is playing stops it.
 */
public class VoicePlayer {

    /** Told onMessageUpdated(path, true) when a voice starts and (null, true) when it stops. */
    public MessageAdapter.OnImageClickListener listener;

    public final HeadsetController headsetController = new HeadsetController();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private String playingPath;
    private boolean paused;
    private String pendingPath;
    private final Set<String> downloading = new HashSet<>();

    /** Plays the voice at path, fetching it from url when the file is missing. */
    public void updateAvatar(final String url, final String path) {
        if (path == null) {
            return;
        }
        if (path.equals(playingPath)) {
            stop();
            return;
        }
        stop();
        pendingPath = path;
        if (downloading.contains(path)) {
            return;
        }
        if (new File(path).exists()) {
            play(path);
            return;
        }
        downloading.add(path);
        new Thread(() -> {
            boolean loaded = false;
            try {
                loaded = new HttpClientUtil().download(url, path);
            } catch (Exception e) {
                e.printStackTrace();
            }
            final boolean done = loaded;
            mainHandler.post(() -> {
                downloading.remove(path);
                if (done && path.equals(pendingPath)) {
                    play(path);
                }
            });
        }).start();
    }

    public boolean isPlaying(String path) {
        return path != null && path.equals(playingPath) && !paused;
    }

    /** Holds the voice that is playing, e.g. while the user records; resumePlayback goes on. */
    public void stopPlayback() {
        if (player != null && player.isPlaying()) {
            player.pause();
            paused = true;
        }
    }

    public void resumePlayback() {
        if (player != null && paused) {
            player.start();
            paused = false;
        }
    }

    public void release() {
        stop();
        listener = null;
    }

    private void play(String path) {
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(path);
            mp.setOnCompletionListener(done -> stop());
            mp.prepare();
            mp.start();
        } catch (Exception e) {
            e.printStackTrace();
            mp.release();
            return;
        }
        player = mp;
        playingPath = path;
        paused = false;
        if (listener != null) {
            listener.onMessageUpdated(path, true);
        }
    }

    private void stop() {
        pendingPath = null;
        if (player == null) {
            return;
        }
        player.release();
        player = null;
        playingPath = null;
        paused = false;
        if (listener != null) {
            listener.onMessageUpdated(null, true);
        }
    }

    /** Headset state: a voice playing when the headset is pulled out is held, not sent to the speaker. */
    public class HeadsetController {
        public void setHeadsetPlugged(boolean plugged) {
            if (!plugged) {
                stopPlayback();
            }
        }
    }
}
