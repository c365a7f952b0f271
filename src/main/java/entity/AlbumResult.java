/*
 * Pairs a list of album items with a message; getItems returns the very list that setItems stored,
 * so changes to that list show through both.
 */
package entity;

import model.AlbumItem;

import java.util.ArrayList;

public class AlbumResult {
    private ArrayList<AlbumItem> items;
    private String message;

    public ArrayList<AlbumItem> getItems() {
        return items;
    }

    public String getMessage() {
        return message;
    }

    public void setItems(ArrayList<AlbumItem> items) {
        this.items = items;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
