/*
 * Keeps a list of file paths, persisted in Prefs as one '&'-joined string under a single key, and
 * can start a Wav2Mp3Converter once paths exist. restorePaths reads the stored string into the
 * list, clears the key, and starts the converter if the list is non-empty. Callers add, read and
 * remove paths, then call savePaths to write the list back. Every list access locks on the list
 * itself.
 */
package app.chorus.download;

import app.config.Wav2Mp3Converter;
import app.util.DataCache;
import app.util.Prefs;

import java.util.ArrayList;

public class WavPathStore {
    private static WavPathStore instance = null;

    private ArrayList<String> paths = null;

    private Wav2Mp3Converter cacheManager = null;

    public WavPathStore() {
        paths = new ArrayList<>();
    }

    private void loadPaths() {
        // The key is cleared right after reading, so a second load with no savePaths in between
        // adds nothing. Loaded entries are appended to the list rather than replacing it; for
        // example "a&b" adds "a" and "b".
        String pathStr = Prefs.getString("KURO_OK_WAV_PATH", null);
        Prefs.putString("KURO_OK_WAV_PATH", null);
        if (pathStr == null || pathStr.length() <= 0) return;
        synchronized (paths) {
            String[] pathArray = pathStr.split("&");
            for (int i = 0; i < pathArray.length; i++) {
                paths.add(pathArray[i]);
            }
        }
    }

    public static WavPathStore getInstance() {
        // Created lazily on the first call.
        if (instance == null) instance = new WavPathStore();
        return instance;
    }

    public void addPath(String path) {
        if (path == null || path.trim().length() <= 0) return;
        synchronized (paths) {
            // Only paths whose file exists are added; duplicates are not filtered out.
            if (DataCache.instance.fileExists(path)) paths.add(path);
        }
    }

    public String firstPath() {
        synchronized (paths) {
            if (paths != null && paths.size() > 0) return paths.get(0);
            else return null;
        }
    }

    public boolean hasPaths() {
        synchronized (paths) {
            return paths.size() > 0;
        }
    }

    public void removePath(String path) {
        if (path == null || path.trim().length() <= 0) return;
        synchronized (paths) {
            if (paths == null || paths.size() <= 0) return;
            // Removes only the first equal entry.
            paths.remove(path);
        }
    }

    public void savePaths() {
        synchronized (paths) {
            // An empty list clears the stored key instead of writing an empty string. For [a, b,
            // c] the loop writes "a&b&c", with no trailing separator.
            if (paths == null || paths.size() <= 0) {
                Prefs.putString("KURO_OK_WAV_PATH", null);
                return;
            }
            String pathStr = "";
            for (int i = 0; i < paths.size(); i++) {
                if (i == paths.size() - 1) {
                    pathStr = pathStr + paths.get(i);
                } else {
                    pathStr = (pathStr + paths.get(i) + "&");
                }
            }
            Prefs.putString("KURO_OK_WAV_PATH", pathStr);
        }
    }

    public void setCacheEnabled(boolean enabled) {
        // Has no effect until ensureCache has created the converter.
        if (this.cacheManager != null) {
            cacheManager.setEnabled(enabled);
        }
    }

    public void ensureCache() {
        // Only the first call creates and starts the converter; later calls keep the existing one.
        if (cacheManager == null) {
            cacheManager = new Wav2Mp3Converter();
            cacheManager.startEncoding();
        }
    }

    public void restorePaths() {
        loadPaths();
        synchronized (paths) {
            if (paths != null && paths.size() > 0) {
                ensureCache();
            }
        }
    }

}
