/*
 * Holds one song's data as filled through setters. That covers id, name, rank, play counts overall
 * and per week and month, and cover, audio, lyric and MTV URLs. It also covers like counts, fans,
 * type and feature values. No getters are declared, so nothing here reads the values back.
 */
package app.square;


public class SongInfo {
    private String id;
    private int playNum;
    private String name;
    private int weeklyPlayNum;
    private int monthlyPlayNum;
    private int rank;
    private String coverPicUrl;
    private String mp3Url;
    private String lrcUrl;
    private String songType;
    private int tiltValue;
    private int likeCount;
    private int myLikeCount;
    private int fans;
    private String songFeatures;
    private int modelFeatures;
    private String mtvUrl;
    private String mtvTitlePicUrl;

    public void setId(String id) {
        this.id = id;
    }

    public void setPlayNum(int playNum) {
        this.playNum = playNum;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setWeeklyPlayNum(int weeklyPlayNum) {
        this.weeklyPlayNum = weeklyPlayNum;
    }

    public void setMonthlyPlayNum(int monthlyPlayNum) {
        this.monthlyPlayNum = monthlyPlayNum;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setCoverPicUrl(String coverPicUrl) {
        this.coverPicUrl = coverPicUrl;
    }

    public void setMp3Url(String mp3Url) {
        this.mp3Url = mp3Url;
    }

    public void setLrcUrl(String lrcUrl) {
        this.lrcUrl = lrcUrl;
    }

    public void setSongType(String songType) {
        this.songType = songType;
    }

    public void setTiltValue(int tiltValue) {
        this.tiltValue = tiltValue;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setMyLikeCount(int myLikeCount) {
        this.myLikeCount = myLikeCount;
    }

    public void setFans(int fans) {
        this.fans = fans;
    }

    public void setSongFeatures(String songFeatures) {
        this.songFeatures = songFeatures;
    }

    public void setModelFeatures(int modelFeatures) {
        this.modelFeatures = modelFeatures;
    }

    public void setMtvUrl(String mtvUrl) {
        this.mtvUrl = mtvUrl;
    }

    public void setMtvTitlePicUrl(String mtvTitlePicUrl) {
        this.mtvTitlePicUrl = mtvTitlePicUrl;
    }
}
