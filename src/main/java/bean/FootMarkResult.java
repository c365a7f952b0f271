/*
 * One page of footmark items with a message and the marker for the next page.
 */
package bean;

import model.FootMarkItem;

import java.util.ArrayList;

public class FootMarkResult {
    private String message;
    private String nextPage;
    private ArrayList<FootMarkItem> items;

    public void setMessage(String message) {
        this.message = message;
    }

    public void setNextPage(String nextPage) {
        this.nextPage = nextPage;
    }

    public void setItems(ArrayList<FootMarkItem> items) {
        this.items = items;
    }

    public ArrayList<FootMarkItem> getItems() {
        return items;
    }

    /** The next page marker; "0" when there is no further page. */
    public String getMoreFlag() {
        // Returns nextPage as stored, so it is null until setNextPage has been called.
        return nextPage;
    }
}
