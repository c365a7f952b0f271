package model;

public class SignItem {
    public String id;
    /** 1 when the user picked this time, 0 otherwise. */
    public int selected;
    /** The reminder time as "HH:mm". */
    public String time;
}
