package app.square;

import java.util.ArrayList;

public class ThemeInfo {
    private ArrayList<ThemeTopItem> topItems;

    public void setTopItems(ArrayList<ThemeTopItem> topItems) {
        this.topItems = topItems;
    }
}
