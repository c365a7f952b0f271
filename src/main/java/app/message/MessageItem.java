package app.message;

/**
 * The system message state that the server config carries: the server's time, whether the gift
 * page link shows (flag 1), and the number of system messages.
 */
public class MessageItem {
    private String systemTime;
    private int flag;
    private int count;

    public String getSystemTime() {
        return systemTime;
    }

    public void setSystemTime(String systemTime) {
        this.systemTime = systemTime;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
