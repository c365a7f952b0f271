package model;

public class SignItem {
    public int checkState;
    public long signTime;
    public String id;
    public String title;
    public String order;
    public boolean selected;
    public long time;
}
