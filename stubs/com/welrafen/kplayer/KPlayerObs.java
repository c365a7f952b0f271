// Stand-in for the native KPlayer engine's observer (com.welrafen.kplayer), which no served package provides.
package com.welrafen.kplayer;

public interface KPlayerObs {
    void onPlayBuffer(short[] buffer, int size);

    void onOpened();

    void onPlayError(int what);

    void onPlayFinished();
}
