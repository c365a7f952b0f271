/*
 * A plain holder for one comment on an album: its id, the author's userId, nickName and head
 * picture url, and the text. Each field is set and read through its own accessor with no checks,
 * so any of them may be null.
 */
package model;

public class AlbumComment {
    private String id;
    private String userId;
    private String nickName;
    private String content;
    private String headImageUrl;

    public String getId() {
        return id;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getContent() {
        return content;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setHeadImageUrl(String headImageUrl) {
        this.headImageUrl = headImageUrl;
    }

    public String getHeadImageUrl() {
        return headImageUrl;
    }
}
