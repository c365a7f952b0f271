package callback;

import app.chorus.download.SongActionListener;
import model.Song;

/**
 * The song callbacks of a screen, by the name its song lists use: the same members as
 * SongActionListener, and the tap on a song's singer.
 */
public interface ActivityCallback extends SongActionListener {
    void onArtistClick(Song song);
}
