package model;

public class WeekTaskList {
    public int status;
    public String message;
    public boolean hasNext;
    public String dataText;
    public String songs;
    public String title;
    public boolean hasMore;
}
