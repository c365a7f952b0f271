/*
 * Receives player events from JavaScript running in a WebView and forwards them to a single
 * PlayerListener. Page script can call each annotated method under the name the WebView registers
 * the bridge with. Every method except onLog passes its argument unchanged to the listener after a
 * null check, and all except onCurrentTime also write a log line.
 */
package com.app.hero.ui.youtube;

import android.util.Log;
import android.webkit.JavascriptInterface;

import player.PlaybackListener;

public class PlayerBridge {
    private static final String TAG = "com.app.hero.ui.youtube.a";
    /**
     * Set once by the constructor and may be null, in which case events are only logged or
     * dropped.
     */
    private PlayerListener listener;

    public PlayerBridge(PlayerListener listener) {
        this.listener = listener;
    }

    /**
     * Page script invokes this on the WebView's bridge thread, not the main thread, so the
     * listener cannot assume it runs on the UI thread.
     */
    @JavascriptInterface
    public void onCurrentTime(float currentTimeSeconds) {
        if (listener != null) {
            listener.onCurrentTime(currentTimeSeconds);
        }

    }

    @JavascriptInterface
    public void onDuration(float durationSeconds) {
        Log.d(TAG, "onDuration: " + durationSeconds);
        if (this.listener != null) {
            this.listener.onDuration(durationSeconds);
        }

    }

    @JavascriptInterface
    public void onError(int errorCode) {
        Log.e(TAG, "onError: " + errorCode);
        if (this.listener != null) {
            this.listener.onError(errorCode);
        }

    }

    @JavascriptInterface
    public void onMute(boolean muted) {
        Log.d(TAG, "onMute: " + muted);
        if (this.listener != null) {
            this.listener.onMute(muted);
        }

    }

    @JavascriptInterface
    public void onPlayerReady() {
        Log.d(TAG, "onPlayerReady: ");
        if (this.listener != null) {
            this.listener.onPlayerReady();
        }

    }

    @JavascriptInterface
    public void onStateChange(int playerState) {
        Log.d(TAG, "onStateChange: " + playerState);
        if (this.listener != null) {
            this.listener.onStateChange(playerState);
        }

    }

    @JavascriptInterface
    public void onVideoLoadedFraction(float loadedFraction) {
        Log.d(TAG, "onVideoLoadedFraction: " + loadedFraction);
        if (this.listener != null) {
            this.listener.onVideoLoadedFraction(loadedFraction);
        }

    }

    @JavascriptInterface
    public void onVolume(int volumePercent) {
        Log.d(TAG, "onVolume: " + volumePercent);
        if (this.listener != null) {
            this.listener.onVolume(volumePercent);
        }
    }

    /**
     * Only logs the message, so page script can use it for diagnostics; no listener ever sees it.
     */
    @JavascriptInterface
    public void onLog(String message) {
        Log.d(TAG, "onLog: " + message);
    }

    /**
     * onStateChange and onError come from PlaybackListener, because the bridge calls them on this
     * type without declaring them here.
     */
    interface PlayerListener extends PlaybackListener {
        @Override
        public void onCurrentTime(float currentTimeSeconds);

        public void onDuration(float durationSeconds);

        public void onVolume(int volumePercent);

        public void onVideoLoadedFraction(float loadedFraction);

        public void onMute(boolean muted);

        public void onPlayerReady();
    }
}
