/*
 * Keeps each field of the page exactly as given, with no checks between them; currentId is a plain
 * int and is not matched against the items here.
 */
package model;

import java.util.ArrayList;

/**
 * A page of relations of one type: its title, the entries, which one is current and whether more
 * follow.
 */
public class RelationList {
    private int type;
    private String title;
    private boolean hasMore;
    private int currentId;
    /**
     * Starts as an empty list, so getItems returns a usable list before any setItems. setItems
     * then stores the caller's list itself, null included.
     */
    private ArrayList<RelationItem> items = new ArrayList<>();

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean getHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public int getCurrentId() {
        return currentId;
    }

    public void setCurrentId(int currentId) {
        this.currentId = currentId;
    }

    public ArrayList<RelationItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<RelationItem> items) {
        this.items = items;
    }
}
