/*
 * Holds one auctioned user's profile, owner and amounts. Setters fill it, and getters read it back
 * under other names: getAuctionId gives userId, getStartPrice gives worth and getMasterName gives
 * ownerName. toJson and parse form a round trip through an org.json object keyed by the field
 * names, so an item can travel as text and be rebuilt. imgWidth, imgHeight, ownerId and assets
 * have no getter, so only that round trip carries them.
 */
package app.gift2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user put up for auction in the room (the "actor" of a song): who they are, who owns them, and
 * the worth they start at and the price they went for.
 */
public class AuctionItem {
    private String userId;
    private String userName;
    private String imgUrl;
    private int imgWidth;
    private int imgHeight;
    private String levelImg;
    private String ownerId;
    private String ownerName;
    private int assets;
    private int worth;
    private int price;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setImgWidth(int imgWidth) {
        this.imgWidth = imgWidth;
    }

    public void setImgHeight(int imgHeight) {
        this.imgHeight = imgHeight;
    }

    public void setLevelImg(String levelImg) {
        this.levelImg = levelImg;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public void setAssets(int assets) {
        this.assets = assets;
    }

    public void setWorth(int worth) {
        this.worth = worth;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    /** The auctioned user's id. */
    public String getAuctionId() {
        return userId;
    }

    public String getName() {
        return userName;
    }

    public String getHeadUrl() {
        return imgUrl;
    }

    public String getLevelKey() {
        return levelImg;
    }

    public String getMasterName() {
        return ownerName;
    }

    public int getStartPrice() {
        return worth;
    }

    public int getPrice() {
        return price;
    }

    /**
     * Returns null for a null item instead of throwing. Otherwise it writes all eleven fields
     * under their own names and returns the object's text. org.json drops a key whose value is
     * null, so a null string field is absent from the text, and parse reads it back as null.
     */
    public static String toJson(AuctionItem item) {
        if (item == null) return null;
        JSONObject json = new JSONObject();
        try {
            json.put("userId", item.userId);
            json.put("userName", item.userName);
            json.put("imgUrl", item.imgUrl);
            json.put("imgWidth", item.imgWidth);
            json.put("imgHeight", item.imgHeight);
            json.put("levelImg", item.levelImg);
            json.put("ownerId", item.ownerId);
            json.put("ownerName", item.ownerName);
            json.put("assets", item.assets);
            json.put("worth", item.worth);
            json.put("price", item.price);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    /** Reads what {@link #toJson} writes; null when text is not such JSON. */
    public static AuctionItem parse(String text) {
        try {
            // Text that is not a JSON object throws JSONException here, which the catch turns into
            // a null result.
            JSONObject json = new JSONObject(text);
            AuctionItem item = new AuctionItem();
            // optString with a null fallback keeps a missing key as null, so a field left unset by
            // toJson stays null after parse.
            item.userId = json.optString("userId", null);
            item.userName = json.optString("userName", null);
            item.imgUrl = json.optString("imgUrl", null);
            // optInt yields 0 for a missing or non-numeric value. A missing number therefore reads
            // back as 0 rather than failing the whole parse.
            item.imgWidth = json.optInt("imgWidth");
            item.imgHeight = json.optInt("imgHeight");
            item.levelImg = json.optString("levelImg", null);
            item.ownerId = json.optString("ownerId", null);
            item.ownerName = json.optString("ownerName", null);
            item.assets = json.optInt("assets");
            item.worth = json.optInt("worth");
            item.price = json.optInt("price");
            return item;
        } catch (JSONException e) {
            return null;
        }
    }
}
