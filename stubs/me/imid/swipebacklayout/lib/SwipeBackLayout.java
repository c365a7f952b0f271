// Stand-in for SwipeBackLayout (me.imid.swipebacklayout.lib), which no served package provides.
// Wraps an activity's content; a drag from the tracked edge slides it away and finishes the activity.
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.customview.widget.ViewDragHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The library paints an edge shadow and a scrim over the activity beneath while the content
 * slides; this stub draws neither and only moves the content.
 */
public class SwipeBackLayout extends FrameLayout {
    public static final int EDGE_LEFT = ViewDragHelper.EDGE_LEFT;
    public static final int EDGE_RIGHT = ViewDragHelper.EDGE_RIGHT;
    public static final int EDGE_BOTTOM = ViewDragHelper.EDGE_BOTTOM;
    public static final int EDGE_ALL = EDGE_LEFT | EDGE_RIGHT | EDGE_BOTTOM;

    private static final float SCROLL_THRESHOLD = 0.3f;

    public interface SwipeListener {
        void onScrollStateChange(int state, float scrollPercent);

        void onEdgeTouch(int edgeFlag);

        void onScrollOverThreshold();
    }

    private final ViewDragHelper dragHelper;
    private final List<SwipeListener> listeners = new ArrayList<>();
    private Activity activity;
    private View contentView;
    private boolean enabled = true;
    private int edgeFlags = EDGE_LEFT;
    private int trackingEdge;
    private float scrollPercent;
    private boolean overThreshold;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        dragHelper.setEdgeTrackingEnabled(edgeFlags);
    }

    public void setEnableGesture(boolean enable) {
        enabled = enable;
    }

    public void setEdgeSize(int size) {
        try {
            java.lang.reflect.Field field = ViewDragHelper.class.getDeclaredField("mEdgeSize");
            field.setAccessible(true);
            field.setInt(dragHelper, size);
        } catch (ReflectiveOperationException ignored) {
            // the helper keeps its default edge size
        }
    }

    public void setEdgeTrackingEnabled(int edgeFlags) {
        this.edgeFlags = edgeFlags;
        dragHelper.setEdgeTrackingEnabled(edgeFlags);
    }

    /** addSwipeListener */
    public void p(SwipeListener listener) {
        listeners.add(listener);
    }

    /** Moves the activity's decor content into this layout. */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        // The library also gives the moved content the theme's window background; this stub does
        // not.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        decor.removeView(decorChild);
        addView(decorChild);
        contentView = decorChild;
        decor.addView(this);
    }

    public void scrollToFinishActivity() {
        if (contentView == null) {
            finish();
            return;
        }
        int width = contentView.getWidth();
        int height = contentView.getHeight();
        int left = (edgeFlags & EDGE_RIGHT) != 0 && (edgeFlags & EDGE_LEFT) == 0 ? -width : width;
        int top = (edgeFlags & EDGE_BOTTOM) != 0 && (edgeFlags & (EDGE_LEFT | EDGE_RIGHT)) == 0 ? -height : 0;
        if (left != 0 && top != 0) {
            left = 0;
        }
        trackingEdge = top != 0 ? EDGE_BOTTOM : (left > 0 ? EDGE_LEFT : EDGE_RIGHT);
        dragHelper.smoothSlideViewTo(contentView, left, top);
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!enabled) {
            return false;
        }
        try {
            return dragHelper.shouldInterceptTouchEvent(event);
        } catch (ArrayIndexOutOfBoundsException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled) {
            return false;
        }
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    private void finish() {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
            activity.overridePendingTransition(0, 0);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View view, int pointerId) {
            for (int edge : new int[]{EDGE_LEFT, EDGE_RIGHT, EDGE_BOTTOM}) {
                // For a single tracked edge the library also refuses a capture once the pointer
                // has passed the touch slop across the swipe; this stub checks only the edge.
                if ((edgeFlags & edge) != 0 && dragHelper.isEdgeTouched(edge, pointerId)) {
                    trackingEdge = edge;
                    overThreshold = false;
                    for (SwipeListener listener : listeners) {
                        listener.onEdgeTouch(edge);
                    }
                    return view == contentView;
                }
            }
            return false;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return (edgeFlags & (EDGE_LEFT | EDGE_RIGHT)) != 0 ? 1 : 0;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return (edgeFlags & EDGE_BOTTOM) != 0 ? 1 : 0;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            if (trackingEdge == EDGE_LEFT) {
                return Math.min(child.getWidth(), Math.max(left, 0));
            }
            if (trackingEdge == EDGE_RIGHT) {
                return Math.min(0, Math.max(left, -child.getWidth()));
            }
            return 0;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return trackingEdge == EDGE_BOTTOM ? Math.min(0, Math.max(top, -child.getHeight())) : 0;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            scrollPercent = trackingEdge == EDGE_BOTTOM
                    ? Math.abs((float) top / changedView.getHeight())
                    : Math.abs((float) left / changedView.getWidth());
            // The library re-arms this whenever the drag drops back under the threshold; here it
            // re-arms only on a new edge capture, so it fires once per drag.
            if (!overThreshold && scrollPercent >= SCROLL_THRESHOLD) {
                overThreshold = true;
                for (SwipeListener listener : listeners) {
                    listener.onScrollOverThreshold();
                }
            }
            if (scrollPercent >= 1f) {
                finish();
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int width = releasedChild.getWidth();
            int height = releasedChild.getHeight();
            int left = 0;
            int top = 0;
            // The library finishes from past the threshold only when the release velocity is zero;
            // here being past wins even over a fling back, so a left swipe at 40% flung left still
            // slides off.
            boolean past = scrollPercent > SCROLL_THRESHOLD;
            if (trackingEdge == EDGE_LEFT) {
                left = xvel > 0 || past ? width : 0;
            } else if (trackingEdge == EDGE_RIGHT) {
                left = xvel < 0 || past ? -width : 0;
            } else if (trackingEdge == EDGE_BOTTOM) {
                top = yvel < 0 || past ? -height : 0;
            }
            dragHelper.settleCapturedViewAt(left, top);
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            for (SwipeListener listener : listeners) {
                listener.onScrollStateChange(state, scrollPercent);
            }
        }
    }
}
