/*
 * Carries the entry as plain fields, each stored and returned exactly as set, with no parsing or
 * checks.
 */
package model;

/** One record on a talent record ranking page (bang type 1). */
public class RankItem {
    /**
     * Kept as one string, not split into parts.
     */
    private String userInfo;
    private String nickName;
    private String recId;
    private String songName;
    /**
     * Reads 0 until set.
     */
    private int count;

    public String getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getRecId() {
        return recId;
    }

    public void setRecId(String recId) {
        this.recId = recId;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
