package app.listener;

/**
 * Told which song row was long-pressed. The lists report onSongLongClick; a screen overrides that
 * or onItemLongClick.
 */
public interface SongLongClickListener {

    default void onSongLongClick(int position) {
        onItemLongClick(position);
    }

    default void onItemLongClick(int position) {
    }
}
