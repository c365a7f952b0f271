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

    /** Kotlin's {@code cache[key] = value}: caches value under key. */
    public final void set(K key, V value) {
        put(key, value);
    }

    /** Kotlin's {@code cache -= key}: drops the entry for key. */
    public final void minusAssign(K key) {
        remove(key);
    }
}
