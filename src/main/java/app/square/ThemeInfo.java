/*
 * Holds one theme: its list of ThemeTopItem entries and the BangItem for its topic.
 */
package app.square;

import model.BangItem;

import java.util.ArrayList;

public class ThemeInfo {
    private ArrayList<ThemeTopItem> topItems;
    private BangItem topic;

    public void setTopItems(ArrayList<ThemeTopItem> topItems) {
        this.topItems = topItems;
    }

    public void setTopic(BangItem topic) {
        this.topic = topic;
    }
}
