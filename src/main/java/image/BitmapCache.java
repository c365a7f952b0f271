/*
 * Holds decoded bitmaps in one LruCache whose budget and entry sizes are both counted in
 * kilobytes; get, put and clear all go through the single lazily built instance.
 */
package image;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Process-wide memory cache of decoded bitmaps, keyed by their source, sized to an eighth of the
 * heap. {@link #trim()} halves it when memory runs low.
 */
public class BitmapCache {
    private static BitmapCache instance;

    private final LruCache<String, Bitmap> cache;

    private BitmapCache() {
        // For example, a 256 MB heap limit gives 262144 KB / 8 = 32768 KB of budget.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // At least 1, so a bitmap under 1 KB still counts against the budget.
                return Math.max(1, value.getAllocationByteCount() / 1024);
            }
        };
    }

    public static synchronized BitmapCache getInstance() {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    public Bitmap get(String key) {
        if (key == null) {
            return null;
        }
        Bitmap bitmap = cache.get(key);
        // A bitmap recycled elsewhere cannot be drawn, so its entry is dropped and the call
        // reports a miss.
        if (bitmap != null && bitmap.isRecycled()) {
            cache.remove(key);
            return null;
        }
        return bitmap;
    }

    public void put(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            cache.put(key, bitmap);
        }
    }

    public void clear() {
        cache.evictAll();
    }

    public void trim() {
        // size() is the current total in KB, so 20000 KB held trims to 10000 KB, evicting the
        // least recently used entries first.
        cache.trimToSize(cache.size() / 2);
    }
}
