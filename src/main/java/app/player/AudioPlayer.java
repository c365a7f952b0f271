/*
 * Wraps two playback backends, Android's MediaPlayer and a KPlayer instance, behind one set of
 * control methods, choosing between them with the useMediaPlayer flag that the constructor sets to
 * true. Callers load a source with loadSource, which clears the prepared flag; the backend's
 * prepared callback sets it again and forwards onPrepared to the ActivityStateListener, and only
 * then do start, pause and stop act. Completion and error callbacks from either backend are
 * relayed to the same listener. After release, the released flag makes the query methods return
 * fallback values, and the MediaPlayer reference becomes null so later loads do nothing.
 */
package app.player;

import app.network.HttpClientUtil;
import util.Logger;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.welrafen.kplayer.KPlayer;
import com.welrafen.kplayer.KPlayerObs;

import java.util.regex.Pattern;

public class AudioPlayer implements KPlayerObs,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
    /**
     * Last source handed to loadSource; it is stored before the backend opens it, so getPath
     * reports it even when opening throws.
     */
    private String path = null;
    private KPlayer netPlayer = null;
    private MediaPlayer mediaPlayer = null;
    private ActivityStateListener listener;
    /**
     * Set by release and never cleared in this class; once true, position, duration and isPlaying
     * report 0 or false.
     */
    private boolean released;
    /**
     * True only between a backend's prepared callback and the next loadSource, stop or release;
     * start and pause are ignored while it is false.
     */
    private boolean prepared;
    private boolean useMediaPlayer;
    /**
     * Created lazily by getStreamResolver, and only when KPlayer opens a path that matches the
     * network URL pattern.
     */
    private HttpClientUtil streamResolver = null;

    /**
     * Builds and wires the MediaPlayer at once: output goes to the music stream, and this object
     * is registered for completion, prepared and error events, so no separate init call is needed.
     */
    public AudioPlayer(ActivityStateListener l) {
        listener = l;
        released = false;
        prepared = false;
        useMediaPlayer = true;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        Logger.getInstance().debugLog("*********************KPlayer MediaPlayer1");
    }

    private HttpClientUtil getStreamResolver() {
        if (streamResolver == null) {
            streamResolver = new HttpClientUtil();
        }
        return streamResolver;
    }

    /**
     * Returns the current playback position rather than signalling a start; it yields 0 whenever
     * the active backend is missing, released or not yet prepared. The KPlayer position is
     * narrowed to int by a cast.
     */
    public int onStart() {
        if (useMediaPlayer) {
            return mediaPlayer != null && !released && prepared ? mediaPlayer.getCurrentPosition() : 0;
        } else {
            return netPlayer != null && !released && prepared ? (int) netPlayer.getCurPos() : 0;
        }
    }

    /**
     * Duration of the loaded source, with fallbacks that differ by backend: 0 for MediaPlayer but
     * 300 for KPlayer when the player is absent, released or unprepared.
     */
    public int getDuration() {
        if (useMediaPlayer) {
            return mediaPlayer != null && !released && prepared ? mediaPlayer.getDuration() : 0;
        } else {
            return netPlayer != null && !released && prepared ? (int) netPlayer.getDuration() : 300;
        }
    }

    /**
     * Unlike the position and duration queries, this does not require the prepared flag, only a
     * live, unreleased backend.
     */
    public boolean isPlaying() {
        if (useMediaPlayer) {
            return mediaPlayer != null && !released && mediaPlayer.isPlaying();
        } else {
            Logger.getInstance().debugLog("*******************KPlayer isPlaying");
            return netPlayer != null && !released && netPlayer.getIsRunning();
        }
    }

    public void pause() {
        if (useMediaPlayer) {
            if (mediaPlayer != null && prepared) {
                mediaPlayer.pause();
            }
        } else {
            if (netPlayer != null && prepared) {
                Logger.getInstance().debugLog("*****************KPlayer pause");
                netPlayer.pause();
            }
        }
    }

    /**
     * Releases only the active backend; the flags change only while that backend still exists, so
     * a second call does nothing. For KPlayer the stream is closed before the player is released.
     */
    public void release() {
        if (useMediaPlayer) {
            if (mediaPlayer != null) {
                released = true;
                prepared = false;
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } else {
            Logger.getInstance().debugLog("**************************KPlayer release1");
            if (netPlayer != null) {
                released = true;
                prepared = false;
                netPlayer.close();
                netPlayer.release();
                netPlayer = null;
                Logger.getInstance().debugLog("**************************KPlayer release2");
            }
        }
    }

    public void seekTo(int msec) {
        if (useMediaPlayer) {
            if (mediaPlayer != null) {
                mediaPlayer.seekTo(msec);
            }
        } else {
            Logger.getInstance().debugLog("*******************KPlayer seekTo");
            if (netPlayer != null && prepared) {
                netPlayer.seek(msec);
            }
        }
    }

    /**
     * Points the chosen backend at the new source; the MediaPlayer branch passes the path through
     * HttpClientUtil.normalizeUrl and blocks in prepare until the source is ready. Any exception
     * from either branch is rethrown unchanged, after logging in the KPlayer branch.
     */
    public void loadSource(String path) throws Exception {
        if (useMediaPlayer) {
            try {
                prepared = false;
                if (mediaPlayer != null) {
                    String p = path == null ? "null" : path;
                    Logger.kLog("MediaPlayer    setDataSource    path " + p);
                    this.path = path;
                    // reset returns the MediaPlayer to its idle state, which setDataSource
                    // requires when a source was loaded before or the player was stopped.
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(HttpClientUtil.normalizeUrl(path));
                    mediaPlayer.prepare();
                }
            } catch (Exception e) {
                throw e;
            }
        } else {
            try {
                prepared = false;
                if (netPlayer != null) {
                    Logger.getInstance().debugLog("******************KPlayer setDateSource and prepare");
                    this.path = path;
                    if (path != null && Pattern.matches("((http|ftp|https)://)(([a-zA-Z0-9\\._-]+[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[a-zA-Z0-9\\&%_\\./-~-]*)?", path)) {
                        int state = netPlayer.open(getStreamResolver().openGetConnection(path));
                        Logger.getInstance().debugLog("state net ====== " + state);
                    } else {
                        int state = netPlayer.open(path);
                        Logger.getInstance().debugLog("state loc ====== " + state);
                    }
                }
            } catch (Exception e) {
                Logger.getInstance().debugLog("*************************KPlayer setDataSource error:" + e.getMessage());
                throw e;
            }
        }
    }

    /**
     * Starts playback and tells the listener, but only once prepared; a call made before the
     * prepared callback is dropped rather than queued.
     */
    public void start() {
        if (useMediaPlayer) {
            if (mediaPlayer != null && prepared) {
                mediaPlayer.start();
                if (listener != null) {
                    Logger.getInstance().debugLog("*********************KPlayer listener start");
                    listener.onStart();
                }
            }
        } else {
            if (netPlayer != null && prepared) {
                Logger.getInstance().debugLog("*********************KPlayer start");
                netPlayer.play();
                if (listener != null) {
                    Logger.getInstance().debugLog("*********************KPlayer listener start");
                    listener.onStart();
                }
            }
        }
    }

    /**
     * Pausing first when playing, then stopping, then clearing prepared means a later start does
     * nothing until loadSource prepares the player again. In the KPlayer branch, stopping closes
     * the stream.
     */
    public void stop() {
        if (useMediaPlayer) {
            if (mediaPlayer != null && prepared) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                mediaPlayer.stop();
                prepared = false;
            }
        } else {
            if (netPlayer != null && prepared) {
                Logger.getInstance().debugLog("*******************KPlayer stop");
                netPlayer.close();
                prepared = false;
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Logger.getInstance().debugLog("************************MediaPlayer onCompletion");
        if (listener != null) {
            listener.onCompletion();
        }
    }

    /**
     * Returning true marks the error as handled, which under the MediaPlayer contract keeps the
     * completion listener from also being called.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.getInstance().debugLog("*******************MediaPlayer onError " + "what:" + what + ",extra:" + extra);
        if (listener != null) {
            listener.onError();
        }
        return true;
    }

    /**
     * Buffers KPlayer delivers during playback are ignored here.
     */
    @Override
    public void onPlayBuffer(short[] buffer, int size) {
    }

    /**
     * KPlayer's counterpart to MediaPlayer's prepared callback: it marks the source ready and
     * forwards onPrepared.
     */
    @Override
    public void onOpened() {
        Logger.getInstance().debugLog("***************************KPlayer onPrepared");
        prepared = true;
        if (listener != null) {
            Logger.getInstance().debugLog("***************************KPlayer listener onPrepared");
            listener.onPrepared();
        }
    }

    @Override
    public void onPlayError(int what) {
        Logger.getInstance().debugLog("******************* KPlayer onError " + "what:" + what);
        if (listener != null) {
            Logger.getInstance().debugLog("******************* KPlayer  listener onError");
            listener.onError();
        }
    }

    /**
     * KPlayer's end of playback is reported to the listener as onCompletion, the same as on the
     * MediaPlayer path.
     */
    @Override
    public void onPlayFinished() {
        Logger.getInstance().debugLog("**********************KPlayer onPlayFinished");
        if (listener != null) {
            Logger.getInstance().debugLog("**********************KPlayer listener  onPlayFinished");
            listener.onCompletion();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Logger.getInstance().debugLog("***************************MediaPlayer onPrepared");
        prepared = true;
        if (listener != null) {
            listener.onPrepared();
        }
    }

    public String getPath() {
        return path;
    }
}
