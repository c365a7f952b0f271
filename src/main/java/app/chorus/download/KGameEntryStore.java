package app.chorus.download;

import app.util.Prefs;

/**
 * Which recordings have joined which K-song contest parts: "1" once the recording joined the part.
 * ShareWeiboActivity marks an entry when the server accepted it.
 */
public class KGameEntryStore {
    private static KGameEntryStore instance = null;

    public static synchronized KGameEntryStore getInstance() {
        if (instance == null) {
            instance = new KGameEntryStore();
        }
        return instance;
    }

    public String getGameState(String recordId, String partId) {
        return Prefs.getString(key(recordId, partId), null);
    }

    public void markJoined(String recordId, String partId) {
        Prefs.putString(key(recordId, partId), "1");
    }

    private static String key(String recordId, String partId) {
        return "KGAME_ENTRY_" + recordId + "_" + partId;
    }
}
