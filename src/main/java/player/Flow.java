package player;

import android.view.View;

import song.RandomSong;

/** A row's own button in an online song list, with the song of that row. */
public interface Flow {
    void l5(View view, RandomSong song);
}
