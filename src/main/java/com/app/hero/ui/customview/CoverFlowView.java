/*
 * Lays out an adapter's views as a horizontal cover flow around a fractional offset, the position
 * at the centre. Every cover is laid out at the centre, and placeCovers then shifts and scales
 * each one with translation, so scrolling only changes offset and calls placeCovers. A drag past
 * the touch slop is taken from the children; each move changes offset by the drag distance over
 * 0.6 of the centre cover's width. On release, or through setSelection, a 250 ms animator settles
 * offset on a whole position and notifyTop reports it once per change. The adapter's data observer
 * rebuilds the child views on any change.
 */
package com.app.hero.ui.customview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Adapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Cover flow: the adapter's views stand side by side with the one at the centre on top, each
 * shrunk by the scale ratio per step away from the centre. A horizontal drag moves the flow; on
 * release it settles on the nearest cover and tells the on-top listener.
 */
public class CoverFlowView extends ViewGroup {

    public interface OnViewTouchedListener {
        void onTouched();

        void onTouchReleased();
    }

    public interface OnViewOnTopListener {
        void viewOnTop(int position, View view);
    }

    private Adapter adapter;
    private final List<View> covers = new ArrayList<>();
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };
    /**
     * Each step away from the centre shrinks a cover by this fraction, with a floor of 0.1; at 0.3
     * the covers one and two steps out are drawn at 0.7 and 0.4.
     */
    private float scaleRatio = 0.3f;
    /** Position shown at the centre; fractional while dragging or settling. */
    private float offset;
    /**
     * -1 means nothing has been reported yet, so the first settle always notifies the listener.
     */
    private int topPosition = -1;
    private OnViewTouchedListener touchedListener;
    private OnViewOnTopListener onTopListener;
    private ValueAnimator settler;
    private float lastX;
    private float downX;
    private boolean dragging;
    private final int touchSlop;

    public CoverFlowView(Context context) {
        this(context, null);
    }

    public CoverFlowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Turns on getChildDrawingOrder so the centre cover can be drawn on top.
        setChildrenDrawingOrderEnabled(true);
    }

    public void setAdapter(Adapter adapter) {
        // The old adapter is unregistered so its changes no longer rebuild this view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // A new adapter starts at the first cover and resets topPosition, so its first settle is
        // reported even for position 0.
        offset = 0;
        topPosition = -1;
        rebuild();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setScaleRatio(float scaleRatio) {
        this.scaleRatio = scaleRatio;
        requestLayout();
    }

    public void setOnViewTouchedListener(OnViewTouchedListener listener) {
        this.touchedListener = listener;
    }

    public void setOnViewOnTopListener(OnViewOnTopListener listener) {
        this.onTopListener = listener;
    }

    public void setSelection(int position, boolean animate) {
        int count = covers.size();
        if (count == 0) {
            return;
        }
        // The target is clamped to the covers; position 10 with 4 covers selects 3.
        int target = Math.max(0, Math.min(count - 1, position));
        if (animate) {
            settleTo(target);
        } else {
            stopSettling();
            offset = target;
            requestLayout();
            notifyTop(target);
        }
    }

    private void rebuild() {
        // The previous covers are handed back to the adapter by index as convert views.
        List<View> old = new ArrayList<>(covers);
        covers.clear();
        // The in-layout variants avoid a layout request per removed or added child; a single
        // request follows at the end.
        removeAllViewsInLayout();
        int count = adapter != null ? adapter.getCount() : 0;
        for (int i = 0; i < count; i++) {
            View convert = i < old.size() ? old.get(i) : null;
            View cover = adapter.getView(i, convert, this);
            covers.add(cover);
            LayoutParams lp = cover.getLayoutParams();
            addViewInLayout(cover, -1, lp != null ? lp : generateDefaultLayoutParams(), true);
        }
        // Keeps offset on a cover when the list shrinks: offset 4 with 2 covers becomes 1, and
        // with none it becomes 0.
        if (offset > Math.max(0, count - 1)) {
            offset = Math.max(0, count - 1);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int innerH = height - getPaddingTop() - getPaddingBottom();
        // Covers without a fixed size are bounded by the inner height in both dimensions, so a
        // cover that fills its bound is square; under an UNSPECIFIED height they are measured
        // unbounded.
        int coverSize = Math.max(0, innerH);
        int maxChildH = 0;
        for (View cover : covers) {
            LayoutParams lp = cover.getLayoutParams();
            int w = lp != null && lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(coverSize, MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST);
            int h = lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(coverSize, MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST);
            cover.measure(w, h);
            maxChildH = Math.max(maxChildH, cover.getMeasuredHeight());
        }
        // Unless the height is exact, the view wraps its tallest cover plus padding; the width is
        // always the spec's size.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            height = maxChildH + getPaddingTop() + getPaddingBottom();
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int innerW = getWidth() - getPaddingLeft() - getPaddingRight();
        int centerX = getPaddingLeft() + innerW / 2;
        int centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
        for (int i = 0; i < covers.size(); i++) {
            View cover = covers.get(i);
            int w = cover.getMeasuredWidth();
            int h = cover.getMeasuredHeight();
            // All covers share the centre point here; their side positions come only from the
            // translation set in placeCovers.
            cover.layout(centerX - w / 2, centerY - h / 2, centerX + w / 2, centerY + h / 2);
        }
        placeCovers();
    }

    /** Moves and scales each cover for the current offset. */
    private void placeCovers() {
        int innerW = getWidth() - getPaddingLeft() - getPaddingRight();
        for (int i = 0; i < covers.size(); i++) {
            View cover = covers.get(i);
            float distance = i - offset;
            float scale = Math.max(0.1f, 1f - Math.abs(distance) * scaleRatio);
            // Neighbours overlap, each adding 0.6 of the cover's width scaled for its step.
            float step = cover.getMeasuredWidth() * 0.6f;
            float shift = 0;
            // Each step away from the centre adds the width of the shrinking cover beside it.
            for (int k = 1; k <= (int) Math.ceil(Math.abs(distance)); k++) {
                // Worked case with width 100, ratio 0.3 and distance 1.5: step 60, k=1 adds
                // 1×60×0.7=42, k=2 adds 0.5×60×0.4=12, shift 54, scale 0.55.
                float part = Math.min(1f, Math.abs(distance) - (k - 1));
                shift += part * step * Math.max(0.1f, 1f - k * scaleRatio);
            }
            // The shift is capped at the inner width and takes the sign of the distance, so covers
            // left of the offset move left.
            cover.setTranslationX(Math.signum(distance) * Math.min(shift, innerW));
            cover.setScaleX(scale);
            cover.setScaleY(scale);
        }
        invalidate();
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int drawingPosition) {
        // Draws the covers farthest from the centre first so the centre one ends on top.
        Integer[] order = new Integer[childCount];
        for (int i = 0; i < childCount; i++) {
            order[i] = i;
        }
        // Sorts by distance, farthest first; with 3 covers and offset 1 the order is 0, 2, 1. The
        // sort is stable for objects, so equal distances keep index order.
        java.util.Arrays.sort(order, (a, b) -> Float.compare(Math.abs(b - offset), Math.abs(a - offset)));
        return order[drawingPosition];
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any settle so the drag starts from where the animation left
                // offset.
                downX = lastX = ev.getX();
                dragging = false;
                stopSettling();
                if (touchedListener != null) {
                    touchedListener.onTouched();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Once the finger has moved past the slop sideways, the gesture is intercepted and
                // the parent is told not to take it.
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    // lastX is reset at the crossing point, so the first move in onTouchEvent
                    // counts only the motion after the slop.
                    lastX = ev.getX();
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release without a drag ends here, because a child handled the gesture, so the
                // listener hears the release from this path.
                if (!dragging && touchedListener != null) {
                    touchedListener.onTouchReleased();
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (covers.isEmpty()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                stopSettling();
                if (touchedListener != null) {
                    touchedListener.onTouched();
                }
                // Returning true on down keeps the rest of the gesture when no child took the
                // touch.
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dx = ev.getX() - lastX;
                lastX = ev.getX();
                View centre = covers.get(Math.max(0, Math.min(covers.size() - 1, Math.round(offset))));
                // Pixels per position: with a centre cover 100 wide the unit is 60, so a 30 px
                // drag to the right lowers offset by 0.5.
                float unit = Math.max(1f, centre.getMeasuredWidth() * 0.6f);
                // The drag may overshoot each end by up to 0.4 of a position; the settle below
                // pulls it back.
                offset = Math.max(-0.4f, Math.min(covers.size() - 0.6f, offset - dx / unit));
                placeCovers();
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (touchedListener != null) {
                    touchedListener.onTouchReleased();
                }
                // The settle target is the nearest whole position within the list, so an overshoot
                // to -0.4 settles on 0.
                settleTo(Math.max(0, Math.min(covers.size() - 1, Math.round(offset))));
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void settleTo(final int target) {
        stopSettling();
        // Animates from the current fractional offset to the target; a new settle or a touch
        // cancels the running one.
        settler = ValueAnimator.ofFloat(offset, target);
        settler.setDuration(250);
        settler.setInterpolator(new DecelerateInterpolator());
        settler.addUpdateListener(a -> {
            offset = (Float) a.getAnimatedValue();
            placeCovers();
            // The listener hears the target only once the animation has reached its end, not on a
            // cancelled settle.
            if (a.getAnimatedFraction() >= 1f) {
                notifyTop(target);
            }
        });
        settler.start();
    }

    private void stopSettling() {
        if (settler != null) {
            // Listeners are removed before cancel so no further frame moves offset after a new
            // gesture or settle has taken over.
            settler.removeAllUpdateListeners();
            settler.cancel();
            settler = null;
        }
    }

    private void notifyTop(int position) {
        // Positions outside the covers are ignored; a repeat of the current top position is not
        // reported again.
        if (position < 0 || position >= covers.size()) {
            return;
        }
        boolean changed = position != topPosition;
        topPosition = position;
        if (changed && onTopListener != null) {
            onTopListener.viewOnTop(position, covers.get(position));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops a running settle so it no longer moves covers once the view is detached.
        stopSettling();
        super.onDetachedFromWindow();
    }
}
