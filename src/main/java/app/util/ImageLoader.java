package app.util;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import ca.ImageLoader2;

/**
 * Loads the pictures of a chat list into their rows: the cached file when it is there, else the
 * url (kept at the cache path for the next time), with a placeholder meanwhile. release() stops
 * the loads still running when the list goes away.
 */
public class ImageLoader {
    private final List<ImageView> views = new ArrayList<>();

    /**
     * position is the row the view shows; fit and sent are the row's kind as the list passes them
     * (a sent picture has no url, only its cache path).
     */
    public void loadImage(int position, int placeholderRes, String cachePath, String url, ImageView view,
                          boolean fit, boolean sent) {
        if (view == null) {
            return;
        }
        if (!views.contains(view)) {
            views.add(view);
        }
        ImageLoader2.ImageDisplay.display(view, url, cachePath, placeholderRes);
    }

    public void release() {
        for (ImageView view : views) {
            Glide.with(view).clear(view);
        }
        views.clear();
    }
}
