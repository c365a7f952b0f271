package app.chorus.download;

import java.util.HashMap;

import bridge.BridgeRequest;

/** Online works fetched for sharing in this run, by id, so a second share needs no request. */
public class SongRecord {
    private static SongRecord instance = null;

    private final HashMap<String, BridgeRequest> works = new HashMap<>();

    public static synchronized SongRecord getInstance() {
        if (instance == null) {
            instance = new SongRecord();
        }
        return instance;
    }

    public synchronized BridgeRequest get(String id) {
        return id != null ? works.get(id) : null;
    }

    public synchronized void put(BridgeRequest work) {
        if (work != null && work.getId() != null) {
            works.put(work.getId(), work);
        }
    }
}
