package response;

import java.util.ArrayList;

import model.AlbumItem;

/**
 * One page of the user's records, as the record picker lists them.
 */
public class SongListResponse {

    private final ArrayList<AlbumItem> items;

    public SongListResponse(ArrayList<AlbumItem> items) {
        this.items = items;
    }

    public ArrayList<AlbumItem> getItems() {
        return items;
    }
}
