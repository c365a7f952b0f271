package store;

import java.util.ArrayList;

import app.gift2.ImageSpec;
import app.live.store.MessageStore;

/**
 * The room's chat messages, kept in arrival order as their display specs until the room clears
 * them.
 */
public class LyricProvider implements MessageStore {

    private final ArrayList<ImageSpec> messages = new ArrayList<>();

    @Override
    public synchronized void store(ImageSpec spec) {
        if (spec != null) {
            messages.add(spec);
        }
    }

    /** An image message is kept like any other chat message. */
    public void dispatch(ImageSpec spec) {
        store(spec);
    }

    /** A copy, so the caller may walk it while new messages arrive. */
    public synchronized ArrayList<ImageSpec> getMessages() {
        return new ArrayList<>(messages);
    }

    public synchronized void clear() {
        messages.clear();
    }
}
