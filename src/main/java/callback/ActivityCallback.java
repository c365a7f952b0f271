package callback;

import app.chorus.download.SongActionListener;

/**
 * The song callbacks of a screen, by the name its song lists use: the same members as
 * SongActionListener.
 */
public interface ActivityCallback extends SongActionListener {
}
