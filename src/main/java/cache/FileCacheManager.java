package cache;

import app.util.DataCache;

/** Turns a stored file's path into one that can be read: temporary files live in the cache directory. */
public final class FileCacheManager {
    private static final FileCacheManager instance = new FileCacheManager();

    public static FileCacheManager getInstance() {
        return instance;
    }

    public String resolvePath(String path, boolean temporary) {
        if (DataCache.instance.isUrl(path)) {
            return DataCache.instance.getImagePathByUrl(path);
        }
        return temporary ? DataCache.instance.getCacheFilePath(path) : DataCache.instance.resolvePath(path);
    }
}
