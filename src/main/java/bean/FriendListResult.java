package bean;

public class FriendListResult {
    public int status;
    public String message;
    public boolean hasNextPage;
    public String friends;
}
