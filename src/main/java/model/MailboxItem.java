package model;

/**
 * One mailbox row as the mailbox reply parser fills it, read by the mailbox screen as a MailItem:
 * the sender is the sender id and the type the mail type.
 */
public class MailboxItem extends MailItem {
    private String sender;
    private String receiver;
    private String content;
    private int type;
    private String title;
    private String date;
    private boolean read;
    private int flag;
    private int status;
    private String rewardIcon;
    private String rewardName;
    private String rewardDesc;
    private String rewardUrl;

    public void setSender(String sender) {
        this.sender = sender;
        setSenderId(sender);
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setType(int type) {
        this.type = type;
        setMailType(type);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    /** "a8" is the mail's id, which the claim and thanks requests send back. */
    public void setFlag(int flag) {
        this.flag = flag;
        setMailId(String.valueOf(flag));
    }

    /** The title and text shown in the mailbox row. */
    public String getText() {
        return title == null ? content : content == null ? title : title + " " + content;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setRewardIcon(String rewardIcon) {
        this.rewardIcon = rewardIcon;
    }

    public void setRewardName(String rewardName) {
        this.rewardName = rewardName;
    }

    public void setRewardDesc(String rewardDesc) {
        this.rewardDesc = rewardDesc;
    }

    public void setRewardUrl(String rewardUrl) {
        this.rewardUrl = rewardUrl;
    }
}
