package app.carshop.dialog;

/**
 * Told when a room dialog closes, and when a reward claimed in it came back (the server's answer).
 */
public interface DialogCallback {
    void onDismissed();

    void onRewardClaimed(String response);
}
