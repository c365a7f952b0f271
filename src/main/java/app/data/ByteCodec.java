package app.data;

/**
 * Hears the sliders of the recording edit panel: volumes in percent (0 to 100), the key as 0 to 10
 * (5 the song's own) and the vocal shift in steps of 20 ms.
 */
public interface ByteCodec {
    void onToneVolChange(int voice);

    void onRecVolChange(float volume);

    void onAccVolChange(float happy);

    void onMagicVolChange(float other);

    void onAdjustRec(int adjust);
}
