package app.model;

public class CoverItem {
    public String id;
    public int num;
    public String img;
}
