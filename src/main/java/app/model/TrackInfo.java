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
    // Export permission reply: whether export is allowed, the VIP hint, the server's message, the
    // exports used of the month's total, when the allowance ends, and the user's avatar.
    public boolean success;
    public String vipMessage;
    public String errorMessage;
    public int usedCount;
    public int totalCount;
    public String expireTime;
    public String avatarUrl;
}
