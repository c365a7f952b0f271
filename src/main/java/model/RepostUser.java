/*
 * Holds one repost as the parsers fill it: id, nickname, content and user id have getters, while
 * the head URL, time and level are kept through setters.
 */
package model;

public class RepostUser {
    private String id;
    private String nickname;
    private String content;
    private String userId;
    private String headUrl;
    /**
     * Time and level stay as text, with no parsing or range check.
     */
    private String time;
    private String level;

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getContent() {
        return content;
    }

    public String getUserId() {
        return userId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setLevel(String level) {
        this.level = level;
    }
}
