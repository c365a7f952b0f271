package bean;

import java.util.ArrayList;

public class UserStarSongResult {
    private String nextPage;
    private ArrayList<?> items;
    private String lastId;

    public void setNextPage(String nextPage) {
        this.nextPage = nextPage;
    }

    public void setItems(ArrayList<?> items) {
        this.items = items;
    }

    public void setLastId(String lastId) {
        this.lastId = lastId;
    }
}
