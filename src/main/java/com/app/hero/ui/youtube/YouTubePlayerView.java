/*
 * Plays a YouTube video inside a WebView by loading a bundled HTML player page and driving it
 * through JavaScript calls. loadVideo fills the page template with the video id and the start
 * time, then loads it. Page events come back through a PlayerBridge that has this view as its
 * listener. They update cached time, duration, volume and state, and are passed on to the added
 * PlaybackListeners. Each page start begins a 60-second timer that reports error -100 if the
 * player is still not ready, and destroy cancels that timer and drops the listeners.
 */
package com.app.hero.ui.youtube;

import app.util.BitmapLoader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

import io.reactivex.schedulers.Schedulers;
import player.PlaybackListener;
import player.PlayerCallback;
import player.YouTubePlayer;
import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import mainthread.MainScheduler;
import io.reactivex.disposables.Disposable;

public class YouTubePlayerView extends WebView implements YouTubePlayer, PlayerBridge.PlayerListener {

    private static final String TAG = YouTubePlayerView.class.getName();
    /**
     * Set by onPlayerReady and cleared by loadPlayerHtml and stop, which onError also calls. The
     * load-timeout check reads it.
     */
    public boolean playerReady = false;
    public boolean stopped = false;
    public boolean paused = false;
    /**
     * When false, WebView always receives VISIBLE (0) from onWindowVisibilityChanged, whatever the
     * real window visibility is.
     */
    public boolean propagateVisibility = true;
    private boolean muted;
    private int volume;
    private float loadedFraction;
    private int state;
    /**
     * Position and length are stored in whole milliseconds, converted from the seconds the page
     * reports; for example, 12.5 s becomes 12500.
     */
    private int currentTime;
    private int duration;
    /**
     * Start position in milliseconds from loadVideo. It is written into the page as whole seconds,
     * and play reuses it to seek when the state is playable.
     */
    private int startMillis;
    /**
     * Disposable of the current load-timeout timer. It is disposed when the page finishes or the
     * view is destroyed, and cleared once the timer fires.
     */
    private Disposable pendingTimer;
    private PlayerCallback readyCallback;
    /**
     * A CopyOnWriteArraySet, so listeners can be added or removed while an event loop iterates
     * over it. destroy sets it to null, which is why each dispatch reads it into a local and
     * checks for null.
     */
    private Set<PlaybackListener> listeners;
    /**
     * Guards the synthetic ENDED event in onCurrentTime so that it fires at most once per
     * loadVideo.
     */
    private boolean startHandled;
    private String videoId;

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(2);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // Page script reaches this bridge under the name YouTubePlayerBridge, and its callbacks
        // feed the listener methods of this view.
        addJavascriptInterface(new PlayerBridge(this), "YouTubePlayerBridge");
        setWebChromeClient(new WebChromeClient() {
            @Override
            public Bitmap getDefaultVideoPoster() {
                // Returns a 1x1 RGB_565 bitmap whenever the default poster is null.
                Bitmap bitmap = super.getDefaultVideoPoster();
                return bitmap == null ? Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565) : bitmap;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                Log.d(YouTubePlayerView.getLogTag(), "onProgressChanged: " + newProgress);
            }

            @Override
            @SuppressLint("NewApi")
            public void onPermissionRequest(PermissionRequest request) {
                // A request that includes camera or microphone capture is denied as a whole.
                // Requests for any other resources are granted in full.
                for (String resource : request.getResources()) {
                    if (PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(resource) || PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(resource)) {
                        request.deny();
                        return;
                    }
                }
                request.grant(request.getResources());
            }
        });
        setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
        setBackgroundResource(android.R.color.black);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d(YouTubePlayerView.getLogTag(), "onPageFinished: " + url);
                super.onPageFinished(view, url);
                // A finished page cancels the load timeout, so the timeout only acts on pages that
                // never reach onPageFinished.
                if (pendingTimer != null && !pendingTimer.isDisposed()) {
                    pendingTimer.dispose();
                }
                pendingTimer = null;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d(YouTubePlayerView.getLogTag(), "onPageStarted: " + url);
                super.onPageStarted(view, url, favicon);
                // Report a load timeout if the player is not ready within 60 seconds.
                Completable.timer(60L, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(MainScheduler.main()).subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Stored so that onPageFinished or destroy can cancel this timer before it
                        // fires.
                        YouTubePlayerView.this.pendingTimer = disposable;
                    }

                    @Override
                    public void onComplete() {
                        // Reports -100 only when the player never became ready and the page also
                        // stayed below 100 percent progress. onError then stops the player and
                        // notifies the listeners.
                        if (!playerReady && getProgress() < 100) {
                            Log.d(YouTubePlayerView.getLogTag(), "onError: " + -100);
                            YouTubePlayerView.this.onError(-100);
                        }

                        pendingTimer = null;
                    }

                    @Override
                    public void onError(Throwable error) {
                    }
                });
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Load errors from WebView take the same onError path as page-reported errors,
                // which stops the player.
                YouTubePlayerView.this.onError(errorCode);
            }
        });
        listeners = new CopyOnWriteArraySet<>();
    }

    /**
     * Maps the state codes received by onStateChange to names. Code 4, and any other code not
     * listed, falls to the default label.
     */
    public static String stateToString(int state) {
        switch (state) {
            case -1:
                return "UNSTARTED";
            case 0:
                return "ENDED";
            case 1:
                return "PLAYING";
            case 2:
                return "PAUSED";
            case 3:
                return "BUFFERING";
            case 5:
                return "CUED";
            default:
                return "未知";
        }
    }

    static String getLogTag() {
        return TAG;
    }

    private void runPlayerCommand(String command, Object... args) {
        callJavascript(command, null, args);
    }

    private void callJavascript(String function, ValueCallback<String> callback, Object... args) {
        // An empty function name makes the call do nothing. Each argument is appended through its
        // string form and wrapped in single quotes, so seekTo(12.5f, true) becomes
        // javascript:seekTo('12.5','true'). The page therefore receives strings rather than
        // numbers, and a null argument arrives as 'null'.
        if (!function.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            sb.append("javascript:");
            sb.append(function);
            sb.append("(");

            for (int i = 0; args != null && i < args.length; ++i) {
                if (i > 0) {
                    sb.append(",");
                }

                sb.append("'").append(args[i]).append("'");
            }

            sb.append(")");
            String script = sb.toString();
            // WebView must be driven from the main thread, so calls from other threads, such as
            // those made inside bridge callbacks, are posted to the view's queue instead.
            if (Looper.getMainLooper() != Looper.myLooper()) {
                this.post(() -> {
                    evaluateSafely(script, callback);
                });
            } else {
                evaluate(script, callback);
            }
        }
    }

    /**
     * Logs the script and swallows any exception from evaluation. A non-null callback receives the
     * result of the script.
     */
    private void evaluate(String script, ValueCallback<String> callback) {
        try {
            Log.d(TAG, "evaluateJavascript: " + script);
            this.evaluateJavascript(script, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void loadPlayerHtml(String videoId) {
        this.playerReady = false;
        this.stopped = false;
        this.paused = false;
        if (videoId == null) {
            videoId = "";
        }

        String playerHtml = readPlayerHtml().replace("$video_id$", encodeVideoId(videoId)).replace("$start_time$", String.valueOf((int) (startMillis * 0.001F)));
        String url = "https://" + HeroApplication.getInstance().getPackageName();
        this.loadDataWithBaseURL(url, playerHtml, "text/html", "utf-8", null);
    }

    private static String encodeVideoId(String videoId) {
        try {
            // Java guarantees UTF-8 support, so the empty-string fallback is not reached in
            // practice.
            return URLEncoder.encode(videoId, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    private void evaluateSafely(String script, ValueCallback<String> callback) {
        try {
            evaluate(script, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the raw youtube_player resource line by line and ends every line with a newline. Any
     * failure is rethrown as a RuntimeException with a fixed message and no cause.
     */
    private String readPlayerHtml() {
        try {
            InputStream in = this.getResources().openRawResource(R.raw.youtube_player);
            InputStreamReader inputStreamReader = new InputStreamReader(in, "utf-8");
            BufferedReader reader = new BufferedReader(inputStreamReader);
            String line = "";
            StringBuilder builder = new StringBuilder();

            while ((line = reader.readLine()) != null) {
                builder.append(line);
                builder.append("\n");
            }

            inputStreamReader.close();
            in.close();
            return builder.toString();
        } catch (Exception e) {
            throw new RuntimeException("Can't parse HTML file containing the player.");
        }
    }

    /**
     * True for UNSTARTED, CUED and ENDED, as named by stateToString. In these states play seeks to
     * the start position instead of calling playVideo.
     */
    private boolean isPlayable() {
        return -1 == this.state || 5 == this.state || 0 == this.state;
    }

    /**
     * Stores the start time before loadPlayerHtml reads it. The callback runs from onPlayerReady
     * once the new page reports that it is ready.
     */
    public void loadVideo(String videoId, PlayerCallback callback, int startMillis) {
        this.videoId = videoId;
        readyCallback = callback;
        this.startMillis = startMillis;
        startHandled = false;
        loadPlayerHtml(videoId);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(!propagateVisibility ? 0 : visibility);
    }

    public void play() {
        // In a playable state with a positive start time, play seeks to that point instead of
        // calling playVideo; for example, startMillis 15000 seeks to 15.0 s. In any other state it
        // calls playVideo.
        if (this.isPlayable() && this.startMillis > 0) {
            this.seekToSeconds(this.startMillis * 0.001F);
        } else {
            this.runPlayerCommand("playVideo");
        }

    }

    public void pause() {
        this.runPlayerCommand("pauseVideo");
    }

    public void seekToSeconds(float seconds) {
        this.seekTo(seconds, true);
    }

    public void seekTo(float seconds, boolean allowSeekAhead) {
        this.runPlayerCommand("seekTo", seconds, allowSeekAhead);
        // currentTime is updated locally at once, so getCurrentTime reflects the seek before the
        // page sends its next time report.
        this.currentTime = (int) (seconds * 1000.0F);
    }

    @Override
    public void mute() {
        this.runPlayerCommand("mute");
    }

    @Override
    public void unMute() {
        this.runPlayerCommand("unMute");
    }

    public void setVolume(int volume) {
        this.runPlayerCommand("setVolume", volume);
    }

    /**
     * Also clears playerReady, so the player counts as not ready until the page calls
     * onPlayerReady again.
     */
    public void stop() {
        playerReady = false;
        stopped = true;
        paused = false;
        runPlayerCommand("stopVideo");
    }

    @Override
    public void destroy() {
        // Cancels the pending timeout and drops the listeners and the ready callback before the
        // WebView is torn down. listeners is null afterwards, so addListener and removeListener
        // must not be called after destroy.
        if (pendingTimer != null && !pendingTimer.isDisposed()) {
            pendingTimer.dispose();
        }

        pendingTimer = null;
        if (listeners != null) {
            listeners.clear();
            listeners = null;
        }

        readyCallback = null;
        super.destroy();
    }

    public boolean addListener(PlaybackListener listener) {
        return listeners.add(listener);
    }

    public boolean removeListener(PlaybackListener listener) {
        return listeners.remove(listener);
    }

    public int getVolume() {
        return volume;
    }

    @Override
    public void onVideoLoadedFraction(float fraction) {
        this.loadedFraction = fraction;
    }

    public float getVideoLoadedFraction() {
        return this.loadedFraction;
    }

    @Override
    public void onDuration(float seconds) {
        duration = (int) (seconds * 1000.0F);
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public void onCurrentTime(float seconds) {
        currentTime = (int) (seconds * 1000.0F);
        // Raises ENDED once when the reported time reaches the known duration; for example, a
        // duration of 200000 ms and a report of 200.0 s. startHandled blocks repeats until the
        // next loadVideo resets it.
        if (duration > 0 && currentTime >= duration && !startHandled) {
            startHandled = true;
            onStateChange(0);
        }

        Set<PlaybackListener> current = listeners;
        if (current != null) {
            for (PlaybackListener listener : current) {
                // Listeners receive the time in seconds, converted back from the truncated
                // millisecond value, so any fraction below one millisecond is lost.
                listener.onCurrentTime(this.currentTime * 0.001F);
            }
        }
    }

    public long getCurrentTime() {
        return this.currentTime;
    }

    public int getState() {
        return this.state;
    }

    @Override
    public void onStateChange(int newState) {
        // The stored state drives isPlayable, and so decides whether play seeks or calls
        // playVideo.
        this.state = newState;
        Set<PlaybackListener> current = listeners;
        if (current != null) {
            for (PlaybackListener listener : current) {
                listener.onStateChange(newState);
            }
        }
    }

    @Override
    public void onVolume(int volume) {
        this.volume = volume;
    }

    @Override
    public void onError(int errorCode) {
        // Every error stops the player first, which also clears playerReady, before the listeners
        // receive the code.
        stop();
        Set<PlaybackListener> current = listeners;
        if (current != null) {
            for (PlaybackListener listener : current) {
                listener.onError(errorCode);
            }
        }
    }

    @Override
    public void onMute(boolean muted) {
        this.muted = muted;
    }


    public void addVideoMark(float x, float y) {
        // Adds an overlay image at the given position, sized to half the bitmap's width and
        // height, so a 64x40 bitmap is shown at 32x20.
        Bitmap bitmap = BitmapLoader.load(R.drawable.youtube_video_mark);
        ImageView iv = new ImageView(this.getContext());
        iv.setImageBitmap(bitmap);
        iv.setX(x);
        iv.setY(y);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        iv.setLayoutParams(layoutParams);
        addView(iv);
    }

    @Override
    public void onPlayerReady() {
        // The callback is the one passed to the latest loadVideo and receives this view. destroy
        // sets it to null, so no callback runs after that.
        playerReady = true;
        if (readyCallback != null) {
            readyCallback.onReady(this);
        }
    }
}
