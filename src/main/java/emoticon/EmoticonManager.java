package emoticon;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * The chat emoticons: each image file in the app's assets folder "emoticon" is the emoticon whose
 * code is its name in brackets ("smile.png" is "[smile]"). emoticonMap maps codes to files;
 * loadBitmap reads a file at a size, caching it.
 */
public class EmoticonManager {
    private static final String DIR = "emoticon";
    private static EmoticonManager instance;

    public final HashMap<String, String> emoticonMap = new HashMap<>();
    private final AssetManager assets;
    private final LruCache<String, Bitmap> cache = new LruCache<>(64);

    private EmoticonManager(Context context) {
        assets = context.getApplicationContext().getAssets();
        try {
            String[] files = assets.list(DIR);
            if (files != null) {
                for (String file : files) {
                    int dot = file.lastIndexOf('.');
                    String name = dot > 0 ? file.substring(0, dot) : file;
                    emoticonMap.put("[" + name + "]", file);
                }
            }
        } catch (IOException e) {
            emoticonMap.clear();
        }
    }

    public static synchronized void init(Context context) {
        if (instance == null) instance = new EmoticonManager(context);
    }

    public static synchronized EmoticonManager getInstance(Context context) {
        init(context);
        return instance;
    }

    /** The emoticon image file, scaled to size by size pixels; null when it cannot be read. */
    public Bitmap loadBitmap(String file, Context context, int size) {
        String key = file + "@" + size;
        Bitmap cached = cache.get(key);
        if (cached != null) return cached;
        try (InputStream in = assets.open(DIR + "/" + file)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) return null;
            Bitmap scaled = size > 0 ? Bitmap.createScaledBitmap(bitmap, size, size, true) : bitmap;
            cache.put(key, scaled);
            return scaled;
        } catch (IOException e) {
            return null;
        }
    }
}
