package com.app.hero.ui.live.adapter;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Lays out the room's quick messages in a list that goes back to its first message when another
 * tag's messages are shown.
 */
public class QuickMessageContentLayoutManager extends LinearLayoutManager {

    public QuickMessageContentLayoutManager(Context context) {
        super(context);
    }

    public void resetScroll() {
        scrollToPositionWithOffset(0, 0);
    }
}
