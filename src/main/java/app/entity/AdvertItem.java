package app.entity;

public class AdvertItem {
    public String imageUrl;
    public String linkUrl;
    public String id;
    public int closeCount;
}
