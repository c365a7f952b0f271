package listener;

/** Taps inside a chat list row, such as on the peer's head picture. */
public interface ChatEventListener {
    void onUserClick(String userId);
}
