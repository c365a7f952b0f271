package app.chorus.download;

import model.Song;

/**
 * Callbacks about songs in the list.
 */
public interface SongActionListener {

    /**
     * Reports a progress value for the given song.
     */
    void onSongProgress(Song song, int progress);

    void onSongFinished(Song song);

    void onSongReady(Song song);

    void onTagChanged(String tag, int value);
}
