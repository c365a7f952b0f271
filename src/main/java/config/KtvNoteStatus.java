/*
 * Holds the counts of new items from one count reply, filled through setters and read through
 * getters. Each count is 0 until it is set. idList keeps the ids of new system notices, and
 * hasNote looks one up there. getNewMsgCount is a second way to read the message count.
 */
package config;

/**
 * Counts of new items the server reports for the signed-in user's notes and messages.
 */
public class KtvNoteStatus {
    /**
     * Counts are plain ints with no range check; whatever value the reply gives is kept as is.
     */
    private int commentCount;
    private int fansCount;
    private int noticeCount;
    private int messageCount;
    private int familyMsgCount;
    private int giftCount;
    private int friendRequestCount;
    private int taskCount;
    /** Ids of the new system notices, as the count reply lists them. */
    public java.util.ArrayList<String> idList;

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getFansCount() {
        return fansCount;
    }

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    public int getNoticeCount() {
        return noticeCount;
    }

    public void setNoticeCount(int noticeCount) {
        this.noticeCount = noticeCount;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    /** New private messages: the message count. */
    public int getNewMsgCount() {
        // Returns the same value as getMessageCount; no separate counter backs it.
        return messageCount;
    }

    public int getFamilyMsgCount() {
        return familyMsgCount;
    }

    public void setFamilyMsgCount(int familyMsgCount) {
        this.familyMsgCount = familyMsgCount;
    }

    public int getGiftCount() {
        return giftCount;
    }

    public void setGiftCount(int giftCount) {
        this.giftCount = giftCount;
    }

    public int getFriendRequestCount() {
        return friendRequestCount;
    }

    public void setFriendRequestCount(int friendRequestCount) {
        this.friendRequestCount = friendRequestCount;
    }

    public int getTaskCount() {
        return taskCount;
    }

    public void setTaskCount(int taskCount) {
        this.taskCount = taskCount;
    }

    /**
     * These three work like the counts above: each is 0 until its setter runs.
     */
    private int visitorCount;
    private int likeCount;
    private int systemCount;

    public void setVisitorCount(int visitorCount) {
        this.visitorCount = visitorCount;
    }

    public int getVisitorCount() {
        return visitorCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setSystemCount(int systemCount) {
        this.systemCount = systemCount;
    }

    public int getSystemCount() {
        return systemCount;
    }

    /** Whether the note with this id is among the new ones. */
    public boolean hasNote(String noteId) {
        // A null list or a null id gives false instead of throwing. Ids match by equals, so a list
        // of "a" and "b" with noteId "b" gives true.
        return idList != null && noteId != null && idList.contains(noteId);
    }
}
