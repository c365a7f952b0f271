// Stand-in for Tencent VAP (com.tencent.qgame.animplayer), which no served package provides.
package com.tencent.qgame.animplayer.util;

import android.widget.FrameLayout;

import kotlin.Pair;

public interface IScaleType {
    /** getLayoutParam */
    FrameLayout.LayoutParams a(int layoutWidth, int layoutHeight, int videoWidth, int videoHeight,
                               FrameLayout.LayoutParams layoutParams);

    Pair<Integer, Integer> getRealSize();
}
