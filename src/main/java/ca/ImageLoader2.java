/*
 * Shows images through Glide, preferring a non-empty file at the given cache path over the url.
 * Every public entry ends in show, which chooses the source, applies a placeholder and error image
 * when a positive resource id is given, and circle-crops avatars. When it loads from the network
 * with a cache path set, saveCopy downloads the url again through Glide on one background thread
 * and writes it to that path.
 */
package ca;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows remote images through Glide. When a cache path is given, a file already there is shown
 * instead of the url, and a url that is fetched is also copied to that path for later reads.
 */
public class ImageLoader2 {

    private static final String TAG = "ImageLoader2";

    /**
     * One thread, so copies run one at a time in submission order and never on the caller's
     * thread.
     */
    private static final ExecutorService saver = Executors.newSingleThreadExecutor();

    public static final ImageLoader2 instance = new ImageLoader2();

    public static final ImageDisplay imageDisplay = new ImageDisplay();

    public void load(ImageView view, Object model) {
        Glide.with(view).load(model).into(view);
    }

    /**
     * No cache path and no default image: a null or empty url just clears the view.
     */
    public static void loadIcon(ImageView view, String url) {
        ImageDisplay.display(view, url, null, -1);
    }

    public static class ImageDisplay {

        public static void display(ImageView view, String url, String cachePath) {
            display(view, url, cachePath, -1);
        }

        public static void display(ImageView view, String url, String cachePath, int defaultResId) {
            show(view, url, cachePath, defaultResId, false);
        }

        public static void displayWithDefault(ImageView view, String url, String cachePath, int defaultResId) {
            show(view, url, cachePath, defaultResId, false);
        }

        public static void displayIcon(ImageView view, String url, String cachePath, int defaultResId) {
            show(view, url, cachePath, defaultResId, false);
        }

        /**
         * Differs from the other three display methods only by the circle crop; those three behave
         * the same.
         */
        public static void displayAvatar(ImageView view, String url, String cachePath, int defaultResId) {
            show(view, url, cachePath, defaultResId, true);
        }
    }

    private static void show(ImageView view, String url, String cachePath, int defaultResId, boolean circle) {
        if (view == null) {
            return;
        }
        File cached = cachePath == null || cachePath.isEmpty() ? null : new File(cachePath);
        // A zero-length file counts as absent, so an empty cache file leads to a refetch from the
        // url.
        boolean local = cached != null && cached.isFile() && cached.length() > 0;
        if (!local && (url == null || url.isEmpty())) {
            // Clearing cancels any pending load into this view, so an earlier request cannot land
            // after the default image is set.
            Glide.with(view).clear(view);
            // With -1, the view is left cleared and shows nothing.
            if (defaultResId > 0) {
                view.setImageResource(defaultResId);
            }
            return;
        }
        RequestOptions options = new RequestOptions();
        if (defaultResId > 0) {
            options = options.placeholder(defaultResId).error(defaultResId);
        }
        if (circle) {
            options = options.circleCrop();
        }
        RequestBuilder<?> request = local ? Glide.with(view).load(cached) : Glide.with(view).load(url);
        request.apply(options).into(view);
        // A copy is made only when the image came from the url and a path was given; a local hit
        // is not rewritten.
        if (!local && cached != null) {
            saveCopy(view.getContext().getApplicationContext(), url, cached);
        }
    }

    private static void saveCopy(final Context context, final String url, final File target) {
        saver.execute(() -> {
            try {
                // Blocks this background thread until Glide has the file; a failed download ends
                // in the ExecutionException branch.
                File downloaded = Glide.with(context).downloadOnly().load(url).submit().get();
                File parent = target.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                // Written to a .tmp file and renamed, so the target never holds a half-written
                // image that the length check would accept.
                File tmp = new File(target.getPath() + ".tmp");
                try (InputStream in = new FileInputStream(downloaded);
                     OutputStream out = new FileOutputStream(tmp)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
                if (!tmp.renameTo(target)) {
                    // If the rename fails, the target is left as it was, and a later show fetches
                    // and tries again.
                    tmp.delete();
                }
            } catch (IOException | java.util.concurrent.ExecutionException e) {
                // Failures are only logged; the target stays absent, so the next show of this url
                // retries the copy.
                Log.w(TAG, "save " + url, e);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that get cleared when it threw.
                Thread.currentThread().interrupt();
            }
        });
    }
}
