package model;

import android.content.res.Resources;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * One private chat message. type is the content kind (1 text, 2 gift, 3 voice, 4 picture, 5 and 6
 * other texts); for voice and picture messages the content is a JSON object whose keys (url,
 * min/sec or width/height) are read into the extra map.
 */
public class ChatMessage {
    /** Longest edge of a picture shown in a chat bubble, in dp. */
    private static final float MAX_PICTURE_DP = 160f;

    public String recUserId;
    public String extraText;
    public String alertText;
    public long countdown;
    public boolean infoLoaded;
    public boolean showStatus;
    public boolean sendFailed;

    private String id;
    private String userId;
    private String nickName;
    private String headUrl;
    private int messageType;
    private int type;
    private String content;
    private String createTime;
    private String giftName;
    private HashMap<Object, Object> extra;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /** The sender: the user the message came from. */
    public String getSenderId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getHeadPath() {
        return headUrl;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getMsgType() {
        return messageType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getChatType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getText() {
        return content;
    }

    public String getBody() {
        return content;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getTime() {
        return createTime;
    }

    public String getSendTime() {
        return createTime;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public String getGiftText() {
        return giftName;
    }

    public boolean isShowStatus() {
        return showStatus;
    }

    public boolean isSendFailed() {
        return sendFailed;
    }

    /**
     * Never null. Until it is set, it holds the keys of a JSON content.
     */
    public HashMap<Object, Object> getExtra() {
        if (extra == null) {
            extra = new HashMap<>();
            if (content != null && content.trim().startsWith("{")) {
                try {
                    JSONObject json = new JSONObject(content);
                    for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                        String key = it.next();
                        extra.put(key, json.get(key).toString());
                    }
                } catch (Exception e) {
                    extra.clear();
                }
            }
        }
        return extra;
    }

    public void setExtra(HashMap<Object, Object> extra) {
        this.extra = extra;
    }

    public HashMap<Object, Object> getExtras() {
        return getExtra();
    }

    public void setExtras(HashMap<Object, Object> extras) {
        setExtra(extras);
    }

    /**
     * Scales a picture's {width, height} in px so that its longer edge fits a chat bubble, keeping
     * its proportions; a picture already small enough keeps its size.
     */
    public float[] scaleSize(float[] size) {
        float max = MAX_PICTURE_DP * Resources.getSystem().getDisplayMetrics().density;
        float w = size[0];
        float h = size[1];
        float longer = Math.max(w, h);
        if (longer <= max || longer <= 0) {
            return new float[]{w, h};
        }
        float scale = max / longer;
        return new float[]{w * scale, h * scale};
    }

    private String traceId;
    private String shareType;
    private String objectId;
    private int status;
    private int readFlag;
    private int unreadCount;

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setShareType(String shareType) {
        this.shareType = shareType;
    }

    public String getShareType() {
        return shareType;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setReadFlag(int readFlag) {
        this.readFlag = readFlag;
    }

    public int getReadFlag() {
        return readFlag;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    /** The user the line goes to. */
    public String getReceiverUid() {
        return recUserId;
    }

    /** A friend-invite record: the invite's id ("id|type" when a type rides along), its kind and date. */
    public String inviteId;
    public int infoType;
    public String inviteDate;
    /** Row id of the stored record. */
    public long rowId;

    public String getMsgId() {
        return id;
    }

    public void setMsgId(String msgId) {
        this.id = msgId;
    }

    public String getMsgTime() {
        return createTime;
    }

    public void setMsgTime(String msgTime) {
        this.createTime = msgTime;
    }

    public void setMsgType(int msgType) {
        this.messageType = msgType;
    }

    public void setSenderId(String senderId) {
        this.userId = senderId;
    }
}
