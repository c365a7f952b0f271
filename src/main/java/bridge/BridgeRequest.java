/*
 * Serializable description of a song or record to share. Several getters are aliases over one
 * field: nickName backs getNickName, getSingerName and getAuthor; songId backs getRecId and
 * getRequestKey; id backs getId and getShareId; and setResult writes the same field as setMp3Url.
 */
package bridge;

import java.io.Serializable;

/**
 * A song or record to share: what the share page shows and the links it sends.
 */
public class BridgeRequest implements Serializable {
    /**
     * A fixed id, so the class's serial identity stays the same across recompiles.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private int type;
    private String title;
    private String imageUrl;
    private String shareUrl;
    private String headUrl;
    private String playUrl;
    private String mp3Url;
    private String songName;
    private String songId;
    private String nickName;

    /**
     * Title, image url and share url have no setters, so an instance made here keeps them null.
     */
    public BridgeRequest() {
    }

    /**
     * Sets eight fields; id, mp3Url and nickName stay null until their setters run.
     */
    public BridgeRequest(String imageUrl, int type, String title, String shareUrl, String headUrl,
                         String playUrl, String songName, String songId) {
        this.imageUrl = imageUrl;
        this.type = type;
        this.title = title;
        this.shareUrl = shareUrl;
        this.headUrl = headUrl;
        this.playUrl = playUrl;
        this.songName = songName;
        this.songId = songId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public String getMp3Url() {
        return mp3Url;
    }

    public void setMp3Url(String mp3Url) {
        this.mp3Url = mp3Url;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /** The singer is the user who sang the record. */
    public String getSingerName() {
        // Same field as getNickName and getAuthor, so setNickName or setSingerName changes what
        // all three return.
        return nickName;
    }

    public void setSingerName(String singerName) {
        this.nickName = singerName;
    }

    public String getAuthor() {
        return nickName;
    }

    /** Id of the record on the server. */
    public String getRecId() {
        // The only getters of songId are this one and getRequestKey; the constructor is the only
        // place that sets it.
        return songId;
    }

    /**
     * Same value as getId.
     */
    public String getShareId() {
        return id;
    }

    /** The key a bridge call looks the record up by. */
    public String getRequestKey() {
        return songId;
    }

    /** The mp3 address the lookup returned. */
    public void setResult(String mp3Url) {
        // Writes the field setMp3Url writes, so getMp3Url returns whichever of the two ran last.
        this.mp3Url = mp3Url;
    }
}
