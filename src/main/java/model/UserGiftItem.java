/*
 * Holds one gift from a user's gift list: id, name, icon, url, description, price, count, owned
 * flag, expiry and type. Every field has only a setter, so values can be put in but this class
 * offers no way to read them back.
 */
package model;

public class UserGiftItem {
    private String giftId;
    private String giftName;
    private String giftIcon;
    private String giftUrl;
    private String giftDesc;
    /**
     * giftPrice and giftExpire are kept as text rather than numbers or dates, so no parsing
     * happens here.
     */
    private String giftPrice;
    private int giftCount;
    private boolean giftOwned;
    private String giftExpire;
    private int giftType;

    public void setGiftId(String giftId) {
        this.giftId = giftId;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public void setGiftIcon(String giftIcon) {
        this.giftIcon = giftIcon;
    }

    public void setGiftUrl(String giftUrl) {
        this.giftUrl = giftUrl;
    }

    public void setGiftDesc(String giftDesc) {
        this.giftDesc = giftDesc;
    }

    public void setGiftPrice(String giftPrice) {
        this.giftPrice = giftPrice;
    }

    public void setGiftCount(int giftCount) {
        this.giftCount = giftCount;
    }

    public void setGiftOwned(boolean giftOwned) {
        this.giftOwned = giftOwned;
    }

    public void setGiftExpire(String giftExpire) {
        this.giftExpire = giftExpire;
    }

    public void setGiftType(int giftType) {
        this.giftType = giftType;
    }
}
