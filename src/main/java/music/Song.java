package music;

import android.app.Activity;

import java.util.ArrayList;

import exception.DataException;
import exception.NetworkException;
import song.RandomSong;

/**
 * The online music player as the random-listen and favourites screens drive it (short names as
 * those screens call them).
 */
public interface Song {
    /** Sets the screen told of the player's events; null stops telling it. */
    void c(GoogleBillingHelper screen);

    /** One page of the random-listen list. */
    ArrayList<RandomSong> d(int page, int pageSize) throws NetworkException, DataException;

    /** Plays the whole list from its first song. */
    void e(Activity activity, ArrayList<RandomSong> songs);

    /** Plays one song. */
    void a(Activity activity, RandomSong song);
}
