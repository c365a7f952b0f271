package app.live.gift2;

/**
 * The screen that hosts the room's bottom gift panel: told of gifts sent and of the panel's
 * height and hiding, and asked to show system messages in the chat.
 */
public interface GiftPanelHost {
    void onGiftPriceSent(int priceType, int price);

    void showSystemMessage(String message);

    void onPanelHeightChanged(int height);

    void onGiftPanelHidden();

    /** count of gift went to the receiver, as the server's reply (result) accepted; the room screen sends its gift line. */
    default void onGiftGiven(String receiverId, String receiverName, app.gift.GiftInfo gift, int count, model.CheckResult result) {
    }
}
