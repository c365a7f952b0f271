/*
 * A titled list of PetRankItem songs, with a flag for further entries.
 */
package app.model;

import java.util.ArrayList;
import model.PetRankItem;

public class LeadSongSection {
    public String title;
    public ArrayList<PetRankItem> songs;
    public boolean hasMore;
}
