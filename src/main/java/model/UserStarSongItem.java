/*
 * Holds one of a user's star list records: song, cover, creation time, singer, votes, rank, listen
 * count, reward, status and record id. Two getters read other fields under different names:
 * getType returns status and getSongId returns recordId. Callers using those names therefore see
 * the same values that setStatus and setRecordId write.
 */
package model;

public class UserStarSongItem {
    private String songName;
    private String coverUrl;
    private String createTime;
    private String singerName;
    private int votes;
    private int rank;
    private int listenCount;
    private int reward;
    /**
     * There is no getStatus; this value is read back only through getType.
     */
    private int status;
    private String recordId;

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public void setVotes(int votes) {
        this.votes = votes;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setListenCount(int listenCount) {
        this.listenCount = listenCount;
    }

    public void setReward(int reward) {
        this.reward = reward;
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

    /** 1 while the record still holds a reward, 5 once there is none (see the list parse). */
    public int getType() {
        // Example: after setStatus(5), getType returns 5.
        return status;
    }

    /** The star record id the reward claim is made for. */
    public String getSongId() {
        // Example: after setRecordId("r1"), both getSongId and getRecordId return "r1".
        return recordId;
    }

    public String getSongName() {
        return songName;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getSingerName() {
        return singerName;
    }

    public int getVotes() {
        return votes;
    }

    public int getRank() {
        return rank;
    }

    public int getListenCount() {
        return listenCount;
    }

    public int getReward() {
        return reward;
    }
}
