/*
 * Holds whether a room's filter is enabled and required.
 */
package chatmodel;

public class RoomInfo {
    public boolean filterEnabled;
    public boolean filterRequired;
}
