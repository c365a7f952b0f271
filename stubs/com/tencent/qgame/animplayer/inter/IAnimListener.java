// Stand-in for Tencent VAP (com.tencent.qgame.animplayer), which no served package provides.
package com.tencent.qgame.animplayer.inter;

import com.tencent.qgame.animplayer.AnimConfig;

public interface IAnimListener {
    /** onVideoConfigReady: false stops the play */
    default boolean c(AnimConfig config) {
        return true;
    }

    void onVideoStart();

    /** onVideoRender */
    void b(int frameIndex, AnimConfig config);

    void onVideoComplete();

    /** onVideoDestroy */
    void a();

    void onFailed(int errorType, String errorMsg);
}
