package songmenu;

/** The buttons of a row in the user's song lists (works, favourites, family songs), by position. */
public interface SongMenuListener {
    void onPriorityClick(int position);

    void onDeleteClick(int position);

    void onPlayClick(int position);
}
