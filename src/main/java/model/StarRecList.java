/*
 * Holds one page of StarRecSong entries plus a total and page number; only the song list has a
 * getter, and setSongs stores the caller's list reference.
 */
package model;

import java.util.ArrayList;

public class StarRecList {
    private ArrayList<StarRecSong> songs;
    private int total;
    private int page;

    public void setSongs(ArrayList<StarRecSong> songs) {
        this.songs = songs;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public ArrayList<StarRecSong> getSongs() {
        return songs;
    }
}
