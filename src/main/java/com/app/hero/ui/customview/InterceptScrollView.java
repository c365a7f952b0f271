package com.app.hero.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports each scroll change to a listener, and to a scan listener that it is
 * scrolling and, once no change came for IDLE_DELAY_MS, that scrolling stopped.
 */
public class InterceptScrollView extends ScrollView {

    public interface ScanScrollListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);

        default void onScanScroll() {
        }

        default void onScanScrollIdle() {
        }
    }

    private static final long IDLE_DELAY_MS = 100L;

    private ScanScrollListener scrollListener;
    private ScanScrollListener scanListener;
    private final Runnable idleCheck = () -> {
        if (scanListener != null) {
            scanListener.onScanScrollIdle();
        }
    };

    public InterceptScrollView(Context context) {
        super(context);
    }

    public InterceptScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollChangedListener(ScanScrollListener listener) {
        this.scrollListener = listener;
    }

    public void setScanScrollChangedListener(ScanScrollListener listener) {
        this.scanListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(l, t, oldl, oldt);
        }
        if (scanListener != null) {
            scanListener.onScanScroll();
            removeCallbacks(idleCheck);
            postDelayed(idleCheck, IDLE_DELAY_MS);
        }
    }
}
