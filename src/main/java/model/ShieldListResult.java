package model;

public class ShieldListResult {
    public int code;
    public String message;
    public String content;
    public boolean hasNextPage;
    public String items;
}
