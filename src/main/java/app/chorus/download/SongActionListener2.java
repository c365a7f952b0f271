package app.chorus.download;

/**
 * Events of a song file download, by song id. The int is the bytes so far (the total on finish)
 * or, for a failure, the size reached when it failed.
 */
public interface SongActionListener2 {

    void onSongAdded(String songId);

    void onSongStateChanged(String songId, int size);

    void onSongProgress(String songId, int size);

    void onSongPaused(String songId, int size);

    void onSongResumed(String songId, int size);

    void onSongFailed(String songId, int size);

    void onSongFinished(String songId, int size);

    void onSongRemoved(String songId);
}
