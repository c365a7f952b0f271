package k7;

import java.util.ArrayList;

import app.resource.ResourceCategory;

/**
 * A resource category that groups song tags.
 */
public class SongGroup extends ResourceCategory {
    public ArrayList<SongTag> songTagList = new ArrayList<>();
}
