/*
 * Stores each album record as two preference strings, photos and description, under keys built
 * from the record's flag and key. The same key with different flags gives separate rows.
 */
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
        // For example, key "abc" with flag 1 gives "ALBUM_RECORD_1_abc", and the description key
        // for the same row is "ALBUM_RECORD_1_abc_desc".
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
        // Null photos or a null description are stored as "". Such a row is still found later,
        // with "" in place of null.
        Prefs.putString(photosKey(record.getKey(), record.getFlag()), record.getPhotos() == null ? "" : record.getPhotos());
        Prefs.putString(descriptionKey(record.getKey(), record.getFlag()), record.getDescription() == null ? "" : record.getDescription());
    }

    /** The album row kept under key and flag, or null when none is kept. */
    public synchronized AlbumRecord find(String key, int flag) {
        // Whether the photos entry exists decides whether the row exists at all.
        String photos = key == null ? null : Prefs.getString(photosKey(key, flag), null);
        if (photos == null) {
            return null;
        }
        return new AlbumRecord(key, photos, Prefs.getString(descriptionKey(key, flag), ""), flag);
    }
}
