package adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Grid of the pictures picked for a post, as square thumbnails decoded from their file paths.
 * The entry {@link #ADD_BUTTON} is drawn as the add-picture tile. A tap on a picture asks the
 * listener to preview it, a tap on the tile asks it to add one.
 */
public class LocalSong extends BaseAdapter {

    /** Path entry that stands for the add-picture tile. */
    public static final String ADD_BUTTON = "PIC_ADD_BTN";

    /** Only tile mode: square thumbnails of {@link #thumbSize}. */
    public static final int MODE_THUMBNAILS = 2;

    /** Side of a thumbnail in pixels: a quarter of the screen width less the gaps. */
    public static int thumbSize = computeThumbSize();

    /** Listener of the family share screen. */
    public interface PicAddListener {
        void onAddPicClick();

        void openPicPreview(int position);
    }

    /** Listener of the album upload screen. */
    public interface PhotoListener {
        void onAddPhotoRequested();

        void onPreviewPhoto(int position);
    }

    private final ArrayList<String> paths;
    private final int mode;
    private PicAddListener picAddListener;
    private PhotoListener photoListener;

    private final SparseArray<View> shownViews = new SparseArray<>();
    private final LruCache<String, Bitmap> thumbnails = new LruCache<>(12);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ExecutorService decoder = Executors.newSingleThreadExecutor();

    public LocalSong(Activity activity, ArrayList<String> paths, int mode) {
        this.paths = paths;
        this.mode = mode;
        bindActivity(activity);
    }

    /** Takes the activity as listener when it listens for picture taps. */
    public void bindActivity(Activity activity) {
        if (activity instanceof PicAddListener) {
            picAddListener = (PicAddListener) activity;
        }
    }

    public void setPhotoListener(PhotoListener listener) {
        this.photoListener = listener;
    }

    @Override
    public int getCount() {
        return paths == null ? 0 : paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(parent.getContext());
        int side = mode == MODE_THUMBNAILS ? thumbSize : AbsListView.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(new AbsListView.LayoutParams(side, side));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        final String path = paths.get(position);
        view.setTag(path);
        shownViews.put(position, view);
        if (ADD_BUTTON.equals(path)) {
            view.setScaleType(ImageView.ScaleType.CENTER);
            view.setBackgroundColor(Color.rgb(0xF0, 0xF0, 0xF0));
            view.setImageResource(android.R.drawable.ic_input_add);
            view.setOnClickListener(v -> {
                if (picAddListener != null) picAddListener.onAddPicClick();
                if (photoListener != null) photoListener.onAddPhotoRequested();
            });
        } else {
            view.setBackgroundColor(Color.TRANSPARENT);
            showThumbnail(view, path);
            view.setOnClickListener(v -> {
                if (picAddListener != null) picAddListener.openPicPreview(position);
                if (photoListener != null) photoListener.onPreviewPhoto(position);
            });
        }
        return view;
    }

    /** Screen rectangles of the picture tiles now shown, in list order, for the preview animation. */
    public ArrayList<Rect> getRects() {
        ArrayList<Rect> rects = new ArrayList<>();
        for (int i = 0; i < getCount(); i++) {
            if (ADD_BUTTON.equals(paths.get(i))) continue;
            Rect rect = new Rect();
            View view = shownViews.get(i);
            if (view != null && view.getParent() != null) {
                view.getGlobalVisibleRect(rect);
            }
            rects.add(rect);
        }
        return rects;
    }

    public ArrayList<Rect> getItemRects() {
        return getRects();
    }

    /** Drops the thumbnails and stops decoding; the adapter must not be used afterwards. */
    public void release() {
        decoder.shutdownNow();
        thumbnails.evictAll();
        shownViews.clear();
        picAddListener = null;
        photoListener = null;
    }

    private void showThumbnail(final ImageView view, final String path) {
        Bitmap cached = thumbnails.get(path);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        view.setImageDrawable(null);
        if (decoder.isShutdown()) return;
        decoder.execute(() -> {
            final Bitmap bitmap = decodeThumbnail(path, thumbSize);
            if (bitmap == null) return;
            mainHandler.post(() -> {
                thumbnails.put(path, bitmap);
                // The view may have been reused for another path meanwhile.
                if (path.equals(view.getTag())) view.setImageBitmap(bitmap);
            });
        });
    }

    private static Bitmap decodeThumbnail(String path, int size) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null;
        int sample = 1;
        while (bounds.outWidth / (sample * 2) >= size && bounds.outHeight / (sample * 2) >= size) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    private static int computeThumbSize() {
        android.util.DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        int gaps = (int) (5 * 8 * metrics.density);
        return Math.max(1, (metrics.widthPixels - gaps) / 4);
    }
}
