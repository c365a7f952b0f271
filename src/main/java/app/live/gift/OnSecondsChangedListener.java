package app.live.gift;

/**
 * Told each second of a countdown how many seconds are left.
 */
public interface OnSecondsChangedListener {
    void onSecondsChanged(int seconds);
}
