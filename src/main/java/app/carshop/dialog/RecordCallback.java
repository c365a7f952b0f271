package app.carshop.dialog;

/**
 * Told when a volume slider of a sound settings dialog moves: value 0 to 100, type which slider
 * (1 accompaniment, 2 voice, 3 reverb, ...).
 */
public interface RecordCallback {
    void onValueChanged(int value, int type);

    /** The in-ear monitor switch: 1 on, 0 off. Dialogs without the switch never call it. */
    default void onMonitorChanged(int state) {
    }

    /** The device's exclusive sound mode asked on (1) or off (0). */
    default void onSpecialModeRequested(int mode) {
    }

    /** The dialog closes and its values should be kept. */
    default void onSettingsSaved() {
    }
}
