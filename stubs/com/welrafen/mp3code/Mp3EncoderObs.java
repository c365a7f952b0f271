// Stand-in for the native MP3 encoder's observer (com.welrafen.mp3code), which no served package provides.
package com.welrafen.mp3code;

public interface Mp3EncoderObs {
    void onEncodeProgress(int percent);

    void onEncodeComplete();

    void onEncodeFailed(int errCode);
}
