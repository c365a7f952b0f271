package adapter;

/**
 * The online player's list adapter. The player lists its comments and choruses with
 * adapter.CommentAdapter, so nothing is declared here.
 */
public final class PlayerListAdapter {
    private PlayerListAdapter() {
    }
}
