/*
 * Holds one page of backgrounds for the figure screen: the offered items, the ids of those already
 * in use, a cursor and a tip. Fields are filled through the setters and add method and read back
 * through the getters. setNowImgUrl writes the same field as setCursor, so the later of the two
 * wins. items stays null until setItems runs.
 */
package figuredata;

import figuremodel.FigureItem;

import java.util.ArrayList;

public class FigureBgListResult {
    /**
     * Starts empty, so addAlreadyPutOnId works before any setDressedIds; setDressedIds replaces
     * the list rather than merging into it.
     */
    private ArrayList<Integer> dressedIds = new ArrayList<>();
    private String cursor;
    private String tip;
    private ArrayList<FigureItem> items;

    public ArrayList<Integer> getDressedIds() {
        return dressedIds;
    }

    public String getCursor() {
        return cursor;
    }

    public String getTip() {
        return tip;
    }

    public ArrayList<FigureItem> getItems() {
        return items;
    }

    public void setDressedIds(ArrayList<Integer> dressedIds) {
        this.dressedIds = dressedIds;
    }

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public void setItems(ArrayList<FigureItem> items) {
        this.items = items;
    }

    /** A background the user already uses. */
    public void addAlreadyPutOnId(int id) {
        dressedIds.add(id);
    }

    /** The picture of the background worn now, which the page keeps as its cursor. */
    public void setNowImgUrl(String nowImgUrl) {
        this.cursor = nowImgUrl;
    }
}
