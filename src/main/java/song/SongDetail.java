/*
 * Plain holder of a work's details for its page, filled through setters and read through getters.
 * No method checks, converts or links two fields, so each field keeps null, 0 or false until its
 * own setter runs.
 */
package song;

/**
 * A work's details as the online player keeps them for the page: the song, singers, partner and counters.
 */
public class SongDetail {
    /**
     * songType is read by getSongType and written by setSongType, which sits near the end of the
     * class next to the source setters.
     */
    private int songType;
    private String sourceUrl;
    /**
     * sourceId and sourceUrl are independent, so setting one leaves the other unchanged.
     */
    private String sourceId;
    private String songId;
    private String audioUrl;
    private String songName;
    /**
     * originalId, userId and partnerId are three separate ids, and none is derived from another.
     */
    private String originalId;
    private String userId;
    private String partnerId;
    private String singerName;
    private int recordType;
    private String priviNixId;
    /**
     * Stored as given with no range check, so zero is kept like any other value.
     */
    private int songLength;
    private String lyricUrl;
    private String avatarUrl;
    private String description;
    private String videoUrl;
    private boolean favorited;
    private String nickname;
    /**
     * Kept as text and never parsed into a date or a number here.
     */
    private String recordTime;
    private int lyricType;
    /**
     * Counters hold whatever was last set, and nothing here adds to them. A new like or play shows
     * only after setLikeCount or setPlayCount is called again.
     */
    private int likeCount;
    private int playCount;
    /**
     * Partner nickname and avatar are set apart from partnerId, and nothing checks that the three
     * describe the same user.
     */
    private String partnerNickname;
    private String partnerAvatarUrl;

    public int getSongType() {
        return songType;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSongId(String songId) {
        this.songId = songId;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public void setOriginalId(String originalId) {
        this.originalId = originalId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public void setPriviNixId(String priviNixId) {
        this.priviNixId = priviNixId;
    }

    public void setSongLength(int songLength) {
        this.songLength = songLength;
    }

    public void setLyricUrl(String lyricUrl) {
        this.lyricUrl = lyricUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setFavorited(boolean favorited) {
        this.favorited = favorited;
    }

    public String getSongId() {
        return songId;
    }

    public String getSongName() {
        return songName;
    }

    /**
     * Returns the value last given to setNickname, or null if it was never set.
     */
    public String getNickname() {
        return nickname;
    }

    public void setRecordTime(String recordTime) {
        this.recordTime = recordTime;
    }

    public void setLyricType(int lyricType) {
        this.lyricType = lyricType;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public void setPartnerNickname(String partnerNickname) {
        this.partnerNickname = partnerNickname;
    }

    public void setPartnerAvatarUrl(String partnerAvatarUrl) {
        this.partnerAvatarUrl = partnerAvatarUrl;
    }

    public void setSongType(int songType) {
        this.songType = songType;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }
}
