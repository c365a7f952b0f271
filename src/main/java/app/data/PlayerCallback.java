package app.data;

/** What the song player reports to the singing screen while a song plays and is scored. */
public interface PlayerCallback {
    /** The singing part starts (after the prelude, or again after a skip). */
    void onSingStart();

    /** The last sung line is over; only the outro remains. */
    void onSongEnd();

    /** Playback position in milliseconds. */
    void onProgress(int positionMs);

    void onPlayComplete();

    void onDuration(int durationMs);

    /** Score of the current pitch sample (0..100) and the sung tone. */
    void onPitchScore(byte pitchScore, short tone);

    /** Score of a finished lyric line. */
    void onLineScore(int lineScore);

    /** The magic edit reached the end of the recording. */
    void onMagicEditEnd();
}
