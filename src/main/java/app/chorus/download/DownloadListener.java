/*
 * Callback contract for a song download's lifecycle: every event is keyed by song id, and all but
 * removal and addition also carry an int.
 */
package app.chorus.download;

public interface DownloadListener {
    void onSongStateChanged(String songId, int progress);

    void onSongProgress(String songId, int state);

    void onSongPaused(String songId, int progress);

    void onSongFailed(String songId, int progress);

    void onSongResumed(String songId, int state);

    void onSongFinished(String songId, int state);

    void onSongRemoved(String songId);

    void onSongAdded(String songId);
}
