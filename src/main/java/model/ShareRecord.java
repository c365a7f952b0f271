/*
 * Holds one feed entry (a share, status, comment or notice) that the parsers fill through setters
 * and the screens read through getters; the whole record can be serialized. Most members store and
 * return a field as given. setTime(String) turns reply text into epoch milliseconds, setUserName
 * also fills the nickname the screens read, and toSong builds a player song from the record's id,
 * name and cover. Static helpers sort type codes into groups and map a server kind to a record
 * type without needing an instance.
 */
package model;

import song.RandomSong;

import java.util.ArrayList;

/**
 * No serialVersionUID is declared, so Java derives one from the class's shape; adding or removing
 * a member changes it, and records serialized before the change can no longer be read. Every field
 * is a primitive, a String or an ArrayList<String>.
 */
public class ShareRecord implements java.io.Serializable {
    /**
     * accessState, weight and state are public fields, read and written directly with no
     * accessors.
     */
    public int accessState;
    private String id;
    /**
     * statusType and type are separate fields: setStatusType never touches type, and the static
     * type helpers read neither.
     */
    private int statusType;
    private String repostContent;
    private String sourceId;
    /**
     * Written by both setNickname and setUserName; whichever runs last decides what getNickname
     * returns.
     */
    private String nickname;
    private String content;
    private String userId;
    private String songCover;
    private String recId;
    private int type;
    private String sourceUserId;
    private String recName;
    private boolean album;
    private int songCount;
    private int petCount;
    private String mentions;
    /**
     * The media lists are kept and returned as the caller's own list objects, so edits by either
     * side show on both; they are null until set.
     */
    private java.util.ArrayList<String> mediaUrls;
    private java.util.ArrayList<String> mediaInfo;
    private String sourceNickname;
    private String albumCover;
    private int likeCount;
    private int listenCount;
    private String song;
    private String avatarUrl;
    /**
     * Epoch milliseconds; 0 until either setTime overload runs.
     */
    private long time;
    public int weight;
    private String userName;
    private String headUrl;
    private String songName;
    private String recordId;
    private String imageUrl;
    private int commentCount;
    private int forwardCount;
    private String description;
    private String title;
    private String micHead;
    private String sourceName;
    private ArrayList<String> jumpKeys;
    private ArrayList<String> jumpValues;
    private String mediaId;
    private String albumName;
    private String albumPic;
    private int albumRecordCount;
    private int albumPosition;
    private String displayName;
    private String originalTitle;
    public int state;
    private boolean endItem;
    private String ownerId;
    private String ownerName;
    private String albumId;
    private String statusId;
    private boolean noMore;
    private String replyContent;

    public String getId() {
        return id;
    }

    public void setStatusType(int statusType) {
        this.statusType = statusType;
    }

    public String getRepostContent() {
        return repostContent;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getContent() {
        return content;
    }

    public String getUserId() {
        return userId;
    }

    public String getSongCover() {
        return songCover;
    }

    public String getRecId() {
        return recId;
    }

    public int getType() {
        return type;
    }

    public String getSourceUserId() {
        return sourceUserId;
    }

    public String getRecName() {
        return recName;
    }

    public boolean isAlbum() {
        return album;
    }

    public int getSongCount() {
        return songCount;
    }

    public int getPetCount() {
        return petCount;
    }

    public String getMentions() {
        return mentions;
    }

    public java.util.ArrayList<String> getMediaUrls() {
        return mediaUrls;
    }

    public java.util.ArrayList<String> getMediaInfo() {
        return mediaInfo;
    }

    public String getSourceNickname() {
        return sourceNickname;
    }

    public String getAlbumCover() {
        return albumCover;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getListenCount() {
        return listenCount;
    }

    public String getSong() {
        return song;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public long getTime() {
        return time;
    }

    /** System notices (4) and deleted records (8). */
    public static boolean isSystemType(int type) {
        // Takes the code as an argument instead of reading a field, so callers can classify any
        // value. The groups do not overlap: 1 and 2 are status, 3 is comment, and 4 and 8 are
        // system; a code such as 5 or 0 is in none of them.
        return type == 4 || type == 8;
    }

    /** Shares (1) and statuses (2). */
    public static boolean isStatusType(int type) {
        return type == 1 || type == 2;
    }

    /** Comments (3). */
    public static boolean isCommentType(int type) {
        return type == 3;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setRepostContent(String repostContent) {
        this.repostContent = repostContent;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setSongCover(String songCover) {
        this.songCover = songCover;
    }

    public void setRecId(String recId) {
        this.recId = recId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSourceUserId(String sourceUserId) {
        this.sourceUserId = sourceUserId;
    }

    public void setRecName(String recName) {
        this.recName = recName;
    }

    public void setAlbum(boolean album) {
        this.album = album;
    }

    public void setSongCount(int songCount) {
        this.songCount = songCount;
    }

    public void setPetCount(int petCount) {
        this.petCount = petCount;
    }

    public void setMentions(String mentions) {
        this.mentions = mentions;
    }

    public void setMediaUrls(java.util.ArrayList<String> mediaUrls) {
        this.mediaUrls = mediaUrls;
    }

    public void setMediaInfo(java.util.ArrayList<String> mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    public void setSourceNickname(String sourceNickname) {
        this.sourceNickname = sourceNickname;
    }

    public void setAlbumCover(String albumCover) {
        this.albumCover = albumCover;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setListenCount(int listenCount) {
        this.listenCount = listenCount;
    }

    public void setSong(String song) {
        this.song = song;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setTime(long time) {
        this.time = time;
    }

    // The replies send the time as text: epoch milliseconds, or "yyyy-MM-dd HH:mm[:ss]".
    public void setTime(String time) {
        // Delegates the parsing to Clock.toMillis and keeps its result, so this overload fills the
        // same field as setTime(long).
        this.time = app.util.Clock.toMillis(time);
    }

    /** The author's name as the parsers read it; the screens show it as the nickname. */
    public void setUserName(String userName) {
        this.userName = userName;
        // Copying into nickname lets getNickname show a name when a reply fills only the author
        // name. Order matters: setNickname("A") then setUserName("B") leaves both getters
        // returning "B", while the reverse order leaves getNickname at "A" and getUserName at "B".
        this.nickname = userName;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setForwardCount(int forwardCount) {
        this.forwardCount = forwardCount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMicHead(String micHead) {
        this.micHead = micHead;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public void setJumpKeys(ArrayList<String> jumpKeys) {
        this.jumpKeys = jumpKeys;
    }

    public void setJumpValues(ArrayList<String> jumpValues) {
        this.jumpValues = jumpValues;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public void setAlbumPic(String albumPic) {
        this.albumPic = albumPic;
    }

    public void setAlbumRecordCount(int albumRecordCount) {
        this.albumRecordCount = albumRecordCount;
    }

    public void setAlbumPosition(int albumPosition) {
        this.albumPosition = albumPosition;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setOriginalTitle(String originalTitle) {
        this.originalTitle = originalTitle;
    }

    public String getOriginalTitle() {
        return originalTitle;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * The record type for the server's kind: 1 gives 4, 2 gives 5, 3 gives 12, 4 gives 13, 5 gives
     * 14 and anything else 12, as the feed parsers map it.
     */
    public static int toShareType(int kind) {
        // Kind 3 has no case of its own and reaches default, the same branch that catches 0,
        // negatives and any unknown kind; toShareType(4) returns 13.
        switch (kind) {
            case 1:
                return 4;
            case 2:
                return 5;
            case 4:
                return 13;
            case 5:
                return 14;
            default:
                return 12;
        }
    }

    public boolean isEndItem() {
        return endItem;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public String getAlbumId() {
        return albumId;
    }

    public String getStatusId() {
        return statusId;
    }

    /** The shared record as a song for the player. */
    public RandomSong toSong() {
        // Builds a new RandomSong on each call from recId, recName and songCover, and the song's
        // other fields stay as its constructor leaves them. Later changes to the record do not
        // reach a song already made.
        RandomSong song = new RandomSong();
        song.setSongId(recId);
        song.setSongName(recName);
        song.setCoverUrl(songCover);
        return song;
    }

    public void setEndItem(boolean endItem) {
        this.endItem = endItem;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public void setStatusId(String statusId) {
        this.statusId = statusId;
    }

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
    }

    public String getTitle() {
        return title;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }
}
