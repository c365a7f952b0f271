package app.callback;

/** The room option picked in the upgrade dialog: its id, the room, and its price. */
public interface UpgradeListener {
    /** Upgrade the room to the picked option. */
    void updateRoom(String optionId, String roomId, int price);

    /** Keep (renew) the room with the picked option. */
    void keepRoom(String optionId, String roomId, int price);
}
