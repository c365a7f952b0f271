package bean;

import java.util.ArrayList;

import model.UserStarSongItem;

public class UserStarSongResult {
    private String nextPage;
    private ArrayList<UserStarSongItem> items;
    private String lastId;

    public void setNextPage(String nextPage) {
        this.nextPage = nextPage;
    }

    public void setItems(ArrayList<UserStarSongItem> items) {
        this.items = items;
    }

    public void setLastId(String lastId) {
        this.lastId = lastId;
    }

    public ArrayList<UserStarSongItem> getRecords() {
        return items;
    }

    /** "0" when there is no further page. */
    public String getMoreFlag() {
        return nextPage;
    }

    /** The last record id of this page, sent as last_id for the next one. */
    public String getNextCursor() {
        return lastId;
    }
}
