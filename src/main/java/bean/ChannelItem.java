/*
 * A channel entry with picture URL, id, name and type; only the picture URL can be read back from
 * it.
 */
package bean;

public class ChannelItem {
    private String picUrl;
    private String id;
    private String name;
    private int type;

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }
}
