package roomdata;

/**
 * A line of the room's scrolling notice: its text, its type (-1 for the room's default line) and
 * its colour.
 */
public class KlineItem {
    private String text;
    private int type;
    private String color;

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
}
