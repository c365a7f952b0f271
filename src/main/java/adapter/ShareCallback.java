package adapter;

/**
 * Told what was tapped in a friend list row. A screen overrides the calls it handles; by default a
 * tapped user is handed on as {@link #onShare}.
 */
public interface ShareCallback {

    /** The row of this user was tapped. */
    default void onUserClick(String userId) {
        onShare(userId);
    }

    /** The row's user, by id, was chosen. */
    default void onShare(String jsonData) {
    }

    /** A row asked to share a titled link. */
    default void onShareContent(String title, String content, String link) {
    }
}
