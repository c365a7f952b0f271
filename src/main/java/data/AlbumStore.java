package data;

import app.util.Prefs;
import work.AlbumRecord;

/** Keeps the player's album rows in the preferences, one per key and flag. */
public class AlbumStore {
    private static final String PREFIX = "ALBUM_RECORD_";
    private static AlbumStore instance;

    public static synchronized AlbumStore getInstance() {
        if (instance == null) {
            instance = new AlbumStore();
        }
        return instance;
    }

    private static String photosKey(String key, int flag) {
        return PREFIX + flag + "_" + key;
    }

    private static String descriptionKey(String key, int flag) {
        return PREFIX + flag + "_" + key + "_desc";
    }

    public synchronized void delete(String key, int flag) {
        Prefs.remove(photosKey(key, flag));
        Prefs.remove(descriptionKey(key, flag));
    }

    public synchronized void insert(AlbumRecord record) {
        if (record == null || record.getKey() == null) {
            return;
        }
        Prefs.putString(photosKey(record.getKey(), record.getFlag()), record.getPhotos() == null ? "" : record.getPhotos());
        Prefs.putString(descriptionKey(record.getKey(), record.getFlag()), record.getDescription() == null ? "" : record.getDescription());
    }
}
