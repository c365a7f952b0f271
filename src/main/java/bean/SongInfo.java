/*
 * Mutable record of one song: who shared it, the singer, a combined album-and-song id, title,
 * picture, five counters, a share time and a related id and name. Every field has a plain getter
 * and setter with no checks, so the counters and rank start at 0 and the strings at null until
 * set.
 */
package bean;


/**
 * Every field is a String, an int or a long, so Java serialization can write the whole object with
 * no custom code.
 */
public class SongInfo implements java.io.Serializable {
    private String userId;
    private String singerName;
    private String albumAndSongId;
    private String songName;
    private String imageUrl;
    private int likeCount;
    private int playCount;
    private int favorCount;
    private int commentCount;
    /**
     * Stored exactly as given, like the counters; nothing here orders songs by it.
     */
    private int rank;
    private int petCount;
    /**
     * The only long field; setShareTime stores it as given, with no unit conversion.
     */
    private long shareTime;
    private String relId;
    private String relName;

    public String getUserId() {
        return userId;
    }

    public String getSingerName() {
        return singerName;
    }

    /**
     * One combined string; nothing in this class splits it into album and song parts.
     */
    public String getAlbumAndSongId() {
        return albumAndSongId;
    }

    public String getSongName() {
        return songName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getPlayCount() {
        return playCount;
    }

    public int getFavorCount() {
        return favorCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getRank() {
        return rank;
    }

    public int getPetCount() {
        return petCount;
    }

    public long getShareTime() {
        return shareTime;
    }

    public String getRelId() {
        return relId;
    }

    public String getRelName() {
        return relName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public void setAlbumAndSongId(String albumAndSongId) {
        this.albumAndSongId = albumAndSongId;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public void setFavorCount(int favorCount) {
        this.favorCount = favorCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setPetCount(int petCount) {
        this.petCount = petCount;
    }

    public void setShareTime(long shareTime) {
        this.shareTime = shareTime;
    }

    public void setRelId(String relId) {
        this.relId = relId;
    }

    public void setRelName(String relName) {
        this.relName = relName;
    }
}
