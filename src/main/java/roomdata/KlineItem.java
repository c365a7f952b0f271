package roomdata;

/**
 * A line of the room's scrolling notice: its text, its type (-1 for the room's default line) and
 * its colour.
 */
public class KlineItem implements java.io.Serializable {
    private String text;
    private int type;
    private String color;
    /** For a server line: its id and the stream url tried through it; its address is its text. */
    private int id;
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

    // The room parser puts a line's address in its text (RoomApi.parseRoomDetail's default line,
    // which LiveManager's reconnect enters by getText); HostOptimizer reads it as the host url.
    public String getHostUrl() {
        return text;
    }

    public void setHostUrl(String hostUrl) {
        this.text = hostUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
