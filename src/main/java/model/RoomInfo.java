/*
 * Carries one room's details in public fields with no methods; callers read and write the fields
 * directly.
 */
package model;

import java.util.ArrayList;

public class RoomInfo {
    public String currentBId;
    public String message;
    public String bId;
    public String photo;
    public int typeFlag;
    public String roomId;
    /**
     * Rooms of this same type nest here, so a room can hold child rooms; the list is null until
     * assigned.
     */
    public ArrayList<RoomInfo> subRooms;
    public String title;
    public String deadline;
    public int typeIndex;
    public String imageUrl;
    public String roomSkin;
    public boolean lastMic;
    public boolean chatLimited;
    public int musicState;
    public boolean popularized;
    public String userId;
    public int sortIndex;
    public boolean hasNextPage;
    public String name;
    public int price;
    public String detail;
    public String id;
}
