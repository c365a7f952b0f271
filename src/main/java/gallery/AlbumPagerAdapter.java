/*
 * Shows each file path as a full-size ImageView page. instantiateItem builds the view, loads the
 * picture from DrawableCache or from a background decode, and attaches pinch and long-press
 * detectors. setPrimaryItem records the page in view as currentView, which resetZoom acts on. A
 * single scale value is shared by every page: setScale changes it and turns paging off when
 * leaving 1, and resetZoom returns it to 1 and turns paging back on. release stops pending
 * main-thread posts and makes late decodes drop their result.
 */
package gallery;

import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ScreenAdapter;

import java.util.ArrayList;

import app.util.BitmapLoader;
import app.util.DrawableCache;

/**
 * Pages of local pictures (file paths). The current page can be pinched to zoom (1x to 3x); a
 * long press asks to delete it.
 */
public class AlbumPagerAdapter extends PagerAdapter {

    /** What the pager's screen is told. */
    public interface Listener extends Flow.LiveWebState, LoginManager.Callback {
        void showDeleteDialog(int position);
    }

    private static final float MAX_SCALE = 3.0f;

    private final Activity activity;
    /**
     * Kept by reference and not copied; getCount reads its size each time.
     */
    private final ArrayList<String> paths;
    /**
     * Bound to the main looper, so decode results are applied on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Listener listener;
    private int currentPosition;
    /**
     * One scale for the whole adapter, not one per page. It belongs to whichever page was zoomed
     * last, and updatePosition resets it when the page changes.
     */
    private float scale = 1.0f;
    private ImageView currentView;
    /**
     * Set by release; posted decode results check it and stop, since the listener is gone by then.
     */
    private boolean released = false;

    public AlbumPagerAdapter(Activity activity, ArrayList<String> paths) {
        this.activity = activity;
        this.paths = paths;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the position, without resetting the zoom the way updatePosition does.
     */
    public void setCurrentPosition(int position) {
        this.currentPosition = position;
    }

    /** A new page was selected: the zoom of the one left is undone. */
    public void updatePosition(int position) {
        currentPosition = position;
        resetZoom();
    }

    public float getScale() {
        return scale;
    }

    public void release() {
        released = true;
        listener = null;
        currentView = null;
        // Removes only posts that have not run yet. A decode thread still working can post
        // afterwards, so the released flag is checked as well.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public int getCount() {
        // A null list gives zero pages.
        return paths == null ? 0 : paths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is its ImageView itself, because instantiateItem returns the view.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        loadPicture(imageView, paths.get(position));
        attachGestures(imageView, position);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Dropping the reference keeps resetZoom from touching a view that has left the pager.
        if (object == currentView) {
            currentView = null;
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Runs on each primary change, so currentView is the page on screen and the only one
        // resetZoom resets.
        currentView = (ImageView) object;
    }

    /** Decoded off the main thread at most at screen size, and kept in the drawable cache. */
    private void loadPicture(final ImageView imageView, final String path) {
        // The path is the cache key; a hit sets the drawable at once and shows no progress.
        Drawable cached = DrawableCache.getInstance().getDrawable(path);
        if (cached != null) {
            imageView.setImageDrawable(cached);
            return;
        }
        if (listener != null) {
            listener.showProgress();
        }
        // Each uncached page gets its own new thread; two pages with the same path that miss
        // together each decode separately.
        new Thread(() -> {
            final Drawable drawable = BitmapLoader.decodeDrawable(path, ScreenAdapter.screenWidth, ScreenAdapter.screenHeight);
            if (drawable != null) {
                DrawableCache.getInstance().put(path, drawable);
            }
            handler.post(() -> {
                if (released) {
                    return;
                }
                if (drawable != null) {
                    imageView.setImageDrawable(drawable);
                } else {
                    // A failed decode shows the default user icon and is not cached, so the next
                    // time that page is built the decode runs again.
                    imageView.setImageResource(R.drawable.user_default_icon);
                }
                if (listener != null) {
                    listener.hideProgress();
                }
            });
        }).start();
    }

    private void attachGestures(final ImageView imageView, final int position) {
        final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(activity,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        // Each factor multiplies the stored scale. At 2.0 a factor of 1.2 asks for
                        // 2.4; at 2.8 the same factor asks for 3.36, which setScale clamps to 3.
                        setScale(imageView, scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                        return true;
                    }
                });
        final GestureDetector longPressDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                if (listener != null) {
                    listener.showDeleteDialog(position);
                }
            }
        });
        imageView.setOnTouchListener((v, event) -> {
            scaleDetector.onTouchEvent(event);
            longPressDetector.onTouchEvent(event);
            // Consuming the touch lets both detectors see the whole gesture; the pager still intercepts swipes.
            return true;
        });
    }

    private void setScale(ImageView imageView, float newScale, float focusX, float focusY) {
        // Example: 0.8 becomes 1.0 and resets the zoom, and 3.5 becomes 3.0.
        float clamped = Math.max(1.0f, Math.min(MAX_SCALE, newScale));
        if (clamped == 1.0f) {
            resetZoom();
            return;
        }
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        Matrix matrix = new Matrix(imageView.getImageMatrix());
        // Scales by the ratio to the current scale around the pinch focus, because the matrix
        // already holds the old zoom: going from 2 to 3 multiplies it by 1.5, not 3.
        matrix.postScale(clamped / scale, clamped / scale, focusX, focusY);
        imageView.setImageMatrix(matrix);
        // Paging is switched off only when leaving scale 1, so further pinches while zoomed do not
        // call disablePaging again.
        if (scale == 1.0f && listener != null) {
            listener.disablePaging();
        }
        scale = clamped;
    }

    private void resetZoom() {
        if (currentView != null) {
            // The view is reset even at scale 1, but the listener is told only when the scale
            // actually changes.
            currentView.setImageMatrix(new Matrix());
            currentView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        if (scale != 1.0f) {
            scale = 1.0f;
            if (listener != null) {
                listener.enablePaging();
            }
        }
    }
}
