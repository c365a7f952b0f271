package model;

import java.util.ArrayList;

public class KtvInfo {
    private ArrayList<KtvSongEntry> ktvSongs;
    public boolean searchMode;
    public boolean searchEnabled;
    private int code;
    private String message;
    private ArrayList<SortableSong> sortableSongs;
    private ArrayList<SortableSong> recommendList;
    private String taskList;
    private ArrayList<SortableSong> tags;
    private String tabItems;

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSortableSongs(ArrayList<SortableSong> sortableSongs) {
        this.sortableSongs = sortableSongs;
    }

    public ArrayList<SortableSong> getRecommendList() {
        return recommendList;
    }

    public String getTaskList() {
        return taskList;
    }

    public ArrayList<SortableSong> getTags() {
        return tags;
    }

    public String getTabItems() {
        return tabItems;
    }

    public void setRecommendList(ArrayList<SortableSong> recommendList) {
        this.recommendList = recommendList;
    }

    public void setTaskList(String taskList) {
        this.taskList = taskList;
    }

    public void setTags(ArrayList<SortableSong> tags) {
        this.tags = tags;
    }

    public void setTabItems(String tabItems) {
        this.tabItems = tabItems;
    }

    public ArrayList<KtvSongEntry> getKtvSongs() {
        return ktvSongs;
    }

    public void setKtvSongs(ArrayList<KtvSongEntry> ktvSongs) {
        this.ktvSongs = ktvSongs;
    }
}
