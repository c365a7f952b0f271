/*
 * Plain holder of one song's fields, filled one setter at a time, while albumId, shareId and
 * songHeadUrl are public and are read and written directly. No setter checks or converts its
 * value, so a field that is never set keeps Java's default of null, 0 or false.
 */
package song;

/**
 * A song picked for random listening or a favourite list, as the talent and favourite APIs give it.
 */
public class RandomSong {
    public String albumId;
    public String shareId;
    private String songId;
    private String songName;
    private int songType;
    private String singer;
    private String liveUrl;
    private String wifiUrl;
    private String coverUrl;
    /**
     * This is a separate field from songId. getId returns this one and getSongId the other, and
     * nothing here copies one into the other.
     */
    private String id;
    private int singerId;
    private String lrcUrl;
    private String mp3Url;
    private String picUrl;
    private int difficulty;
    private int tone;
    private int style;
    private String url;
    private int type;
    private String name;
    private String iconUrl;
    private int source;
    /**
     * Starts false. Only setFavorited changes it, and isFavorited reads it back unchanged.
     */
    private boolean favorited;
    /**
     * userId, userName and headUrl are separate fields from ownerId, ownerName and nickname, so
     * setting one group leaves the other as it was.
     */
    private String userId;
    private String userName;
    private String headUrl;
    /** Picture of the song itself, beside the singer's head picture. */
    public String songHeadUrl;
    private String ownerId;
    private String ownerName;
    private String nickname;
    private String cover;

    /**
     * Stores the id as given, null included, and getSongId returns it.
     */
    public void setSongId(String songId) {
        this.songId = songId;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public void setSongType(int songType) {
        this.songType = songType;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public void setLiveUrl(String liveUrl) {
        this.liveUrl = liveUrl;
    }

    public void setWifiUrl(String wifiUrl) {
        this.wifiUrl = wifiUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * singerId is an int, while songId and id are Strings.
     */
    public void setSingerId(int singerId) {
        this.singerId = singerId;
    }

    public void setLrcUrl(String lrcUrl) {
        this.lrcUrl = lrcUrl;
    }

    public void setMp3Url(String mp3Url) {
        this.mp3Url = mp3Url;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    /**
     * difficulty, tone and style are stored as given, with no range enforced on any of them.
     */
    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    public void setTone(int tone) {
        this.tone = tone;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getId() {
        return id;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public String getSongId() {
        return songId;
    }

    public String getSongName() {
        return songName;
    }

    public boolean isFavorited() {
        return favorited;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    /**
     * Overwrites the flag. There is no toggle, so flipping it means reading isFavorited first.
     */
    public void setFavorited(boolean favorited) {
        this.favorited = favorited;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * cover is a field apart from coverUrl and picUrl. Each has its own setter, and none fills the
     * others.
     */
    public void setCover(String cover) {
        this.cover = cover;
    }
}
