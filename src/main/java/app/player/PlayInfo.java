/*
 * Holds one recording's player-info reply, filled through setters and a few public fields, and
 * turns it with toWork into the song.PlayInfo the online player shows. toWork builds a fresh work
 * and copies values across, so setters called afterwards don't reach a work already made. Several
 * values go to two or more fields of the work under different names, so each of those names reads
 * the same value.
 */
package app.player;

/** Play data of one recording, as the server's player-info response gives it. */
public class PlayInfo {
    /**
     * Public fields are set directly; toWork carries favorite, message and followState into the
     * work's collected, tip and followState.
     */
    public int extraCount;
    public String extraText;
    public boolean favorite;
    public String message;
    public String songHeadUrl;
    /** The catalogue song the work was sung from. */
    public String songId;
    public int followState;
    private String mediaPath = "";
    private String accompanyPath;
    private int accompanySize;
    private String albumId;
    private int chorusCount;
    /**
     * Of the chorus fields, toWork carries only the count, user id, user name and head url into
     * the work.
     */
    private String chorusDescription;
    private int chorusFlowerCount;
    private String chorusGender;
    private String chorusHeadUrl;
    private String chorusLevel;
    private String chorusRecordId;
    private String chorusSignature;
    private String chorusSongName;
    private String chorusTime;
    private String chorusUserId;
    private String chorusUserName;
    private int commentCount;
    private String createTime;
    private String description;
    private int feature;
    private int flowerCount;
    private String gender;
    private String headUrl;
    private int listenCount;
    private int lrcSize;
    private String lrcUrl;
    private String lyricPath;
    private String mediaUrl;
    private String mp3Url;
    private int offset;
    private String petContent;
    private String petImageUrl;
    private String petLyric;
    private String recordId;
    private String shareContent;
    private int shareCount;
    private String shareTime;
    private String signature;
    private int singMode;
    private boolean singable;
    private String singer;
    private String songName;
    private String songSource;
    private int songType;
    private boolean special;
    private int status;
    private String top;
    private String url;
    private String userId;
    private String userName;
    private int vipLevel;

    /** Path that follows the media base URL; empty when the response gives none. */
    public String getMediaPath() {
        return mediaPath;
    }

    /**
     * The value toWork hands on as the work's audio url.
     */
    public String getMp3Url() {
        return mp3Url;
    }

    /**
     * The value toWork hands on as the work's video url.
     */
    public String getMediaUrl() {
        return mediaUrl;
    }

    /**
     * Becomes the work's accompany url in toWork.
     */
    public void setAccompanyPath(String accompanyPath) {
        this.accompanyPath = accompanyPath;
    }

    public void setAccompanySize(int accompanySize) {
        this.accompanySize = accompanySize;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public void setChorusCount(int chorusCount) {
        this.chorusCount = chorusCount;
    }

    public void setChorusDescription(String chorusDescription) {
        this.chorusDescription = chorusDescription;
    }

    public void setChorusFlowerCount(int chorusFlowerCount) {
        this.chorusFlowerCount = chorusFlowerCount;
    }

    public void setChorusGender(String chorusGender) {
        this.chorusGender = chorusGender;
    }

    public void setChorusHeadUrl(String chorusHeadUrl) {
        this.chorusHeadUrl = chorusHeadUrl;
    }

    public void setChorusLevel(String chorusLevel) {
        this.chorusLevel = chorusLevel;
    }

    public void setChorusRecordId(String chorusRecordId) {
        this.chorusRecordId = chorusRecordId;
    }

    public void setChorusSignature(String chorusSignature) {
        this.chorusSignature = chorusSignature;
    }

    public void setChorusSongName(String chorusSongName) {
        this.chorusSongName = chorusSongName;
    }

    public void setChorusTime(String chorusTime) {
        this.chorusTime = chorusTime;
    }

    /**
     * The chorus user id fills both the partner id and the second user id of the work.
     */
    public void setChorusUserId(String chorusUserId) {
        this.chorusUserId = chorusUserId;
    }

    /**
     * The chorus user name fills both the second user name and the partner nickname.
     */
    public void setChorusUserName(String chorusUserName) {
        this.chorusUserName = chorusUserName;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    /**
     * Becomes both the work's time text and its record time.
     */
    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFeature(int feature) {
        this.feature = feature;
    }

    /**
     * Becomes the work's favor number.
     */
    public void setFlowerCount(int flowerCount) {
        this.flowerCount = flowerCount;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * Fills both the user avatar and the avatar url of the work.
     */
    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    /**
     * Becomes the work's play count.
     */
    public void setListenCount(int listenCount) {
        this.listenCount = listenCount;
    }

    public void setLrcSize(int lrcSize) {
        this.lrcSize = lrcSize;
    }

    /**
     * Becomes the work's lyric url.
     */
    public void setLrcUrl(String lrcUrl) {
        this.lrcUrl = lrcUrl;
    }

    /**
     * Becomes the work's play path in toWork, not its lyric url.
     */
    public void setLyricPath(String lyricPath) {
        this.lyricPath = lyricPath;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public void setMp3Url(String mp3Url) {
        this.mp3Url = mp3Url;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setPetContent(String petContent) {
        this.petContent = petContent;
    }

    public void setPetImageUrl(String petImageUrl) {
        this.petImageUrl = petImageUrl;
    }

    public void setPetLyric(String petLyric) {
        this.petLyric = petLyric;
    }

    /**
     * One id fills four fields of the work: record id, rec id, song id and song key all take it.
     */
    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    /**
     * Becomes the work's share number.
     */
    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public void setShareTime(String shareTime) {
        this.shareTime = shareTime;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setSingMode(int singMode) {
        this.singMode = singMode;
    }

    public void setSingable(boolean singable) {
        this.singable = singable;
    }

    /**
     * Fills both the singer name and the artist name of the work.
     */
    public void setSinger(String singer) {
        this.singer = singer;
    }

    /**
     * Fills both the song name and the title of the work.
     */
    public void setSongName(String songName) {
        this.songName = songName;
    }

    public void setSongSource(String songSource) {
        this.songSource = songSource;
    }

    /**
     * Copied unchanged to the work, as status is.
     */
    public void setSongType(int songType) {
        this.songType = songType;
    }

    public void setSpecial(boolean special) {
        this.special = special;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTop(String top) {
        this.top = top;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Fills both the user id and the owner id of the work.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Fills both the user name and the nickname of the work.
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    /** This reply as the online player shows a work. */
    public song.PlayInfo toWork() {
        // Each call makes a new work, so two calls give two separate objects with the same values.
        song.PlayInfo work = new song.PlayInfo();
        work.setRecordId(recordId);
        work.setRecId(recordId);
        work.setSongId(recordId);
        // The player sends the work's key as the record of its barrages.
        work.setSongKey(recordId);
        work.setSongName(songName);
        work.setTitle(songName);
        work.setSongType(songType);
        work.setStatus(status);
        work.setUserId(userId);
        work.setOwnerId(userId);
        work.setUserName(userName);
        work.setNickName(userName);
        work.setUserAvatar(headUrl);
        work.setAvatarUrl(headUrl);
        work.setSingerName(singer);
        work.setArtistName(singer);
        work.setDescription(description);
        work.setTimeText(createTime);
        work.setRecordTime(createTime);
        work.setAudioUrl(mp3Url);
        // The player hands the work's song on by this name (唱这首歌, OnlinePlayerActivity.openPriviNixDownload).
        work.setSongUrl(songId);
        work.setAccompanyUrl(accompanyPath);
        work.setLyricUrl(lrcUrl);
        work.setPlayPath(lyricPath);
        work.setVideoUrl(mediaUrl);
        work.setCommentCount(commentCount);
        work.setFavorNum(flowerCount);
        work.setShareNum(shareCount);
        work.setPlayCount(listenCount);
        work.setChorusCount(chorusCount);
        work.setPartnerId(chorusUserId);
        work.setSecondUserId(chorusUserId);
        work.setSecondUserName(chorusUserName);
        work.setPartnerNickname(chorusUserName);
        work.setPartnerAvatarUrl(chorusHeadUrl);
        // The reply names no open state: a work it describes is open to every listener.
        work.setOpenState(1);
        // The public fields go straight onto the work's public fields.
        work.collected = favorite;
        work.tip = message;
        work.followState = followState;
        return work;
    }
}
