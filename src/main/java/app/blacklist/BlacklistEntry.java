/*
 * A plain holder for one blacklisted user, filled through its setters and read through its
 * getters, with no logic; each field is null or 0 until set.
 */
package app.blacklist;

/**
 * A user on the signed-in user's blacklist, with what is blocked from them (comments, device).
 */
public class BlacklistEntry {
    private String userId;
    private String nickName;
    private String headUrl;
    /**
     * Kept as the string it was given; nothing here parses or checks it.
     */
    private String time;
    /**
     * Gender and level are stored as given, with no range check.
     */
    private int gender;
    private int level;
    /**
     * Both shield flags are plain ints stored unchanged; this class gives their values no meaning.
     */
    private int shieldComment;
    private int shieldDevice;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getShieldComment() {
        return shieldComment;
    }

    public void setShieldComment(int shieldComment) {
        this.shieldComment = shieldComment;
    }

    public int getShieldDevice() {
        return shieldDevice;
    }

    public void setShieldDevice(int shieldDevice) {
        this.shieldDevice = shieldDevice;
    }
}
