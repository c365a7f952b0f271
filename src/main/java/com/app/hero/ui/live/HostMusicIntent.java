package com.app.hero.ui.live;

/**
 * Told how the host's music download queue changes: a song (by its url) added or removed, and a
 * download's progress in percent.
 */
public interface HostMusicIntent {
    void onSongAdded(String url);

    void onSongRemoved(String url);

    void onDownloadProgress(String url, int percent);
}
