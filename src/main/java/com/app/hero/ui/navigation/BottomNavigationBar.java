/*
 * Builds one equal-width text tab for each entry of TYPES, in that order, and tracks the selected
 * home type. A tap goes through onTabClicked, which ignores the tab already selected, recolours
 * the tabs through setType and then tells the listener. A direct call to setType only recolours.
 * release drops the listener and every tab's click handler.
 */
package com.app.hero.ui.navigation;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import home.HomeCallback;

/**
 * The home screen's bottom tab bar. Each tab stands for a home type (1 K歌, 2 达人, 5 直播, 6 社区,
 * 3 我的); a tap selects it and tells the listener through onTypeChanged.
 */
public class BottomNavigationBar extends LinearLayout {

    /**
     * TYPES and TITLES are parallel arrays: index i of one goes with index i of the other, so they
     * must change together.
     */
    private static final int[] TYPES = {1, 2, 5, 6, 3};
    private static final String[] TITLES = {"K歌", "达人", "直播", "社区", "我的"};
    private static final int COLOR_SELECTED = Color.parseColor("#FF4E6A");
    private static final int COLOR_NORMAL = Color.parseColor("#999999");

    private final TextView[] tabs = new TextView[TYPES.length];
    private HomeCallback listener = null;
    /**
     * -1 means no tab is selected yet, so the first tap on any tab is reported.
     */
    private int type = -1;

    public BottomNavigationBar(Context context) {
        this(context, null);
    }

    public BottomNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < TYPES.length; i++) {
            // Each click listener keeps its own tab's type through this final copy.
            final int tabType = TYPES[i];
            TextView tab = new TextView(context);
            tab.setText(TITLES[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            tab.setTextColor(COLOR_NORMAL);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabClicked(tabType);
                }
            });
            // Width 0 with weight 1 splits the bar evenly, so each of the five tabs gets a fifth.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            tabs[i] = tab;
        }
    }

    public void setOnBottomBarClickListener(HomeCallback listener) {
        this.listener = listener;
    }

    /**
     * Marks the tab of the given home type as selected, without telling the listener.
     */
    public void setType(int type) {
        // A type that is not in TYPES leaves every tab unselected but is still stored, so a later
        // tap on any tab is reported.
        this.type = type;
        for (int i = 0; i < TYPES.length; i++) {
            boolean selected = TYPES[i] == type;
            tabs[i].setSelected(selected);
            tabs[i].setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }

    public void release() {
        listener = null;
        for (TextView tab : tabs) {
            tab.setOnClickListener(null);
        }
    }

    private void onTabClicked(int tabType) {
        // A tap on the selected tab does nothing and is not reported; after setType(5), a tap on
        // the 直播 tab is ignored.
        if (tabType == type) {
            return;
        }
        setType(tabType);
        if (listener != null) {
            listener.onTypeChanged(tabType);
        }
    }
}
