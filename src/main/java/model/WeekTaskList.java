/*
 * A plain holder of one reply's songs, status, message, title and paging flags.
 */
package model;

import java.util.ArrayList;

public class WeekTaskList {
    public int status;
    public String message;
    public boolean hasNext;
    public String dataText;
    public ArrayList<Song> songs;
    public String title;
    public boolean hasMore;
}
