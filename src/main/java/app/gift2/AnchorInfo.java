package app.gift2;

/**
 * The anchor (host) of the current room.
 */
public class AnchorInfo {
    private final String userId;

    public AnchorInfo(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
