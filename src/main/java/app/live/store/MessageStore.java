package app.live.store;

import app.gift2.ImageSpec;

/**
 * Keeps the room's chat messages (as their display specs) as they arrive.
 */
public interface MessageStore {
    void store(ImageSpec spec);
}
