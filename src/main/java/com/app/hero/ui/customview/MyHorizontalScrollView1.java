package com.app.hero.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import app.ui.adapter.HorizontalSongAdapter;

/** Horizontal row of the item views of a {@link HorizontalSongAdapter}; a tap reports the item's index. */
public class MyHorizontalScrollView1 extends HorizontalScrollView {

    public interface OnItemClickListener {
        void onItemClick(MyHorizontalScrollView1 scrollView, View view, int index);
    }

    private final LinearLayout container;
    private OnItemClickListener itemClickListener;

    public MyHorizontalScrollView1(Context context) {
        this(context, null);
    }

    public MyHorizontalScrollView1(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /** Rebuilds the row from the adapter, reusing the views already shown. */
    public void setAdapter(HorizontalSongAdapter adapter) {
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View old = i < container.getChildCount() ? container.getChildAt(i) : null;
            View view = adapter.getView(i, old, container);
            if (view != old) {
                if (old != null) container.removeViewAt(i);
                container.addView(view, i);
            }
            final int index = i;
            view.setOnClickListener(v -> {
                if (itemClickListener != null) itemClickListener.onItemClick(this, v, index);
            });
        }
        while (container.getChildCount() > count) {
            container.removeViewAt(container.getChildCount() - 1);
        }
    }
}
