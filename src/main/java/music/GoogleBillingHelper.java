package music;

import android.app.Activity;

import song.RandomSong;

/**
 * The player's events, as a screen that drives it through {@link Song} receives them.
 */
public interface GoogleBillingHelper {
    /** The player is ready to play. */
    void X2();

    /** The song played to its end. */
    void L3();

    /** A message for the user, such as why playing failed. */
    void d(Activity activity, String message);

    /** The duration of the song now playing, in milliseconds. */
    void P4(int duration);

    void V5(boolean isPlaying);

    /** The player stopped. */
    void K1();

    /** The playing position, in milliseconds. */
    void A6(int position);

    /** The song now playing changed. */
    void r(RandomSong song);

    /** The play list changed. */
    void Y3();

    /** Playing is tried again after a failure. */
    void y6();
}
