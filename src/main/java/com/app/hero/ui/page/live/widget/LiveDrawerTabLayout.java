package com.app.hero.ui.page.live.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

/**
 * The tab bar of the room's side drawers: tabs scroll when they do not fit and keep their text
 * as written.
 */
public class LiveDrawerTabLayout extends TabLayout {
    public LiveDrawerTabLayout(Context context) {
        this(context, null);
    }

    public LiveDrawerTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTabMode(MODE_SCROLLABLE);
        setInlineLabel(true);
    }

    public LiveDrawerTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTabMode(MODE_SCROLLABLE);
        setInlineLabel(true);
    }
}
