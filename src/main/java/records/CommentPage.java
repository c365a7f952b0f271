package records;

import java.util.ArrayList;

import comment.Comment;

/** One page of the comments on a recording, with the page and comment counts. */
public class CommentPage {
    private ArrayList<Comment> comments;
    private int pageCount;
    private int totalCount;

    public ArrayList<Comment> getComments() { return comments; }
    public void setComments(ArrayList<Comment> comments) { this.comments = comments; }

    public int getPageCount() { return pageCount; }
    public void setPageCount(int pageCount) { this.pageCount = pageCount; }

    public int getTotalCount() { return totalCount; }
    public void setTotalCount(int totalCount) { this.totalCount = totalCount; }
}
