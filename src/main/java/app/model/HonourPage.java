package app.model;

public class HonourPage {
    public int code;
    public String message;
    public boolean hasMore;
    public String groups;
}
