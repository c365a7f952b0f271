/*
 * Holds one chat contact's user id, play address, nickname, head image address and latest message
 * as strings. deletable and pushSwitch can be set but have no getters, so callers cannot read them
 * back.
 */
package model;

public class ChatFriendItem {
    private String userId;
    private String playUrl;
    private String nickName;
    private String headUrl;
    private String message;
    /**
     * Kept as strings, not booleans, so each flag value is stored exactly as given, with no
     * parsing or range check.
     */
    private String deletable;
    private String pushSwitch;

    public String getUserId() {
        return userId;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setDeletable(String deletable) {
        this.deletable = deletable;
    }

    public void setPushSwitch(String pushSwitch) {
        this.pushSwitch = pushSwitch;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public String getMessage() {
        return message;
    }
}
