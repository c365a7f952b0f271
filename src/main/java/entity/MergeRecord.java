package entity;

/** One account merge of the user's record list, as the server sends it: the merged account and when. */
public class MergeRecord {
    private String userId;
    private String nickName;
    private String mergeTime;

    public String getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getMergeTime() {
        return mergeTime;
    }
}
