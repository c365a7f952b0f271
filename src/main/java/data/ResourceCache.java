package data;

import app.chorus.download.NetworkInit;
import song.LyricsInfo;
import song.PlayListSource;
import work.AlbumRecord;

/** What the online player kept of works it showed before: singers by user id, photo albums by key. */
public class ResourceCache {
    private static ResourceCache instance;

    public static synchronized ResourceCache getInstance() {
        if (instance == null) {
            instance = new ResourceCache();
        }
        return instance;
    }

    /** The kept singer (name, avatar) with this user id, or null. */
    public LyricsInfo getLyrics(String userId) {
        return NetworkInit.getInstance().getUser(userId);
    }

    /** The album kept under key for the kind of key (1 own photos by record id, 0 singer names), or null. */
    public PlayListSource getDanmaku(String key, int type) {
        AlbumRecord record = AlbumStore.getInstance().find(key, type);
        return record == null ? null : new PlayListSource(record);
    }
}
