package app.chorus.download;

import app.util.Prefs;

/**
 * State of the online player kept across screens: the song a list screen last sent to the player
 * and the photo lists saved per singer.
 */
public class NetworkInit {
    private static NetworkInit instance;

    private String songId;
    private String songName;

    public static synchronized NetworkInit getInstance() {
        if (instance == null) {
            instance = new NetworkInit();
        }
        return instance;
    }

    public static synchronized void release() {
        instance = null;
    }

    /** The id of the song a list screen last handed to the player. */
    public void setSongId(String songId) {
        this.songId = songId;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    /**
     * Stores a singer's photo list ("id&url&name&sortKey" entries joined by "|") under the
     * singer's user id, so it survives a restart.
     */
    public void save(String userId, String data) {
        if (userId == null || userId.trim().length() == 0) {
            return;
        }
        Prefs.putString("ALBUM_PHOTO_LIST_" + userId, data);
    }
}
