package playback;

import song.RandomSong;

/**
 * Told when the music player moves to another song, with the song itself; the id-and-type form of
 * {@link app.listener.SongChangeListener} has nothing to do by default.
 */
public interface SongChangeListener extends app.listener.SongChangeListener {
    void onSongChanged(RandomSong song);

    @Override
    default void onSongChanged(String id, int type) {
    }
}
