/*
 * Public fields for one page of friends and whether more pages follow.
 */
package bean;

import java.util.ArrayList;

import app.gift2.FriendInfo;

public class FriendListResult {
    public int status;
    public String message;
    public boolean hasNextPage;
    public ArrayList<FriendInfo> friends;
}
