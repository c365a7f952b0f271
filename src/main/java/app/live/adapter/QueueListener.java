package app.live.adapter;

/**
 * Told when a user joins or leaves the room's user queue.
 */
public interface QueueListener {
    void onUserAdded(String userId);

    void onUserRemoved(String userId);
}
