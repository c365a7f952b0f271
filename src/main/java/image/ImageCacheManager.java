package image;

import android.content.Context;

import com.bumptech.glide.Glide;

/** Frees the memory held by the image caches (Glide's and {@link BitmapCache}) when the system asks. */
public final class ImageCacheManager {

    private ImageCacheManager() {
    }

    public static void clearAll() {
        Context context = ImageLoader2.getAppContext();
        if (context != null) {
            Glide.get(context).clearMemory();
        }
        BitmapCache.getInstance().clear();
    }

    public static void trimMemory(int level) {
        Context context = ImageLoader2.getAppContext();
        if (context != null) {
            Glide.get(context).onTrimMemory(level);
        }
    }
}
