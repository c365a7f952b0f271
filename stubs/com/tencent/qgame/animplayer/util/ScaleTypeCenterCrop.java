// Stand-in for Tencent VAP (com.tencent.qgame.animplayer), which no served package provides.
// Fills the layout keeping the video's ratio, centred; what overflows is cut.
package com.tencent.qgame.animplayer.util;

import android.view.Gravity;
import android.widget.FrameLayout;

import kotlin.Pair;

public class ScaleTypeCenterCrop implements IScaleType {
    private int realWidth;
    private int realHeight;

    @Override
    public FrameLayout.LayoutParams a(int layoutWidth, int layoutHeight, int videoWidth, int videoHeight,
                                      FrameLayout.LayoutParams layoutParams) {
        if (layoutWidth <= 0 || layoutHeight <= 0 || videoWidth <= 0 || videoHeight <= 0) {
            return layoutParams;
        }
        float scale = Math.max((float) layoutWidth / videoWidth, (float) layoutHeight / videoHeight);
        realWidth = Math.round(videoWidth * scale);
        realHeight = Math.round(videoHeight * scale);
        layoutParams.width = realWidth;
        layoutParams.height = realHeight;
        layoutParams.gravity = Gravity.CENTER;
        return layoutParams;
    }

    @Override
    public Pair<Integer, Integer> getRealSize() {
        return new Pair<>(realWidth, realHeight);
    }
}
