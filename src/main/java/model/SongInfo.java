/*
 * Holds the details of one song as the player opens it in a mutable bean: each private field has a
 * getter and a setter that pass the value through unchanged, with no checks and no defaults beyond
 * Java's null, 0 and false. Song.getPlayInfo fills only songId, songName, artist, songType, status
 * and playPath, so any other field stays at its default unless a caller sets it. Several fields
 * sit side by side without being linked: artist and singer, songType and type, duration, time and
 * timeText.
 */
package model;

import java.io.Serializable;

/**
 * A recorded song (a work) as the player opens it: the song, its singers and the record's details.
 */
public class SongInfo implements Serializable {
    private String songId;
    private String songMid;
    private String songName;
    /**
     * Song.getPlayInfo fills this from Song's singer; the singer field below is left unset by it.
     */
    private String artist;
    private String chorusId;
    /**
     * An int kept apart from time and timeText; no method here converts between them.
     */
    private int duration;
    private String time;
    private int flag;
    private int source;
    private int trackType;
    private int partId;
    /**
     * hasVideo() is its getter; there is no getHasVideo or isHasVideo.
     */
    private boolean hasVideo;
    private int status;
    private String recordId;
    private String albumName;
    /**
     * A second album name kept next to albumName; neither is derived from the other.
     */
    private String albumName2;
    private String extraInfo;
    private String userName;
    private String nickName;
    private String userId;
    private String userAvatar;
    /**
     * secondUserId and secondUserName are plain fields, not tied to userId or to chorusCount.
     */
    private String secondUserId;
    private String secondUserName;
    private int chorusCount;
    private String description;
    private int openState;
    /**
     * Song.getPlayInfo copies Song's localPath here, so it is null for a song with no local path
     * recorded.
     */
    private String playPath;
    private String resourceKey;
    /**
     * Independent of type; Song.getPlayInfo sets only this one.
     */
    private int songType;
    private String sourceId;
    private String sourceUrl;
    private String timeText;
    private int type;
    /**
     * Separate from artist; getSinger and getArtist can return different values.
     */
    private String singer;

    public String getSongId() {
        return songId;
    }

    public void setSongId(String songId) {
        this.songId = songId;
    }

    public String getSongMid() {
        return songMid;
    }

    public void setSongMid(String songMid) {
        this.songMid = songMid;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    /**
     * Returns artist, not singer.
     */
    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getChorusId() {
        return chorusId;
    }

    public void setChorusId(String chorusId) {
        this.chorusId = chorusId;
    }

    /**
     * 0 when never set.
     */
    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getTrackType() {
        return trackType;
    }

    public void setTrackType(int trackType) {
        this.trackType = trackType;
    }

    public int getPartId() {
        return partId;
    }

    public void setPartId(int partId) {
        this.partId = partId;
    }

    /**
     * False until setHasVideo(true) is called.
     */
    public boolean hasVideo() {
        return hasVideo;
    }

    public void setHasVideo(boolean hasVideo) {
        this.hasVideo = hasVideo;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getAlbumName2() {
        return albumName2;
    }

    public void setAlbumName2(String albumName2) {
        this.albumName2 = albumName2;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getSecondUserId() {
        return secondUserId;
    }

    public void setSecondUserId(String secondUserId) {
        this.secondUserId = secondUserId;
    }

    public String getSecondUserName() {
        return secondUserName;
    }

    public void setSecondUserName(String secondUserName) {
        this.secondUserName = secondUserName;
    }

    public int getChorusCount() {
        return chorusCount;
    }

    public void setChorusCount(int chorusCount) {
        this.chorusCount = chorusCount;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getOpenState() {
        return openState;
    }

    public void setOpenState(int openState) {
        this.openState = openState;
    }

    /**
     * Null unless set, e.g. by Song.getPlayInfo from a song with a local path.
     */
    public String getPlayPath() {
        return playPath;
    }

    public void setPlayPath(String playPath) {
        this.playPath = playPath;
    }

    public String getResourceKey() {
        return resourceKey;
    }

    public void setResourceKey(String resourceKey) {
        this.resourceKey = resourceKey;
    }

    public int getSongType() {
        return songType;
    }

    public void setSongType(int songType) {
        this.songType = songType;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public String getTimeText() {
        return timeText;
    }

    public void setTimeText(String timeText) {
        this.timeText = timeText;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }
}
