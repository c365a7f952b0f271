package account;

import app.ids.CurrentUser;
import app.util.Prefs;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The songs the signed-in user has liked on this device, newest last, kept in the preferences per
 * user (at most MAX ids).
 */
public class LikeHistory {

    private static final int MAX = 200;
    private static LikeHistory instance = null;

    public static synchronized LikeHistory getInstance() {
        if (instance == null) {
            instance = new LikeHistory();
        }
        return instance;
    }

    public synchronized void add(String songId) {
        if (songId == null || songId.trim().length() <= 0) {
            return;
        }
        String key = "LIKE_HISTORY_" + CurrentUser.INSTANCE.getUserId();
        String saved = Prefs.getString(key, "");
        ArrayList<String> ids = new ArrayList<>();
        if (saved != null && saved.length() > 0) {
            ids.addAll(Arrays.asList(saved.split(",")));
        }
        ids.remove(songId);
        ids.add(songId);
        while (ids.size() > MAX) {
            ids.remove(0);
        }
        Prefs.putString(key, String.join(",", ids));
    }

    /** Whether the signed-in user has liked the song on this device. */
    public synchronized boolean contains(String songId) {
        if (songId == null || songId.trim().length() <= 0) {
            return false;
        }
        String saved = Prefs.getString("LIKE_HISTORY_" + CurrentUser.INSTANCE.getUserId(), "");
        return saved != null && Arrays.asList(saved.split(",")).contains(songId);
    }
}
