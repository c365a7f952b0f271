/*
 * Shows remote images in ImageView cells at a fixed size, using three levels of cache: an
 * in-memory LRU, scaled files decoded by BitmapLoader, and downloaded sources. showImage answers
 * from cache on the calling thread, otherwise it hides the view and queues a LoadTask on a pool of
 * five threads. The task waits while paused, downloads and scales the image, and posts a
 * DrawableSetter to the main thread. pause, resume and setPreloadRange share a volatile state, so
 * that after a resume only cells near the visible range keep loading.
 */
package app.util;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.network.HttpClientUtil;

public class ImageLoader2 {

	/**
	 * Applies a finished image on the main thread, but only if the view's tag still equals the
	 * referer it was requested with. A recycled view that has since been given another referer
	 * keeps its new content.
	 */
	private class DrawableSetter implements Runnable {
		private String expectedTag;
		private Drawable drawable;
		private ImageView target;

		public DrawableSetter(String expectedTag, Drawable drawable, ImageView target) {
			this.expectedTag = expectedTag;
			this.drawable = drawable;
			this.target = target;
		}

		public void run() {
			// While paused, a finished result is dropped instead of being applied.
			if (state == stateRunning || state == stateResumed) {
				if (target != null && target.getTag() != null && target.getTag().equals(expectedTag) && drawable != null) {
					target.setVisibility(View.VISIBLE);
					target.setImageDrawable(drawable);
				}
			}
		}
	}

	/**
	 * Background job for one cell: it blocks during a pause, loads or downloads the source, builds
	 * the sized variant, caches it and hands it to the UI thread.
	 */
	private class LoadTask implements Runnable {
		private int position;
		private String referer;
		private ImageView target;
		private String sourceUrl;
		private String cacheKey;

		public LoadTask(int position, String referer, String cacheKey, String sourceUrl, ImageView target) {
			this.position = position;
			this.referer = referer;
			this.target = target;
			this.sourceUrl = sourceUrl;
			this.cacheKey = cacheKey;
		}

		@Override
		public void run() {
			// Waits for resume to notify; an interrupt, such as one from the shutdownNow call in
			// release, ends the wait early.
			synchronized (pauseLock) {
				while (state == statePaused) {
					try {
						pauseLock.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
				}
			}

			// After a resume, only positions inside the widened preload range continue; tasks for
			// other positions end without loading anything.
			if (state == stateRunning || (state == stateResumed && position <= preloadEnd && position >= preloadStart)) {
				Drawable sourceDrawable = null;
				if (sourceUrl != null) {
					// A missing local source triggers a download and a second read; only a
					// drawable read back successfully is written to DrawableCache.
					if ((sourceDrawable = BitmapLoader.readDrawable(sourceUrl)) == null) {
						if (download(sourceUrl, referer)) {
							sourceDrawable = BitmapLoader.readDrawable(sourceUrl);
						}
						if (sourceDrawable != null) {
							saveToDisk(sourceUrl, sourceDrawable);
						}
					}
				}

				if (cacheKey != null && sourceDrawable != null) {
					// The sized variant is scaled from the source; if scaling yields nothing, the
					// cacheKey itself is downloaded and decoded at the target size.
					Drawable cacheDrawable = BitmapLoader.scaleDrawable(sourceDrawable, width, height);
					if (cacheDrawable == null) {
						if (download(cacheKey, referer)) {
							cacheDrawable = BitmapLoader.decodeFile(cacheKey, width, height);
						}
					}

					// Nothing is posted when no variant could be produced, so the view stays
					// invisible.
					if (cacheDrawable != null) {
						putCache(cacheKey, cacheDrawable);

						// 到UI线程设置ImageView的bitmap
						mainHandler.post(new DrawableSetter(referer, cacheDrawable, target));
					}
				}
			}
		}
	}

	private final int maxThreads = 5;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Object pauseLock = new Object();

	/**
	 * The three states are compared only for equality; resumed differs from running only in its
	 * preload-range filter.
	 */
	private final int stateRunning = 0x000;
	private final int statePaused = 0x001;
	private final int stateResumed = 0x002;

	private volatile int state = stateRunning;

	/**
	 * Inclusive position bounds, already widened by setPreloadRange.
	 */
	private int preloadStart = 0;
	private int preloadEnd = 0;

	private int height = 0;
	private int width = 0;

	private ExecutorService executor = null;
	private HttpClientUtil downloader = null;

	private LruCache<String, Drawable> memoryCache;
	/**
	 * Cache capacity in KB, equal to the maximum heap size; sizeOf reports entries in the same
	 * unit.
	 */
	private int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024);

	public ImageLoader2(int width, int height) {
		memoryCache = new LruCache<String, Drawable>(cacheSize) {
			@Override
			protected int sizeOf(String key, Drawable value) {
				// Bitmap-backed drawables count by their pixel bytes in KB, and any other drawable
				// counts as 1.
				if (value instanceof BitmapDrawable && ((BitmapDrawable) value).getBitmap() != null) {
					return ((BitmapDrawable) value).getBitmap().getByteCount() / 1024;
				}
				return 1;
			}
		};

		this.width = width;
		this.height = height;
	}

	/**
	 * The pool is created lazily, and again after release has cleared it.
	 */
	private void ensureExecutor() {
		if (executor == null) {
			executor = Executors.newFixedThreadPool(maxThreads);
		}
	}

	private Drawable getCached(String key) {
		if (key != null && key.trim().length() > 0) {
			return memoryCache.get(key);
		}

		return null;
	}

	/**
	 * The client is created on first use; any exception is reported as a failed download.
	 */
	private boolean download(String url, String referer) {
		if (downloader == null) {
			downloader = new HttpClientUtil();
		}

		boolean success = false;
		try {
			success = downloader.downloadFile(url, referer);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return success;
	}

	private void putCache(String key, Drawable bm) {
		memoryCache.put(key, bm);
	}

	private void saveToDisk(String url, Drawable bitmap) {
		if (url != null && url.trim().length() > 0 && bitmap != null) {
			DrawableCache.getInstance().put(url, bitmap);
		}
	}

	/**
	 * The view is forced to the loader's size and tagged with the referer, and DrawableSetter
	 * checks that tag later. The key joins url, width, "x" and height, so "img" at 100 by 80
	 * becomes "img100x80".
	 */
	public void showImage(int position, String url, String referer, ImageView target) {
		if (target != null && url != null) {
			target.getLayoutParams().width = width;
			target.getLayoutParams().height = height;
			target.setTag(referer);

			String cacheKey = url + width + "x" + height;
			Drawable cache = getCached(cacheKey);
			// On a memory miss, a scaled file already on disk is decoded on this thread and
			// promoted into memory.
			if (cache == null && (cache = BitmapLoader.decodeFile(cacheKey, width, height)) != null) {
				putCache(cacheKey, cache);
			}

			if (cache != null) {
				target.setVisibility(View.VISIBLE);
				target.setImageDrawable(cache);
			} else {
				// The view is hidden even when no referer is given, in which case no load is
				// queued.
				target.setVisibility(View.INVISIBLE);

				if (referer != null) {
					ensureExecutor();
					executor.submit(new LoadTask(position, referer, cacheKey, url, target));
				}
			}
		}
	}

	/**
	 * Checks the same caches in the same order as showImage, but hides the view only when a load
	 * is actually queued.
	 */
	public void showImageSync(int position, String url, String referer, ImageView target) {
		if (target != null && url != null) {
			target.getLayoutParams().width = width;
			target.getLayoutParams().height = height;
			target.setTag(referer);

			String cacheKey = url + width + "x" + height;
			Drawable cache = getCached(cacheKey);
			if (cache != null) {
				target.setVisibility(View.VISIBLE);
				target.setImageDrawable(cache);
			} else if ((cache = BitmapLoader.decodeFile(cacheKey, width, height)) != null) {
				target.setVisibility(View.VISIBLE);
				target.setImageDrawable(cache);
				putCache(cacheKey, cache);
			} else if (referer != null) {
				target.setVisibility(View.INVISIBLE);

				ensureExecutor();
				executor.submit(new LoadTask(position, referer, cacheKey, url, target));
			}
		}
	}

	/**
	 * 清理该对象拥有的所有内存（缓存）和持有的其它资源（线程池）。
	 */
	public void release() {
		// shutdownNow interrupts running and paused tasks; clearing the field lets a later show
		// call build a fresh pool.
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}

		memoryCache.evictAll();
		DrawableCache.getInstance().release();
	}

	/**
	 * 恢复运行。从暂停状态恢复执行，重新开始已经缓存的任务。
	 */
	public void resume() {
		// The state is set before notifyAll, so woken tasks see resumed and apply the preload
		// filter rather than pausing again.
		state = stateResumed;
		synchronized (pauseLock) {
			pauseLock.notifyAll();
		}
	}

	/**
	 * 暂停运行。让后面的任务等待，等到恢复运行后再执行。
	 */
	public void pause() {
		// Only tasks that have not yet passed their pause check will block; tasks already loading
		// finish, but their results are not applied while paused.
		state = statePaused;
	}

	/**
	 * 恢复所有内部状态到初始情况。
	 */
	public void reset() {
		state = stateRunning;
		preloadStart = 0;
		preloadEnd = 0;
	}

	/**
	 * 将给定的范围预加载出来，暂停其它缓存。
	 */
	public void setPreloadRange(int start, int end) {
		if (start > end) {
			return;
		}

		// Adds two positions on each side: a range of 10..20 becomes 8..22. An inverted range is
		// ignored and keeps the previous bounds.
		preloadStart = start - 2;
		preloadEnd = end + 2;
	}
}
