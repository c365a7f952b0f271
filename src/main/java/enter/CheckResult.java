package enter;

/**
 * The server's answer to a request to enter a room: the result (0 lets the user in), the room's
 * kind, level, status and user count, and the wait before a retry. The room is cached by its
 * status (cache type) and kind (cache value).
 */
public class CheckResult {
    private int enterResult;
    private int roomKind;
    private int roomLevel;
    private int status;
    private int userCount;
    private int waitTime;

    public int getEnterResult() {
        return enterResult;
    }

    public void setEnterResult(int enterResult) {
        this.enterResult = enterResult;
    }

    public void setRoomKind(int roomKind) {
        this.roomKind = roomKind;
    }

    public void setRoomLevel(int roomLevel) {
        this.roomLevel = roomLevel;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public void setWaitTime(int waitTime) {
        this.waitTime = waitTime;
    }

    public int getCacheType() {
        return status;
    }

    public int getCacheValue() {
        return roomKind;
    }
}
