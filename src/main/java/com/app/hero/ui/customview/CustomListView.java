package com.app.hero.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** ListView of the song lists; keeps the framework behaviour and hides the overscroll glow. */
public class CustomListView extends ListView {

    public CustomListView(Context context) {
        super(context);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }
}
