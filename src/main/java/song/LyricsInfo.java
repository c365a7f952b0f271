/*
 * Holds a lyric part's singer as plain fields, each written and read through its own accessor with
 * no checks or defaults. Every field is null until its setter runs, and no accessor touches
 * another field.
 */
package song;

/**
 * The singer shown for a lyric part: the user, name and avatar, and the lyric file.
 */
public class LyricsInfo {
    private String userId;
    private String avatarUrl;
    private String nickname;
    /**
     * name is kept apart from nickname, and neither falls back to the other when it is null.
     */
    private String name;
    private String path;
    private String avatar;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUserId() {
        return userId;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
