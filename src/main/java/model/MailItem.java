/*
 * A mail row: sender, song, play URL, mail type, mail id, and reward id and count, plus a thanked
 * flag, held as private fields with setters and getters.
 */
package model;

public class MailItem {
    private boolean thanked;
    /**
     * MailboxItem.setSender fills this field too, so a mailbox row's sender is readable through
     * getSenderId.
     */
    private String senderId;
    private String songId;
    private String playUrl;
    /**
     * MailboxItem.setType writes its type here as well.
     */
    private int mailType;
    /**
     * Kept as text; MailboxItem.setFlag stores its int flag here through String.valueOf, so flag
     * 42 becomes "42".
     */
    private String mailId;
    private String rewardId;
    private int rewardCount;

    public void setThanked(boolean thanked) {
        this.thanked = thanked;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getSongId() {
        return songId;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public int getMailType() {
        return mailType;
    }

    public String getMailId() {
        return mailId;
    }

    public String getRewardId() {
        return rewardId;
    }

    public int getRewardCount() {
        return rewardCount;
    }

    public void setRewardCount(int rewardCount) {
        this.rewardCount = rewardCount;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public void setSongId(String songId) {
        this.songId = songId;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public void setMailType(int mailType) {
        this.mailType = mailType;
    }

    public void setMailId(String mailId) {
        this.mailId = mailId;
    }

    public void setRewardId(String rewardId) {
        this.rewardId = rewardId;
    }
}
