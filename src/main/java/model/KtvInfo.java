package model;

import java.util.ArrayList;

public class KtvInfo {
    private ArrayList<KtvSongEntry> ktvSongs;
    public boolean searchMode;
    private int code;
    private String message;
    private ArrayList<SortableSong> recommendList;
    private String taskList;

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSortableSongs(ArrayList<SortableSong> sortableSongs) {
        this.recommendList = sortableSongs;
    }

    public ArrayList<SortableSong> getRecommendList() {
        return recommendList;
    }

    public String getTaskList() {
        return taskList;
    }

    /** The room page's tags: the same server list as the K-song page's recommendations. */
    public ArrayList<SortableSong> getTags() {
        return recommendList;
    }

    /** The tabs of the KTV song list: the server's "c" list, which KTVFragment reads as getKtvSongs. */
    public ArrayList<KtvSongEntry> getTabItems() {
        return ktvSongs;
    }

    public void setRecommendList(ArrayList<SortableSong> recommendList) {
        this.recommendList = recommendList;
    }

    public void setTaskList(String taskList) {
        this.taskList = taskList;
    }

    public void setTags(ArrayList<SortableSong> tags) {
        this.recommendList = tags;
    }

    public ArrayList<KtvSongEntry> getKtvSongs() {
        return ktvSongs;
    }

    public void setKtvSongs(ArrayList<KtvSongEntry> ktvSongs) {
        this.ktvSongs = ktvSongs;
    }
}
