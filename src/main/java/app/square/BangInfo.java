package app.square;

import java.util.ArrayList;
import model.SongInfo;

public class BangInfo {
    private String standby;
    private ArrayList<SongInfo> songs;
    private ArrayList<String> themes;

    public void setStandby(String standby) {
        this.standby = standby;
    }

    public void setSongs(ArrayList<SongInfo> songs) {
        this.songs = songs;
    }

    public void setThemes(ArrayList<String> themes) {
        this.themes = themes;
    }

    public ArrayList<SongInfo> getSongs() {
        return songs;
    }
}
