package manager;

import java.util.HashSet;
import java.util.Set;

/**
 * How the online player was asked to open each record: as a preview (a cloud or ranking record,
 * shown without like, share and ranking actions) or as a published work.
 */
public class LiveIntent {
    private static LiveIntent instance;

    private final Set<String> previewIds = new HashSet<>();

    public static synchronized LiveIntent getInstance() {
        if (instance == null) {
            instance = new LiveIntent();
        }
        return instance;
    }

    /** The record opens as a preview. */
    public synchronized void prepareRecord(String recId) {
        if (recId != null) {
            previewIds.add(recId);
        }
    }

    /** The record opens as a published work. */
    public synchronized void openRecord(String recId) {
        previewIds.remove(recId);
    }

    /** Whether the record was last opened as a preview. */
    public synchronized boolean contains(String recId) {
        return recId != null && previewIds.contains(recId);
    }
}
