package app.model;

public class SongOrderList {
    public int code;
    public String message;
    public String entries;
}
