package app.ui.gift;

/**
 * Told when a gift animation has finished, so its host removes the view that showed it.
 */
public interface GiftListener {
    void removeBottomGiftView();
}
