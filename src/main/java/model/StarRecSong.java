/*
 * Holds one star record entry: record id, user, song, nickname, votes, avatar, cover, singer,
 * creation time and status, each with its own setter. Only recordId, songName, nickName and votes
 * have getters, so the other private fields can be written but not read back through this class.
 */
package model;

public class StarRecSong {
    /**
     * Public fields with no accessors, unlike the private fields below; until assigned, extraType
     * is 0 and the two strings are null.
     */
    public String extraText;
    public int extraType;
    public String extraUrl;
    private String recordId;
    private String userId;
    private String songName;
    private String nickName;
    private int votes;
    private String avatar;
    private String coverUrl;
    private String singerName;
    private String createTime;
    /**
     * An int code that has a setter but no getter.
     */
    private int status;

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setVotes(int votes) {
        this.votes = votes;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getRecordId() {
        return recordId;
    }

    public String getSongName() {
        return songName;
    }

    public String getNickName() {
        return nickName;
    }

    public int getVotes() {
        return votes;
    }
}
