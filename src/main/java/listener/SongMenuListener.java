package listener;

/** The actions of a row in the user's chorus list, by the row's position. */
public interface SongMenuListener {
    void onPriorityRequested(int index);

    /** The row's menu (play, priority, photo setting, delete). */
    void onItemMenuRequested(int index);

    void onDeleteRequested(int index);
}
