/*
 * One page of comments: the comment list, the total count and whether more pages follow.
 */
package model;

import comment.Comment;
import java.util.ArrayList;

public class CommentPage {
    private int total;
    private ArrayList<Comment> comments;
    private boolean hasMore;

    public int getTotal() {
        return total;
    }

    /**
     * Returns the stored list itself, so a caller that changes it changes this page's list.
     */
    public ArrayList<Comment> getComments() {
        return comments;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setComments(ArrayList<Comment> comments) {
        this.comments = comments;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
}
