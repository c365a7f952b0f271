package app.chorus.download;

/**
 * Told which row of a rank or car list was tapped. The adapters report under different names;
 * each hands on to the next, so a screen overrides whichever one it handles.
 */
public interface CarListListener {

    default void onAvatarClick(int position) {
        onUserClick(position);
    }

    default void onHeadClick(int position) {
        onUserClick(position);
    }

    default void onUserClick(int position) {
        onItemPlay(position);
    }

    default void onItemPlay(int position) {
    }
}
