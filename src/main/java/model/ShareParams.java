/*
 * Collects, through setters alone, the state of one status with its repost and comment lists. That
 * state covers the status id, type and ShareRecord, each list's contents, total, page and end
 * flag, which list is shown, and a scroll position given as a first visible position and its top
 * offset.
 */
package model;

import java.util.List;

public class ShareParams {
    private int statusType;
    private String statusId;
    /**
     * Both lists are typed List<Object>, so they can hold entries of any kind; the setters keep
     * the caller's list object itself.
     */
    private List<Object> repostList;
    private List<Object> commentList;
    private ShareRecord status;
    /**
     * End flags, totals and page numbers are kept independently; nothing here derives one from
     * another.
     */
    private boolean repostEnd;
    private boolean commentEnd;
    private int repostTotal;
    private int commentTotal;
    private int commentPage;
    private int repostPage;
    private int listType;
    private int firstVisiblePosition;
    private int firstItemTop;

    public void setStatusType(int statusType) {
        this.statusType = statusType;
    }

    public void setStatusId(String statusId) {
        this.statusId = statusId;
    }

    public void setRepostList(List<Object> repostList) {
        this.repostList = repostList;
    }

    public void setCommentList(List<Object> commentList) {
        this.commentList = commentList;
    }

    public void setStatus(ShareRecord status) {
        this.status = status;
    }

    public void setRepostEnd(boolean repostEnd) {
        this.repostEnd = repostEnd;
    }

    public void setCommentEnd(boolean commentEnd) {
        this.commentEnd = commentEnd;
    }

    public void setRepostTotal(int repostTotal) {
        this.repostTotal = repostTotal;
    }

    public void setCommentTotal(int commentTotal) {
        this.commentTotal = commentTotal;
    }

    public void setCommentPage(int commentPage) {
        this.commentPage = commentPage;
    }

    public void setRepostPage(int repostPage) {
        this.repostPage = repostPage;
    }

    public void setListType(int listType) {
        this.listType = listType;
    }

    public void setFirstVisiblePosition(int firstVisiblePosition) {
        this.firstVisiblePosition = firstVisiblePosition;
    }

    public void setFirstItemTop(int firstItemTop) {
        this.firstItemTop = firstItemTop;
    }
}
