package app.listener;

/** Told when the player moves to another song: its id and the kind of change. */
public interface SongChangeListener {
    void onSongChanged(String id, int type);

    /** A song left the play list; nothing to do by default. */
    default void onSongRemoved(String id, int type) {
    }
}
