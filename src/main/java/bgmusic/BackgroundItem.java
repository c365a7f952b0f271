package bgmusic;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import app.util.Prefs;

/**
 * Song stage backgrounds in the room: the backgrounds of songs already sung are remembered
 * (cache), and the user's setting says whether song backgrounds and their lyric line are shown.
 */
public class BackgroundItem {
    private static final String KEY_ENABLED = "live_song_background_enabled";

    public static final Set<String> cache = Collections.synchronizedSet(new LinkedHashSet<>());

    public static final Helper helper = new Helper();

    private static final BackgroundItem instance = new BackgroundItem();

    public boolean isEnabled() {
        return Prefs.getBoolean(KEY_ENABLED, true);
    }

    public void setEnabled(boolean enabled) {
        Prefs.putBoolean(KEY_ENABLED, enabled);
    }

    public static final class Helper {
        public BackgroundItem getInstance() {
            return instance;
        }
    }
}
