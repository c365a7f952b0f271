/*
 * Carries one photo's addresses, social counts, poster details and ownership as a plain mutable
 * holder that checks nothing. Several accessors share one field: getName reads title; isOwn,
 * hasOwner and getSortKey all read own; getWorkId and getOwnerId both read workId; setOwnerName
 * writes the userName that getUserName returns. getUrl falls back to imageUrl while url is unset.
 * It implements Serializable with no declared serialVersionUID, so adding, removing or renaming
 * members changes the computed id and can make copies serialized earlier unreadable.
 */
package model;

import java.io.Serializable;

/**
 * A photo of an album or a work (also imported as album.AlbumPhoto and app.album.AlbumPhoto):
 * its addresses, whether it is the original picture, and for a work's photos whose work it
 * belongs to, whether that is the user's own and the owner's name.
 */
public class AlbumPhoto implements Serializable {
    private String url;
    private String thumbUrl;
    private String id;
    private String photoId;
    private int commentCount;
    private boolean thumbUp;
    private int thumbUpCount;
    private String headImageUrl;
    private String imageUrl;
    private String nickName;
    private String date;
    private String userId;
    private String title;
    private String largeUrl;
    private String smallUrl;
    private boolean original;
    private boolean own;
    private String workId;
    private String userName;

    public AlbumPhoto() {
    }

    /**
     * Sets only the id, the two addresses, the owner name and the own flag; every other field
     * keeps its default (null, 0 or false), so getUrl returns url here unless url itself is null.
     */
    public AlbumPhoto(String id, String url, String largeUrl, String userName, boolean own) {
        this.id = id;
        this.url = url;
        this.largeUrl = largeUrl;
        this.userName = userName;
        this.own = own;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    /** The picture's address; a photo read from the server has it as its image url. */
    public String getUrl() {
        // For example url null and imageUrl "a.jpg" give "a.jpg"; once setUrl stores a non-null
        // value imageUrl is no longer consulted, and with both null the result is null.
        return url != null ? url : imageUrl;
    }

    public String getId() {
        return id;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public boolean isThumbUp() {
        return thumbUp;
    }

    public int getThumbUpCount() {
        return thumbUpCount;
    }

    public String getHeadImageUrl() {
        return headImageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public String getDate() {
        return date;
    }

    public String getUserId() {
        return userId;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setThumbUp(boolean thumbUp) {
        this.thumbUp = thumbUp;
    }

    public void setThumbUpCount(int thumbUpCount) {
        this.thumbUpCount = thumbUpCount;
    }

    public void setHeadImageUrl(String headImageUrl) {
        this.headImageUrl = headImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Reads title, which only setTitle writes; there is no separate name field.
     */
    public String getName() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLargeUrl() {
        return largeUrl;
    }

    public void setLargeUrl(String largeUrl) {
        this.largeUrl = largeUrl;
    }

    public String getSmallUrl() {
        return smallUrl;
    }

    public void setSmallUrl(String smallUrl) {
        this.smallUrl = smallUrl;
    }

    public boolean isOriginal() {
        return original;
    }

    public void setOriginal(boolean original) {
        this.original = original;
    }

    public boolean isOwn() {
        return own;
    }

    public boolean hasOwner() {
        return own;
    }

    /** The last field of a saved photo row, read back as the own flag. */
    public boolean getSortKey() {
        return own;
    }

    public String getWorkId() {
        return workId;
    }

    /**
     * Same field as getWorkId, so the owner id and the work id can never differ on one object.
     */
    public String getOwnerId() {
        return workId;
    }

    public String getUserName() {
        return userName;
    }

    public void setOwnerName(String ownerName) {
        this.userName = ownerName;
    }
}
