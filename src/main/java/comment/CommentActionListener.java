package comment;

/**
 * Taps on a comment row: its author, or the reply action.
 */
public interface CommentActionListener {
    void onReplyClick(String commentLabel, String commentName, String name, int position);

    void onUserClick(String uid);
}
