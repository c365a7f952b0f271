package model;

public class SignItem {
    /** 1 when the adapter's check box is ticked. */
    public int checkState;
    /** The reminder time shown in the list. */
    public String signTime;
    public String id;
    public String title;
    public int order;
    /** 1 when the user picked this time, 0 otherwise. */
    public int selected;
    /** The reminder time as "HH:mm". */
    public String time;
}
