/*
 * Holds the main ranking page data: cover picture URLs, the top three BangItem entries, ThemeInfo
 * themes and MasterGroup groups. It also keeps an update interval, a next update time and an
 * index. Every field has a setter, and only the update interval can be read back here.
 */
package app.square;

import model.BangItem;

import java.util.ArrayList;

public class MainBangInfo {
    private long updateInterval;
    private ArrayList<String> coverPics;
    private ArrayList<BangItem> topThree;
    private ArrayList<ThemeInfo> themes;
    private ArrayList<MasterGroup> masters;
    private long nextUpdateTime;
    private int index;

    public long getUpdateInterval() {
        return updateInterval;
    }

    public void setUpdateInterval(long updateInterval) {
        this.updateInterval = updateInterval;
    }

    public void setCoverPics(ArrayList<String> coverPics) {
        this.coverPics = coverPics;
    }

    public void setTopThree(ArrayList<BangItem> topThree) {
        this.topThree = topThree;
    }

    public void setThemes(ArrayList<ThemeInfo> themes) {
        this.themes = themes;
    }

    public void setMasters(ArrayList<MasterGroup> masters) {
        this.masters = masters;
    }

    public void setNextUpdateTime(long nextUpdateTime) {
        this.nextUpdateTime = nextUpdateTime;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
