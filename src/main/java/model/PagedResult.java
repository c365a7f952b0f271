package model;

public class PagedResult {
    public int status;
    public String message;
    public boolean hasNextPage;
    public String liveRooms;
    public String rooms;
}
