/*
 * A plain serializable holder in which each field has a getter and a setter that copy the value.
 * Two setters do more: setTime also fills msgTime, and setSendState is another name for
 * setSendStatus. No field is transient, so all of them travel when the object is serialized.
 */
package message;

import java.io.Serializable;

/**
 * A chat line as the chat screens build it before it is stored or sent: who sends it, the chat it
 * belongs to (userId, the peer, with name and avatar), its kind (msgType), text, time, and the
 * read and send states (sendStatus 2: sent).
 */
public class ChatMessage2 implements Serializable {
    private String msgId;
    private String msgTime;
    private int seq;
    private String senderId;
    private String nickname;
    private String avatarUrl;
    private int msgType;
    private String content;
    private String time;
    private int sendStatus;
    private int readState;
    /**
     * userId, userName and userAvatar name the peer of the chat, kept apart from the sender fields
     * senderId, nickname and avatarUrl, so the two sets can differ.
     */
    private String userId;
    private String userName;
    private String userAvatar;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    /** Also the message's time of record when none was given. */
    public void setTime(String time) {
        this.time = time;
        // Order matters here. On a new object, setTime("10:00") makes msgTime "10:00" as well.
        // setMsgTime("09:00") followed by setTime("10:00") keeps msgTime at "09:00". A later
        // setMsgTime always overwrites either value.
        if (msgTime == null) {
            msgTime = time;
        }
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    /**
     * This writes the same field as setSendStatus, so getSendStatus reads back whichever of the
     * two was called last.
     */
    public void setSendState(int sendState) {
        setSendStatus(sendState);
    }

    public int getReadState() {
        return readState;
    }

    public void setReadState(int readState) {
        this.readState = readState;
    }

    public String getUserId() {
        return userId;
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

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }
}
