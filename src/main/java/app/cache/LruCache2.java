package app.cache;

import android.util.LruCache;

/**
 * The platform's LRU cache under the name the app's caches use; sizeOf may be overridden to
 * count entries by bytes.
 */
public class LruCache2<K, V> extends LruCache<K, V> {

    public LruCache2(int maxSize) {
        super(maxSize);
    }
}
