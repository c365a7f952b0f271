package room;

/**
 * A room in the room search results.
 */
public class RoomSummary {
    public String roomId;
    public String roomName;
}
