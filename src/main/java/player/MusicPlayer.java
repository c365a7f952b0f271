package player;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

/**
 * Plays one song at a time from its URL on {@link PlayerManager}'s MediaPlayer. States:
 * {@link #STATE_IDLE}, {@link #STATE_PAUSED}, {@link #STATE_PLAYING}, {@link #STATE_COMPLETED} and
 * {@link #STATE_PREPARING} (while the URL loads; play requests are ignored then by callers).
 */
public class MusicPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    public static final int STATE_IDLE = 0;
    public static final int STATE_PAUSED = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_COMPLETED = 3;
    public static final int STATE_PREPARING = 4;

    /** Name of the event that tells observers the play state changed. */
    public static final String STATE_CHANGED_EVENT = "MusicPlayerStateChanged";
    public static final String playerStateEvent = STATE_CHANGED_EVENT;

    private static MusicPlayer instance;

    public String shareSongId;
    public String shareUserId;
    public String currentUserId;
    public String currentOwnerId;
    public String currentAlbumId;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private String currentUrl;
    private int state = STATE_IDLE;
    private boolean inBackground;
    private boolean resumeWhenPrepared = true;

    private MusicPlayer() {
    }

    public static synchronized MusicPlayer getInstance() {
        if (instance == null) {
            instance = new MusicPlayer();
        }
        return instance;
    }

    private MediaPlayer player() {
        PlayerManager manager = PlayerManager.getInstance();
        if (player == null || manager.isReleased()) {
            player = manager.getPlayer();
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            state = STATE_IDLE;
        }
        return player;
    }

    /** Starts playing [url] from the beginning; the same URL while paused resumes instead. */
    public void play(String url) {
        if (url == null || url.isEmpty()) {
            return;
        }
        if (url.equals(currentUrl) && state == STATE_PAUSED) {
            resume();
            return;
        }
        MediaPlayer mp = player();
        try {
            mp.reset();
            currentUrl = url;
            mp.setDataSource(url);
            resumeWhenPrepared = true;
            setState(STATE_PREPARING);
            mp.prepareAsync();
        } catch (Exception e) {
            currentUrl = null;
            setState(STATE_IDLE);
        }
    }

    public void pause() {
        if (state == STATE_PLAYING) {
            player().pause();
            setState(STATE_PAUSED);
        } else if (state == STATE_PREPARING) {
            resumeWhenPrepared = false;
        }
    }

    public void resume() {
        if (state == STATE_PAUSED || state == STATE_COMPLETED) {
            player().start();
            setState(STATE_PLAYING);
        } else if (state == STATE_PREPARING) {
            resumeWhenPrepared = true;
        }
    }

    public void togglePlayState() {
        if (state == STATE_PLAYING) {
            pause();
        } else {
            resume();
        }
    }

    /** Brings the state back in line with the MediaPlayer after it was changed elsewhere. */
    public void syncPlayState() {
        if (player == null || PlayerManager.getInstance().isReleased()) {
            setState(STATE_IDLE);
        } else if (state == STATE_PLAYING && !player.isPlaying()) {
            setState(STATE_PAUSED);
        } else if (state == STATE_PAUSED && player.isPlaying()) {
            setState(STATE_PLAYING);
        }
    }

    public void stop() {
        if (player != null && !PlayerManager.getInstance().isReleased()) {
            player.reset();
        }
        setState(STATE_IDLE);
    }

    public void reset() {
        stop();
        currentUrl = null;
    }

    /** Stops playback for good, as when the app exits. */
    public void stopPlayback() {
        reset();
        PlayerManager.getInstance().release();
        player = null;
    }

    public void seekTo(int positionMs) {
        if (state == STATE_PLAYING || state == STATE_PAUSED || state == STATE_COMPLETED) {
            player().seekTo(positionMs);
        }
    }

    public int getDuration() {
        if (state == STATE_PLAYING || state == STATE_PAUSED || state == STATE_COMPLETED) {
            return player().getDuration();
        }
        return 0;
    }

    public int getCurrentPosition() {
        if (state == STATE_PLAYING || state == STATE_PAUSED || state == STATE_COMPLETED) {
            return player().getCurrentPosition();
        }
        return 0;
    }

    public int getState() {
        return state;
    }

    public int getPlayState() {
        return state;
    }

    public void setInBackground(boolean inBackground) {
        this.inBackground = inBackground;
    }

    public void onActivityResumed(Activity activity) {
        inBackground = false;
        syncPlayState();
    }

    /** In the background only a song that is playing keeps its player; an idle one is freed. */
    public void onEnterBackground() {
        if (state == STATE_IDLE && player != null) {
            PlayerManager.getInstance().release();
            player = null;
        }
    }

    private void setState(int newState) {
        state = newState;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (resumeWhenPrepared) {
            mp.start();
            setState(STATE_PLAYING);
        } else {
            setState(STATE_PAUSED);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        setState(STATE_COMPLETED);
        // A song that ends while the app is in the background frees the player.
        if (inBackground) {
            stopPlayback();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        mainHandler.post(() -> {
            if (player != null && !PlayerManager.getInstance().isReleased()) {
                player.reset();
            }
            currentUrl = null;
            setState(STATE_IDLE);
        });
        return true;
    }
}
