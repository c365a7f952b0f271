/*
 * A list of SongOrderEntry values alongside an int code and a message.
 */
package app.model;

import java.util.ArrayList;

public class SongOrderList {
    public int code;
    public String message;
    public ArrayList<SongOrderEntry> entries;
}
