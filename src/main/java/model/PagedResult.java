/*
 * One page of rooms with a status, message and next-page flag.
 */
package model;

import java.util.ArrayList;

import bean.LiveRoomInfo;

public class PagedResult {
    public int status;
    public String message;
    public boolean hasNextPage;
    public ArrayList<LiveRoomInfo> liveRooms;
    public ArrayList<RoomInfo> rooms;
}
