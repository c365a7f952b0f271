/*
 * Holds a list of Song entries as areas and a status string, both set through setters.
 */
package app.square;

import java.util.ArrayList;

public class AreaListInfo {
    private ArrayList<Song> areas;
    private String status;

    public void setAreas(ArrayList<Song> areas) {
        this.areas = areas;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
