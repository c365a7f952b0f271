package app.special;

import org.json.JSONObject;

/**
 * A special image message of the room (server message type 3): a notice text and an image that
 * is shown when showType is 1.
 */
public class SpecialImage {
    public static final Factory FACTORY = new Factory();

    private int showType;
    private String content;
    private String imageUrl;
    private String imageId;
    private int imageSize;

    public int getShowType() {
        return showType;
    }

    public String getContent() {
        return content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImageId() {
        return imageId;
    }

    public int getImageSize() {
        return imageSize;
    }

    /** Reads a SpecialImage from the message's otherMsgContent. */
    public static final class Factory {
        private Factory() {
        }

        public SpecialImage fromJson(JSONObject json) {
            SpecialImage image = new SpecialImage();
            image.showType = json.optInt("showType");
            image.content = json.optString("content", null);
            image.imageUrl = json.optString("imageUrl", null);
            image.imageId = json.optString("imageId", null);
            image.imageSize = json.optInt("imageSize");
            return image;
        }
    }
}
