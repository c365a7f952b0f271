package app.model;

public class HonourGroup {
    public String title;
    public String songs;
    public String description;
}
