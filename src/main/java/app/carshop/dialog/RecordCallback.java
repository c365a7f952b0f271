package app.carshop.dialog;

/**
 * Told when a volume slider of a sound settings dialog moves: value 0 to 100, type which slider
 * (1 accompaniment, 2 voice, 3 reverb, ...).
 */
public interface RecordCallback {
    void onValueChanged(int value, int type);
}
