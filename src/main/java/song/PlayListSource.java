package song;

import work.AlbumRecord;

/**
 * A photo album the player kept for a work, as it reads it back: the key it is kept under, the
 * work's record id when the album is the user's own (kept under the numeric record id), the
 * kind of key (state 1 own photos, 0 singer names) and the photo list ("id&url&name&own" joined
 * by "|").
 */
public class PlayListSource {
    private final String name;
    private final String recId;
    private final int state;
    private final String partnerList;

    public PlayListSource(AlbumRecord record) {
        name = record.getKey();
        state = record.getFlag();
        recId = state == 1 ? record.getKey() : null;
        partnerList = record.getPhotos() == null ? "" : record.getPhotos();
    }

    public String getName() {
        return name;
    }

    public String getRecId() {
        return recId;
    }

    public int getState() {
        return state;
    }

    public String getPartnerList() {
        return partnerList;
    }
}
