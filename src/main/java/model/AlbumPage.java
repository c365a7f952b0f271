/*
 * Holds one page of song items, the base address they belong to and whether another page follows,
 * with no checks on any value.
 */
package model;

import java.util.ArrayList;

public class AlbumPage {
    /**
     * Public and also returned by hasMore(), so writing the field directly and reading it through
     * the method see the same value.
     */
    public boolean hasMore;
    private String baseUrl;
    private ArrayList<SongItem> items;

    public String getBaseUrl() {
        return baseUrl;
    }

    public ArrayList<SongItem> getItems() {
        return items;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setItems(ArrayList<SongItem> items) {
        this.items = items;
    }
}
