package roomdata;

/**
 * A line of the room's scrolling notice: its text, its type (-1 for the room's default line) and
 * its colour.
 */
public class KlineItem implements java.io.Serializable {
    private String text;
    private int type;
    private String color;
    /** For a server line: its id, its host address and the stream url tried through it. */
    private int id;
    private String hostUrl;
    private String url;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getHostUrl() {
        return hostUrl;
    }

    public void setHostUrl(String hostUrl) {
        this.hostUrl = hostUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
