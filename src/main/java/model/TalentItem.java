/*
 * Holds one talent list row as four plain properties, each with a getter and setter and no checks.
 */
package model;

/** One talent (user) on a talent list page (bang type 3). */
public class TalentItem {
    /**
     * Held as a plain String, not as a UserInfo object.
     */
    private String userInfo;
    private String nickName;
    private String desc;
    /**
     * Starts at 0 until setCount is called.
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

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
