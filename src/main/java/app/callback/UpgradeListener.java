package app.callback;

/**
 * The actions of the box page (LiveRoomView): the room number typed in its search box is entered,
 * upgraded or kept; a box type is opened from the list; and the option picked in UpgradeDialog is
 * paid, for an upgrade or to keep (renew) the room.
 */
public interface UpgradeListener {
    void onEnterRoom();

    void onUpgradeRoom();

    void onKeepRoom();

    /** Opens a box of type boxId for its price in diamond, paid the costType way. */
    void onOpenRoom(String boxId, String diamond, String costType);

    /** Upgrades roomId to the picked option boxId for payPrice. */
    void onBoxPayCoin(String boxId, String roomId, String payPrice);

    /** Keeps (renews) roomId with the picked option boxId for payPrice. */
    void onBoxPayGold(String boxId, String roomId, String payPrice);
}
