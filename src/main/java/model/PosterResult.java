/*
 * Groups a title and a description with a list of PosterItem entries; getPosters returns the
 * stored list object itself, which is null until setPosters runs.
 */
package model;

import java.util.ArrayList;

public class PosterResult {
    private String title;
    private String desc;
    private ArrayList<PosterItem> posters;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public ArrayList<PosterItem> getPosters() {
        return posters;
    }

    public void setPosters(ArrayList<PosterItem> posters) {
        this.posters = posters;
    }
}
