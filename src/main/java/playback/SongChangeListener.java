package playback;

import song.RandomSong;

/** Told when the music player moves to another song. */
public interface SongChangeListener {
    void onSongChanged(RandomSong song);
}
