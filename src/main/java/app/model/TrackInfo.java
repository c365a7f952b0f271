package app.model;

/**
 * Plain mutable holder for one track's metadata and download state.
 */
public class TrackInfo {
    public String title;
    public String album;
    public String artist;
    public String url;
    public int fileSize;
    public boolean downloaded;
    public int progress;
}
