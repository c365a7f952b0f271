package com.app.hero.ui.onlineplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scrolling frame around a multi-line or static lyric view; the lyric view scrolls it to keep
 * the line being sung in sight.
 */
public class OnlinePlayerLrcListView extends ScrollView {

    public OnlinePlayerLrcListView(Context context) {
        super(context);
    }

    public OnlinePlayerLrcListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Scrolls so that the band from top to bottom (in the content's coordinates) is centred.
     */
    void centreOn(int top, int bottom) {
        int target = (top + bottom) / 2 - getHeight() / 2;
        smoothScrollTo(0, Math.max(0, target));
    }
}
