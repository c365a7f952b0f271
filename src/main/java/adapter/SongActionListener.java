package adapter;

/**
 * Play and task events of the songs in the user's lists: a song's play state (4 when its data
 * changed) and progress by id, and the number of tasks still running.
 */
public interface SongActionListener {
    void onPlayStateChanged(String id, int status);

    void onPlayProgress(String id, int progress);

    void onTaskCountChanged(int count);
}
