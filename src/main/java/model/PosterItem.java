/*
 * Describes one poster on offer, filled through setters; its id, count and name can be read back.
 */
package model;

public class PosterItem {
    private String id;
    /**
     * Price and count are plain ints stored with no range check, so 0 or a negative value is kept
     * as given.
     */
    private int price;
    private int count;
    private String name;
    private String iconUrl;
    private int type;
    private String tag;

    public void setId(String id) {
        this.id = id;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getId() {
        return id;
    }

    public int getCount() {
        return count;
    }

    public String getName() {
        return name;
    }
}
