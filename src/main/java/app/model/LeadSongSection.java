package app.model;

public class LeadSongSection {
    public String title;
    public String songs;
    public boolean hasMore;
}
