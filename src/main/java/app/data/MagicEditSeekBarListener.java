package app.data;

/** Told when the user drags the start of the magic-edit section to a new time (ms). */
public interface MagicEditSeekBarListener {
    void onMagicEditSeek(long startTime);
}
