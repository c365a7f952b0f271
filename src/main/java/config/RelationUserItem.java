package config;

/**
 * A user in a relation or rank list, as the server's relation replies describe them. The names
 * are those each reply's parser fills (one parser says nickName and avatar, another nickname
 * and avatarUrl).
 */
public class RelationUserItem {
    public String userId;
    public String nickName;
    public String nickname;
    public String avatar;
    public String avatarUrl;
    public String headUrl;
    public String relation;
    public String relationName;
    public String bgUrl;
    public String iconUrl;
    public String title;
    public String tag;
    public String remark;
    public int level;
    public int score;
    public boolean isFriend;
    public boolean isOnline;
}
