/*
 * Holds one chorus entry as plain fields filled by setters, with getters that cover for the server
 * naming the same value two ways. Several getters fall back to a sibling field when theirs is
 * null: chorus id to id, song id to song key, user name and nickname to each other, avatar and
 * head URL to each other, and leader to owner then user. Setters store values as given, so a
 * getter's result can change when its fallback field is set later.
 */
package chorus;

/**
 * One chorus entry as the chorus lists and the online player read it: who sang which part, its
 * files and counts.
 */
public class ChorusInfo implements java.io.Serializable {
    private String id;
    private String chorusId;
    private String songId;
    private String songName;
    private String singerName;
    private String userId;
    private String userName;
    private String nickname;
    private String avatarUrl;
    private String headUrl;
    private String coverUrl;
    private String partInfo;
    private String content;
    private String description;
    private String createTime;
    private String time;
    private String url;
    private String source;
    private String mp3Url;
    private String lrcUrl;
    private String recordUrl;
    private String songKey;
    private String alternateName;
    private String ownerId;
    private int seekTime;
    private int count;
    private int playCount;
    private int likeCount;
    private int duration;
    private int status;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    /**
     * Returns id when chorusId was never set; with both null the result is null.
     */
    public String getChorusId() { return chorusId != null ? chorusId : id; }
    public void setChorusId(String chorusId) { this.chorusId = chorusId; }

    /**
     * songKey stands in for a missing songId: with songId null and songKey K, this returns K.
     */
    public String getSongId() { return songId != null ? songId : songKey; }
    public void setSongId(String songId) { this.songId = songId; }

    public String getSongName() { return songName; }
    public void setSongName(String songName) { this.songName = songName; }

    public String getSingerName() { return singerName; }
    public void setSingerName(String singerName) { this.singerName = singerName; }

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }

    /** The user who started the chorus. */
    public String getLeaderId() { return ownerId != null ? ownerId : userId; }

    /**
     * userName and nickname cover for each other in opposite order: this getter prefers userName
     * and getNickname prefers nickname, so each returns whichever single name was set.
     */
    public String getUserName() { return userName != null ? userName : nickname; }
    public void setUserName(String userName) { this.userName = userName; }

    public String getNickname() { return nickname != null ? nickname : userName; }
    public void setNickname(String nickname) { this.nickname = nickname; }

    /**
     * avatarUrl and headUrl fall back on each other the same way as the two names; with both set,
     * this returns avatarUrl and getHeadUrl returns headUrl.
     */
    public String getAvatarUrl() { return avatarUrl != null ? avatarUrl : headUrl; }
    public void setAvatarUrl(String avatarUrl) { this.avatarUrl = avatarUrl; }

    public String getHeadUrl() { return headUrl != null ? headUrl : avatarUrl; }
    public void setHeadUrl(String headUrl) { this.headUrl = headUrl; }

    public String getCoverUrl() { return coverUrl; }
    public void setCoverUrl(String coverUrl) { this.coverUrl = coverUrl; }

    public String getPartInfo() { return partInfo; }
    public void setPartInfo(String partInfo) { this.partInfo = partInfo; }

    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public String getCreateTime() { return createTime; }
    public void setCreateTime(String createTime) { this.createTime = createTime; }

    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }

    /**
     * getRecordPath reads this same source field, so setting the source changes both results.
     */
    public String getSource() { return source; }
    public void setSource(String source) { this.source = source; }

    /** The server gives the path of the chorus recording as its source. */
    public String getRecordPath() { return source; }

    public String getRecordUrl() { return recordUrl; }
    public void setRecordUrl(String recordUrl) { this.recordUrl = recordUrl; }

    public String getMp3Url() { return mp3Url; }
    public void setMp3Url(String mp3Url) { this.mp3Url = mp3Url; }

    public String getLrcUrl() { return lrcUrl; }
    public void setLrcUrl(String lrcUrl) { this.lrcUrl = lrcUrl; }

    public String getSongKey() { return songKey; }
    public void setSongKey(String songKey) { this.songKey = songKey; }

    public String getAlternateName() { return alternateName; }
    public void setAlternateName(String alternateName) { this.alternateName = alternateName; }

    /**
     * getLeaderId prefers this owner id and falls back to userId when it is null.
     */
    public String getOwnerId() { return ownerId; }
    public void setOwnerId(String ownerId) { this.ownerId = ownerId; }

    public int getSeekTime() { return seekTime; }
    public void setSeekTime(int seekTime) { this.seekTime = seekTime; }

    /**
     * getCount and getChorusCount both read the one count field.
     */
    public int getCount() { return count; }
    /** How many have joined this chorus. */
    public int getChorusCount() { return count; }
    public void setCount(int count) { this.count = count; }

    public int getPlayCount() { return playCount; }
    public void setPlayCount(int playCount) { this.playCount = playCount; }

    public int getLikeCount() { return likeCount; }
    public void setLikeCount(int likeCount) { this.likeCount = likeCount; }

    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }

    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
}
