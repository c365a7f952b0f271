/*
 * Holds one comment as the reply parsers fill it through setters and the screens read it through
 * getters. Some setters write a field other than their own: setText stores into content,
 * setUserName also fills nickname, and setTime(String) turns text into the long time. accessState
 * and weight are public and read and written directly.
 */
package comment;

import java.util.ArrayList;

/**
 * One comment on a work: its id (the paging key of the comment list) and text.
 */
public class Comment {
    private String id;
    /**
     * setContent and setText both write this, so whichever of them a parser calls last decides
     * what getContent returns.
     */
    private String content;
    public int accessState;
    private String userId;
    /**
     * Also written by setUserName, so a later call to either setter replaces the other's value.
     */
    private String nickname;
    private String replyContent;
    /**
     * Epoch milliseconds, stored directly by setTime(long) or converted from text by
     * setTime(String).
     */
    private long time;
    private String avatarUrl;
    private String mentions;
    private String statusId;
    private String sourceUserId;
    private String repostContent;
    private String recId;
    private String recName;
    private String songCover;
    private int likeCount;
    private String sourceNickname;
    /**
     * Stored by reference: setMediaUrls and getMediaUrls pass the same list, so changing the
     * returned list changes this comment.
     */
    private java.util.ArrayList<String> mediaUrls;
    /**
     * Held the same way as mediaUrls, by reference.
     */
    private java.util.ArrayList<String> mediaInfo;
    public int weight;
    private String userName;
    private String headUrl;
    private String recordId;
    private String songName;
    private String sourceName;
    private String sourceId;
    private int floor;
    private int replyCount;
    private String micHead;
    private String audioUrl;
    private ArrayList<String> jumpKeys;
    private ArrayList<String> jumpValues;
    private String displayName;
    private String text;
    /**
     * Kept as the raw text it was given; unlike setTime(String), setCreateTime does not convert
     * it.
     */
    private String createTime;
    private String from;
    private String audioPath;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public long getTime() {
        return time;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getMentions() {
        return mentions;
    }

    public String getStatusId() {
        return statusId;
    }

    public String getSourceUserId() {
        return sourceUserId;
    }

    public String getRepostContent() {
        return repostContent;
    }

    public String getRecId() {
        return recId;
    }

    public String getRecName() {
        return recName;
    }

    public String getSongCover() {
        return songCover;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public String getSourceNickname() {
        return sourceNickname;
    }

    public java.util.ArrayList<String> getMediaUrls() {
        return mediaUrls;
    }

    public java.util.ArrayList<String> getMediaInfo() {
        return mediaInfo;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }

    /**
     * Writes the same field as the String overload below; the last of the two calls wins.
     */
    public void setTime(long time) {
        this.time = time;
    }

    // The replies send the time as text: epoch milliseconds, or "yyyy-MM-dd HH:mm[:ss]".
    public void setTime(String time) {
        // The conversion is done by app.util.Clock, and its result replaces any time set earlier.
        this.time = app.util.Clock.toMillis(time);
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setMentions(String mentions) {
        this.mentions = mentions;
    }

    public void setStatusId(String statusId) {
        this.statusId = statusId;
    }

    public void setSourceUserId(String sourceUserId) {
        this.sourceUserId = sourceUserId;
    }

    public void setRepostContent(String repostContent) {
        this.repostContent = repostContent;
    }

    public void setRecId(String recId) {
        this.recId = recId;
    }

    public void setRecName(String recName) {
        this.recName = recName;
    }

    public void setSongCover(String songCover) {
        this.songCover = songCover;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setSourceNickname(String sourceNickname) {
        this.sourceNickname = sourceNickname;
    }

    /**
     * null is stored as given, so getMediaUrls can return null.
     */
    public void setMediaUrls(java.util.ArrayList<String> mediaUrls) {
        this.mediaUrls = mediaUrls;
    }

    public void setMediaInfo(java.util.ArrayList<String> mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    /** The author's name as the parsers read it; the screens show it as the nickname. */
    public void setUserName(String userName) {
        this.userName = userName;
        // Writing nickname here means screens that read getNickname see the name even when the
        // reply sets only the user name.
        this.nickname = userName;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public void setMicHead(String micHead) {
        this.micHead = micHead;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public void setJumpKeys(ArrayList<String> jumpKeys) {
        this.jumpKeys = jumpKeys;
    }

    public void setJumpValues(ArrayList<String> jumpValues) {
        this.jumpValues = jumpValues;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * This writes content, not the text field, so getContent returns what a parser set as text.
     */
    public void setText(String text) {
        this.content = text;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        // Only this pair reads and writes audioPath; no other setter changes it.
        this.audioPath = audioPath;
    }
}
