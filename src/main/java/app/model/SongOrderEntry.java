package app.model;

public class SongOrderEntry {
    public String id;
    public int count;
    public String name;
}
