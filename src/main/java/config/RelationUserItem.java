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

    // The relation slot as the relation detail lists show it.
    /** 1 an open slot with its action, 3 a filled relation; other values show only the tip. */
    public int status;
    public String tipText;
    public String statusText;
    /** The signed-in user may choose (canChooseName/canEdit) what to call the related user, and a change may be pending. */
    public boolean canChooseName;
    public boolean canEdit;
    public boolean nameApplying;
    public boolean nameRequestPending;
    public String callName;
    public String nameTitle;
    public String userName;
    public String tripTitle;
    public String tripDetail;
    public String tripName;
    public int intimacyLevel;
    public int intimacyValue;
}
