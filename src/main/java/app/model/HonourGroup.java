/*
 * A titled, described group of HonourSong entries, held in public fields.
 */
package app.model;

import java.util.ArrayList;

public class HonourGroup {
    public String title;
    public ArrayList<HonourSong> songs;
    public String description;
}
