/*
 * Holds one work's data as plain mutable fields, most with a getter and setter pair, plus four
 * public fields that callers read and write directly. Nothing is validated or derived on set:
 * strings stay null and numbers stay 0 until a setter runs. canSing() and hasWebContent() each
 * check only whether one url is non-empty. Several fields look alike but are stored apart, so a
 * caller must read the same field it wrote.
 */
package song;

import java.util.ArrayList;

import comment.Comment;

/**
 * A work (recorded song) as the online player plays it: the song, its singers and partners, the
 * media and page urls, and its counters.
 */
public class PlayInfo {
    /**
     * These song fields are independent of each other, so setting songName does not change title
     * or altTitle.
     */
    private String songId;
    private String songKey;
    private String songName;
    private int songType;
    private String songUrl;
    private int songLength;
    private String title;
    private String altTitle;
    private String artist;
    private String altArtist;
    /**
     * artistName and singerName are stored apart from artist, and none of them falls back to
     * another when it is null.
     */
    private String artistName;
    private String singerName;
    private String description;
    /**
     * userName, nickName and the lower-case nickname further down are three separate fields, as
     * are userAvatar and avatarUrl.
     */
    private String userId;
    private String userName;
    private String nickName;
    private String userAvatar;
    private String avatarUrl;
    private String ownerId;
    /**
     * These partner fields stay null until they are set, as do partnerAvatarUrl and
     * partnerNickname below.
     */
    private String partnerId;
    private String partnerSongKey;
    /**
     * recordId and recId are stored apart; setting one leaves the other unchanged.
     */
    private String recordId;
    private String recId;
    private int recordType;
    private String relatedId;
    private String originalId;
    private String priviNixId;
    private String searchKey;
    /**
     * accompanyUrl decides canSing() and webUrl decides hasWebContent(); the other urls are only
     * stored.
     */
    private String coverUrl;
    private String audioUrl;
    private String accompanyUrl;
    private String lyricUrl;
    private String midiUrl;
    private String videoUrl;
    private String webUrl;
    private String primaryUrl;
    private String secondaryUrl;
    private String playPath;
    private String playParams;
    /**
     * These numeric codes are kept as given; nothing here maps them to meanings, and each defaults
     * to 0.
     */
    private int type;
    private int source;
    private int state;
    private int status;
    private int openState;
    private String timeText;
    /**
     * Counters start at 0, and their setters overwrite them rather than add to them.
     */
    private int chorusCount;
    private int favorNum;
    private int shareNum;
    private int commentCount;
    private int supportCount;
    private int petScore;
    private int petLevel;
    private int panelIndex;
    private String panelData;
    /**
     * Holds the list reference passed to setComments(); it is null until then.
     */
    private ArrayList<Comment> comments;
    private String albumName;
    private String albumName2;
    private String extraInfo;
    private int likeCount;
    private int lyricType;
    private String nickname;
    private String partnerAvatarUrl;
    private String partnerNickname;
    private int playCount;
    private String recordTime;
    private String secondUserId;
    private String secondUserName;
    /**
     * Public fields bypass the accessors, so nothing runs when callers write them.
     */
    public boolean collected;
    public String tip;
    public int followState;
    public String date;

    public String getSongId() {
        return songId;
    }

    public String getSongKey() {
        return songKey;
    }

    public String getSongName() {
        return songName;
    }

    public int getSongType() {
        return songType;
    }

    public String getSongUrl() {
        return songUrl;
    }

    public int getSongLength() {
        return songLength;
    }

    public String getTitle() {
        return title;
    }

    public String getAltTitle() {
        return altTitle;
    }

    public String getArtist() {
        return artist;
    }

    public String getAltArtist() {
        return altArtist;
    }

    public String getArtistName() {
        return artistName;
    }

    public String getSingerName() {
        return singerName;
    }

    public String getDescription() {
        return description;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPartnerSongKey() {
        return partnerSongKey;
    }

    public String getRecordId() {
        return recordId;
    }

    public String getRecId() {
        return recId;
    }

    public int getRecordType() {
        return recordType;
    }

    public String getRelatedId() {
        return relatedId;
    }

    public String getOriginalId() {
        return originalId;
    }

    public String getPriviNixId() {
        return priviNixId;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public String getAccompanyUrl() {
        return accompanyUrl;
    }

    public String getLyricUrl() {
        return lyricUrl;
    }

    public String getMidiUrl() {
        return midiUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public String getPrimaryUrl() {
        return primaryUrl;
    }

    public String getSecondaryUrl() {
        return secondaryUrl;
    }

    public String getPlayPath() {
        return playPath;
    }

    public String getPlayParams() {
        return playParams;
    }

    public int getType() {
        return type;
    }

    public int getSource() {
        return source;
    }

    public int getState() {
        return state;
    }

    public int getStatus() {
        return status;
    }

    public int getOpenState() {
        return openState;
    }

    public String getTimeText() {
        return timeText;
    }

    public int getChorusCount() {
        return chorusCount;
    }

    public int getFavorNum() {
        return favorNum;
    }

    /**
     * Replaces the count outright. To add one, a caller must read the count first:
     * setFavorNum(getFavorNum() + 1) turns 7 into 8.
     */
    public void setFavorNum(int favorNum) {
        this.favorNum = favorNum;
    }

    public int getShareNum() {
        return shareNum;
    }

    public void setShareNum(int shareNum) {
        this.shareNum = shareNum;
    }

    public int getCommentCount() {
        return commentCount;
    }

    /**
     * Writes the same field as setCommentNum(), so whichever of the two runs last wins.
     */
    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getSupportCount() {
        return supportCount;
    }

    public void setSupportCount(int supportCount) {
        this.supportCount = supportCount;
    }

    public int getPetScore() {
        return petScore;
    }

    /**
     * petScore and petLevel are set separately; setting one leaves the other as it was.
     */
    public void setPetScore(int petScore) {
        this.petScore = petScore;
    }

    public void setPetLevel(int petLevel) {
        this.petLevel = petLevel;
    }

    public int getPanelIndex() {
        return panelIndex;
    }

    public String getPanelData() {
        return panelData;
    }

    /**
     * Returns the held list itself, so changes made through it show in this work; it is null when
     * no list was set.
     */
    public ArrayList<Comment> getComments() {
        return comments;
    }

    /** The comment count as the comment list reports it. */
    public void setCommentNum(int commentNum) {
        // Shares its field with setCommentCount(): setCommentCount(5) followed by setCommentNum(3)
        // leaves getCommentCount() at 3.
        this.commentCount = commentNum;
    }

    /** A work can be sung along when its accompaniment is there. */
    public boolean canSing() {
        // Both null and "" count as missing, while a whitespace-only url counts as present because
        // nothing is trimmed.
        return accompanyUrl != null && !accompanyUrl.isEmpty();
    }

    public boolean hasWebContent() {
        // The same test on webUrl: null or "" gives false, and any other string, even a single
        // space, gives true.
        return webUrl != null && !webUrl.isEmpty();
    }

    /**
     * Setters store values as given, null included, with no trimming or checks.
     */
    public void setSongId(String songId) {
        this.songId = songId;
    }

    public void setSongKey(String songKey) {
        this.songKey = songKey;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public void setSongType(int songType) {
        this.songType = songType;
    }

    public void setSongUrl(String songUrl) {
        this.songUrl = songUrl;
    }

    public void setSongLength(int songLength) {
        this.songLength = songLength;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAltTitle(String altTitle) {
        this.altTitle = altTitle;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setAltArtist(String altArtist) {
        this.altArtist = altArtist;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public void setPartnerSongKey(String partnerSongKey) {
        this.partnerSongKey = partnerSongKey;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    /**
     * Only recId changes here; recordId keeps its own value.
     */
    public void setRecId(String recId) {
        this.recId = recId;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public void setRelatedId(String relatedId) {
        this.relatedId = relatedId;
    }

    public void setOriginalId(String originalId) {
        this.originalId = originalId;
    }

    public void setPriviNixId(String priviNixId) {
        this.priviNixId = priviNixId;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    /**
     * Setting this to null or "" makes canSing() return false.
     */
    public void setAccompanyUrl(String accompanyUrl) {
        this.accompanyUrl = accompanyUrl;
    }

    public void setLyricUrl(String lyricUrl) {
        this.lyricUrl = lyricUrl;
    }

    public void setMidiUrl(String midiUrl) {
        this.midiUrl = midiUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * This url decides hasWebContent() the same way accompanyUrl decides canSing().
     */
    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public void setPrimaryUrl(String primaryUrl) {
        this.primaryUrl = primaryUrl;
    }

    public void setSecondaryUrl(String secondaryUrl) {
        this.secondaryUrl = secondaryUrl;
    }

    public void setPlayPath(String playPath) {
        this.playPath = playPath;
    }

    public void setPlayParams(String playParams) {
        this.playParams = playParams;
    }

    /**
     * type, source, state, status and openState are each set on their own, and none of them
     * updates another.
     */
    public void setType(int type) {
        this.type = type;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setOpenState(int openState) {
        this.openState = openState;
    }

    public void setTimeText(String timeText) {
        this.timeText = timeText;
    }

    /**
     * Stored as given; negative values are not refused.
     */
    public void setChorusCount(int chorusCount) {
        this.chorusCount = chorusCount;
    }

    public void setPanelIndex(int panelIndex) {
        this.panelIndex = panelIndex;
    }

    public void setPanelData(String panelData) {
        this.panelData = panelData;
    }

    /**
     * Keeps the caller's list rather than a copy, so later changes to that list show through
     * getComments().
     */
    public void setComments(ArrayList<Comment> comments) {
        this.comments = comments;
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

    /**
     * albumName2 is independent of albumName; setting one does not fill the other.
     */
    public void setAlbumName2(String albumName2) {
        this.albumName2 = albumName2;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getLyricType() {
        return lyricType;
    }

    public void setLyricType(int lyricType) {
        this.lyricType = lyricType;
    }

    /**
     * Reads the lower-case nickname field, not nickName from getNickName(); the two can hold
     * different values.
     */
    public String getNickname() {
        return nickname;
    }

    /**
     * Writes only nickname, so getNickName() still returns nickName.
     */
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPartnerAvatarUrl() {
        return partnerAvatarUrl;
    }

    public void setPartnerAvatarUrl(String partnerAvatarUrl) {
        this.partnerAvatarUrl = partnerAvatarUrl;
    }

    public String getPartnerNickname() {
        return partnerNickname;
    }

    /**
     * These partner display fields stay null until set and are separate from partnerId.
     */
    public void setPartnerNickname(String partnerNickname) {
        this.partnerNickname = partnerNickname;
    }

    public int getPlayCount() {
        return playCount;
    }

    /**
     * Replaces the play count; like the other counters, it starts at 0.
     */
    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public String getRecordTime() {
        return recordTime;
    }

    /**
     * recordTime is stored as text exactly as given, with no date parsing, and is separate from
     * timeText.
     */
    public void setRecordTime(String recordTime) {
        this.recordTime = recordTime;
    }

    public String getSecondUserId() {
        return secondUserId;
    }

    /**
     * The second-user fields are independent of partnerId and partnerNickname; setting one group
     * leaves the other untouched.
     */
    public void setSecondUserId(String secondUserId) {
        this.secondUserId = secondUserId;
    }

    public String getSecondUserName() {
        return secondUserName;
    }

    /**
     * Like every setter here, it stores the value as given, null included.
     */
    public void setSecondUserName(String secondUserName) {
        this.secondUserName = secondUserName;
    }
}
