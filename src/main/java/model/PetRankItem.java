/*
 * Holds one row of a pet ranking: the parsers fill it through setters, and the row views read the
 * same data through getters named differently from the fields. For example, the song picture comes
 * from the pet picture field and the support count from the good count. Most getters return a
 * stored field unchanged. getShareTime is the one that chooses between two fields.
 */
package model;

public class PetRankItem {
    private String recordId;
    private String userId;
    private String headUrl;
    private String nickName;
    private String songName;
    /**
     * Held as text whichever setter fills it: setScore(int) stores 95 as "95", and a later call of
     * either overload replaces the earlier value.
     */
    private String score;
    private String time;
    private int rank;
    private int flowerCount;
    private String petIconPrefix;
    private int gender;
    private String petPicUrl;
    private String songId;
    private int recordCount;
    private String createTime;
    private int index;
    private int playNum;
    private int petCount;
    private int petLevel;
    private int goodNum;
    private int petNum;

    public String getRecordId() {
        return recordId;
    }

    public String getUserId() {
        return userId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setScore(int score) {
        this.score = String.valueOf(score);
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setFlowerCount(int flowerCount) {
        this.flowerCount = flowerCount;
    }

    public void setPetIconPrefix(String petIconPrefix) {
        this.petIconPrefix = petIconPrefix;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setPetPicUrl(String petPicUrl) {
        this.petPicUrl = petPicUrl;
    }

    public String getSongId() {
        return songId;
    }

    public void setSongId(String songId) {
        this.songId = songId;
    }

    public void setRecordCount(int recordCount) {
        this.recordCount = recordCount;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setPlayNum(int playNum) {
        this.playNum = playNum;
    }

    public void setPetCount(int petCount) {
        this.petCount = petCount;
    }

    public void setPetLevel(int petLevel) {
        this.petLevel = petLevel;
    }

    public void setGoodNum(int goodNum) {
        this.goodNum = goodNum;
    }

    public void setPetNum(int petNum) {
        this.petNum = petNum;
    }

    public int getRank() {
        return rank;
    }

    public String getNickName() {
        return nickName;
    }

    public int getFlowerCount() {
        return flowerCount;
    }

    // Read by the pet rank rows (PetRankAdapter).
    /** The row's picture: the user's head. */
    public String getImageUrl() {
        return headUrl;
    }

    /** The user the row belongs to; a row without one is a song row. */
    public String getUserPath() {
        return userId;
    }

    public String getName() {
        return nickName;
    }

    /** Pets given on the current list. */
    public int getCurBangPetNum() {
        return petNum;
    }

    public String getSongName() {
        return songName;
    }

    public String getSongImageUrl() {
        // The song row's picture is the pet picture URL, so setPetPicUrl is what feeds this
        // getter.
        return petPicUrl;
    }

    public int getPlayCount() {
        return playNum;
    }

    public int getSupportCount() {
        return goodNum;
    }

    public int getPetCount() {
        return petCount;
    }

    public String getShareTime() {
        // createTime wins whenever it is non-null, even if time was set too. With createTime null
        // and time "12:00" the result is "12:00"; with both null it is null.
        return createTime != null ? createTime : time;
    }

    public int getLevel() {
        return petLevel;
    }

    public int getGender() {
        return gender;
    }
}
