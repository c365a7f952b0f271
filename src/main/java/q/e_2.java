package q;

import androidx.collection.LruCache;

/** androidx LruCache under the short names its callers use: c evictAll, d get, e put, f remove; i sizeOf and b entryRemoved to override. */
public class e_2<K, V> extends LruCache<K, V> {
    public e_2(int maxSize) {
        super(maxSize);
    }

    /** evictAll */
    public final void c() {
        evictAll();
    }

    /** get */
    public final V d(K key) {
        return get(key);
    }

    /** put */
    public final V e(K key, V value) {
        return put(key, value);
    }

    /** remove */
    public final V f(K key) {
        return remove(key);
    }

    /** sizeOf */
    protected int i(K key, V value) {
        return 1;
    }

    /** entryRemoved */
    protected void b(boolean evicted, K key, V oldValue, V newValue) {
    }

    @Override
    protected final int sizeOf(K key, V value) {
        return i(key, value);
    }

    @Override
    protected final void entryRemoved(boolean evicted, K key, V oldValue, V newValue) {
        b(evicted, key, oldValue, newValue);
    }
}
