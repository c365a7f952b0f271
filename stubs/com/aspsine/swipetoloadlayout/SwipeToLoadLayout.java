// Stand-in for SwipeToLoadLayout (com.github.Aspsine:SwipeToLoadLayout), which no served package provides.
// Only load-more is covered: a footer view under the target that shows while a page loads.
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Unlike the library, where dragging the content up starts a load, nothing here reacts to touch:
 * only setLoadingMore(true) shows the footer, lifts the target by the footer's height and calls
 * onLoadMore.
 */
public class SwipeToLoadLayout extends FrameLayout {
    private View targetView;
    private View footerView;
    private OnLoadMoreListener loadMoreListener;
    private boolean loadMoreEnabled = true;
    private boolean loadingMore;

    public SwipeToLoadLayout(Context context) {
        super(context);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTargetView(View view) {
        targetView = view;
    }

    public void setLoadMoreFooterView(View view) {
        if (footerView != null) {
            removeView(footerView);
        }
        footerView = view;
        if (view != null) {
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            addView(view, params);
            view.setVisibility(loadingMore ? View.VISIBLE : View.GONE);
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
        if (!enabled) {
            setLoadingMore(false);
        }
    }

    /** isLoadMoreEnabled */
    public boolean s() {
        return loadMoreEnabled;
    }


    /** Shows the footer and asks the listener for the next page when loading starts; hides it when done. */
    public void setLoadingMore(boolean loading) {
        if (loading && !loadMoreEnabled) {
            return;
        }
        boolean started = loading && !loadingMore;
        loadingMore = loading;
        if (footerView != null) {
            footerView.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
        if (targetView != null && footerView != null) {
            targetView.setTranslationY(loading ? -footerView.getHeight() : 0f);
        }
        if (started && loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
    }
}
