/*
 * Plain mutable holder for one gift's id, count, URL, name, sender and receiver; each field is
 * written by its setter and read back by its getter, with no checks or conversion in between.
 */
package player;

/** A gift as the room's gift player shows it (from the room's GiftData). */
public class GiftInfo {
    private String giftId;
    /**
     * Stays 0 until setGiftCount is called, and nothing here rejects a zero or negative count.
     */
    private int giftCount;
    private String giftUrl;
    private String giftName;
    /**
     * Sender id and name are set separately, so nothing keeps them in step.
     */
    private String sendUserId;
    private String sendUserName;
    private String receiveUserId;

    public String getGiftId() {
        return giftId;
    }

    public void setGiftId(String giftId) {
        this.giftId = giftId;
    }

    public int getGiftCount() {
        return giftCount;
    }

    public void setGiftCount(int giftCount) {
        this.giftCount = giftCount;
    }

    public String getGiftUrl() {
        return giftUrl;
    }

    public void setGiftUrl(String giftUrl) {
        this.giftUrl = giftUrl;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public String getSendUserId() {
        return sendUserId;
    }

    public void setSendUserId(String sendUserId) {
        this.sendUserId = sendUserId;
    }

    public String getSendUserName() {
        return sendUserName;
    }

    public void setSendUserName(String sendUserName) {
        this.sendUserName = sendUserName;
    }

    public String getReceiveUserId() {
        return receiveUserId;
    }

    public void setReceiveUserId(String receiveUserId) {
        this.receiveUserId = receiveUserId;
    }
}
