package app.purchase;

/**
 * A user's paid place in the room queue: what it costs in diamonds or points, and the car icon and
 * title shown with it. A place with no price needs no purchase and is queued at once.
 */
public class PurchaseCheck {
    private final String userId;
    private final String roomId;
    private final int diamondPrice;
    private final int pointPrice;
    private final String iconUrl;
    private final String title;

    public PurchaseCheck(String userId, String roomId, int diamondPrice, int pointPrice, String iconUrl, String title) {
        this.userId = userId;
        this.roomId = roomId;
        this.diamondPrice = diamondPrice;
        this.pointPrice = pointPrice;
        this.iconUrl = iconUrl;
        this.title = title;
    }

    public boolean needsPurchase() {
        return diamondPrice > 0 || pointPrice > 0;
    }

    public String getUserId() {
        return userId;
    }

    public String getRoomId() {
        return roomId;
    }

    public int getDiamondPrice() {
        return diamondPrice;
    }

    public int getPointPrice() {
        return pointPrice;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getTitle() {
        return title;
    }
}
