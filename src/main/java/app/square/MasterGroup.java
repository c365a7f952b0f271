/*
 * Holds one group's id, picture URL and display name, each written through its own setter.
 */
package app.square;

public class MasterGroup {
    private String groupId;
    private String picUrl;
    private String groupName;

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
