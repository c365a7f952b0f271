package giftpack;

import java.util.ArrayList;
import java.util.List;

import app.gift2.GiftCountInfo;

/**
 * How many of a gift (gid) the user owns, of which types, with a detail page, split by expiry time.
 */
public class GiftOwnership {
    private String gid;
    private List<String> types;
    private String detailUrl;
    private int count;
    /** The pack's text after the gift name in the panel's tip, e.g. how many are free until when. */
    private String description;

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public List<String> getTypes() {
        return types;
    }

    public void setTypes(List<String> types) {
        this.types = types;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    private final ArrayList<GiftCountInfo> counts = new ArrayList<>();

    public ArrayList<GiftCountInfo> getCounts() {
        return counts;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
