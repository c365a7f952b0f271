package adapter;

/** Told which comment row, by position, had its author's picture or the comment itself tapped. */
public interface CommentActionListener {
    void onUserHeadClick(int replyPosition);

    void onCommentAction(int newReplyPosition);
}
