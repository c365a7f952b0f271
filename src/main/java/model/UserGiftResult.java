package model;

public class UserGiftResult {
    public String cStr;
    private long timestamp;

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
