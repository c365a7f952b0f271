/*
 * Holds one list entry's user text, record id, title, counts and description, each set one at a
 * time by the caller with no checks. Only userInfo, recId, title, count and desc can be read back;
 * the other fields have setters and no getters.
 */
package model;

public class BangItem {
    private String userInfo;
    private String recId;
    private String title;
    private int count;
    private int userCount;
    /**
     * titleUrl, userCount, personNum and songNum are write-only here: once set they cannot be read
     * back through this class.
     */
    private String titleUrl;
    private int personNum;
    private int songNum;
    private String desc;

    public String getUserInfo() {
        return userInfo;
    }

    public String getRecId() {
        return recId;
    }

    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }

    public void setRecId(String recId) {
        this.recId = recId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setPersonNum(int personNum) {
        this.personNum = personNum;
    }

    public void setSongNum(int songNum) {
        this.songNum = songNum;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getTitle() {
        return title;
    }

    public int getCount() {
        return count;
    }

    public String getDesc() {
        return desc;
    }
}
