// Stand-in for the native KRecPlayer engine's observer (com.welrafen.krecplayer), which no served package provides.
package com.welrafen.krecplayer;

public interface KRecRlayerObs {
    void onKRecPlayerPitchBufOut(short[] data);

    void onKRecPlayerFinished();

    void onKRecPlayerFailed(int code);

    void onKRecPlayerStatusChanged(int status);
}
