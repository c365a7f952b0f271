/*
 * A foot mark left by a user: the visitor's id, nickname and avatar, plus the id and name of the
 * record it was left on, held as plain fields with getters and setters.
 */
package model;

public class FootMarkItem {
    private String userId;
    private String nickName;
    private String avatar;
    private String recordId;
    private String recordName;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    /** The starred record this foot mark was left on. */
    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getRecordName() {
        return recordName;
    }

    /**
     * recordName goes with recordId, but each has its own setter and setting one does not update
     * the other.
     */
    public void setRecordName(String recordName) {
        this.recordName = recordName;
    }
}
