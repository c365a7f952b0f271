/*
 * Holds one chat list row as plain properties, each with a getter and setter. Because it
 * implements Serializable and its fields are only Strings and ints, a whole instance can be passed
 * through Java serialization.
 */
package model;

import java.io.Serializable;

/**
 * One conversation of the chat list: the peer user (type 3 is a family's group chat), the last
 * message and how many are unread.
 */
public class UserRelInfo implements Serializable {
    private int type;
    private String userId;
    private String userName;
    private String headUrl;
    private String lastMessage;
    /**
     * Kept as text, so comparing two rows by lastTime compares strings unless callers parse them
     * first.
     */
    private String lastTime;
    /**
     * 0 until setUnreadCount is called.
     */
    private int unreadCount;

    public int getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public String getLastTime() {
        return lastTime;
    }

    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }
}
