/*
 * Holds a room search reply in public fields, including the LiveRoomInfo rooms found.
 */
package model;

import java.util.ArrayList;

import bean.LiveRoomInfo;

public class SearchResult {
    public int status;
    public String message;
    public boolean hasNextPage;
    public String imageRoot;
    public ArrayList<LiveRoomInfo> rooms;
}
