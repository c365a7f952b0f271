/*
 * Keeps one process-wide LRU map from string keys to bitmaps, and one reentrant lock guards every
 * read, write and clear. The map is built lazily by the first putBitmap and dropped by clear, so
 * reads before any put, or after a clear, return null until a later put rebuilds it. Drawables are
 * stored as their bitmap and come back from getDrawable wrapped in a new BitmapDrawable each call.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.app.hero.ui.context.HeroApplication;

import java.util.concurrent.locks.ReentrantLock;

import android.util.LruCache;

public class DrawableCache {
	private static DrawableCache instance = null;
	private ReentrantLock lock;
	private LruCache<String, Bitmap> cache;

	private DrawableCache() {
		lock = new ReentrantLock();
		cache = null;
	}

	public static synchronized DrawableCache getInstance() {
		if (instance == null)
			instance = new DrawableCache();
		return instance;
	}

	public void release() {
	}

	public void clear() {
		lock.lock();
		if (cache != null) {

			Logger.kLog("清空cache");
			cache.evictAll();
			cache = null;

		}
		lock.unlock();
	}

	public Drawable getDrawable(String key) {
		Drawable res = null;
		lock.lock();
		if (key != null && key.trim().length() > 0 && cache != null) {
			Bitmap temp = cache.get(key);
			if (temp != null) {
				res = new BitmapDrawable(HeroApplication.getInstance().getResources(), temp);
			}
		}
		lock.unlock();

		return res;
	}

	public Bitmap getBitmap2(String key) {
		Bitmap res = null;
		lock.lock();
		if ((key != null) && (key.trim().length() != 0) && (this.cache != null)) {
			res = this.cache.get(key);
		}
		lock.unlock();

		return res;
	}

	public void put(String key, Drawable value) {
		if ((key != null && key.trim().length() > 0) && (value != null)) {
			// Only a BitmapDrawable is accepted; any other Drawable subclass makes this cast
			// throw.
			Bitmap bm = ((BitmapDrawable) value).getBitmap();
			putBitmap(key, bm);
		}
	}

	public void putBitmap(String key, Bitmap value) {

		if ((key != null && key.trim().length() != 0) && (value != null)) {
			lock.lock();
			if (cache == null) {

				// Capacity is counted in kilobytes, matching sizeOf below: with a 256 MB heap
				// limit, maxMem is 262144 and the cache holds up to 65536 KB of bitmaps.
				int maxMem = (int) (Runtime.getRuntime().maxMemory() / 1024);
				// 使用最大可用内存值的1/4作为缓存的大小。
				int cacheSize = maxMem / 4;
				Logger.getInstance().debugLog("**************cacheSize:" + cacheSize);
				Logger.log("LruCache",
						"************** DrawableLrcCatch cacheSize:" + cacheSize + ",maxMemory:" + maxMem);

				cache = new LruCache<String, Bitmap>(cacheSize) {
					@Override
					protected int sizeOf(String key, Bitmap bitmap) {
						// 返回单个已缓存Bitmap的大小。
						return bitmap.getByteCount() / 1024;
					}

				};

			}
			cache.put(key, value);
			lock.unlock();

		}
	}
}
