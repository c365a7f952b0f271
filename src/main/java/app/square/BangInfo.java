/*
 * Holds one ranking reply: a standby string, a list of SongInfo, theme names, a BangItem config
 * and a hasUpdate flag. Every field is filled through a setter, and only the song list has a
 * getter.
 */
package app.square;

import model.BangItem;

import java.util.ArrayList;

public class BangInfo {
    private String standby;
    private ArrayList<SongInfo> songs;
    private ArrayList<String> themes;
    private BangItem config;
    private boolean hasUpdate;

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

    public void setConfig(BangItem config) {
        this.config = config;
    }

    public void setHasUpdate(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }
}
