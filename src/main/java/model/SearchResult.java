package model;

public class SearchResult {
    public int status;
    public String message;
    public boolean hasNextPage;
    public String imageRoot;
    public String rooms;
}
