package app.chorus;

import java.util.ArrayList;

import chorus.ChorusInfo;
import chorus.ChorusItem2;

/** One page of a chorus search: the server's code and message, and whether more pages follow. */
public class ChorusSearchPage {
    public int code;
    public String message;
    public boolean hasMore;
    /** Choruses of friends that match. */
    public ArrayList<ChorusItem2> itemList;
    /** The user's own choruses that match. */
    public ArrayList<ChorusInfo> infoList;
}
