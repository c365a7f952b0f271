package work;

/**
 * The photo album the online player shows for a work: its photos ("id&url&name&own" entries joined
 * by "|") and description, kept under a key (the numeric song id for the user's own photos, flag 1,
 * or the singer names, flag 0).
 */
public class AlbumRecord {
    private final String key;
    private final String photos;
    private final String description;
    private final int flag;

    public AlbumRecord(String key, String photos, String description, int flag) {
        this.key = key;
        this.photos = photos;
        this.description = description;
        this.flag = flag;
    }

    public String getKey() {
        return key;
    }

    public String getPhotos() {
        return photos;
    }

    public String getDescription() {
        return description;
    }

    public int getFlag() {
        return flag;
    }
}
