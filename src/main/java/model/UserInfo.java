/*
 * Holds a user profile filled from login and profile replies. It combines a reply code and
 * message, private profile fields behind accessors (openId, nickname, avatar, gender, province,
 * city, year), and many public fields written directly. Some values appear twice in different
 * forms, such as avatarUrl beside headUrl and gender beside sex, and no code here keeps the two in
 * step.
 */
package model;

public class UserInfo {
    public int code;
    public String message;
    private String openId;
    private String nickname;
    private String avatarUrl;
    private String gender;
    private String province;
    private String city;
    private String year;
    /** WeChat profile exchange: errCode 0 is success, else errMsg says why. */
    public int errCode;
    public String errMsg;
    /**
     * headUrl and sex are separate from avatarUrl and gender, so setting one pair leaves the other
     * unchanged.
     */
    public String headUrl;
    public String sex;
    public String unionId;
    public String country;
    public int loginMode;
    /** Filled in a third-party login answer. */
    public String userId;
    public ServerInfo serverInfo;
    /** The Facebook account id of a Facebook login. */
    public String facebookId;

    /**
     * Writes the public userId field, which callers can also set directly.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getOpenId() {
        return openId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getGender() {
        return gender;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getYear() {
        return year;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setYear(String year) {
        this.year = year;
    }
}
