package ad;

import android.app.Activity;

/**
 * Launch-screen ads and the headset state that the ad and live screens read. No ad network is
 * linked into this build, so no ad is ever loaded: load reports "no ad" at once, and nothing here
 * reports a shown or paid ad.
 */
public class AdController {

    private static AdController instance = null;

    /**
     * Seconds the launch screen shows an ad before entering the app; -1000 leaves entry to the
     * user.
     */
    public long timeout = 3;

    /** Set by HomeActivity from the headset plug broadcast. */
    public volatile boolean headsetPlugged = false;

    /** True only while an ad network is set up and serving ads. */
    public volatile boolean adEnabled = false;

    public static synchronized AdController getInstance() {
        if (instance == null) {
            instance = new AdController();
        }
        return instance;
    }

    /**
     * Sets up the ad network for the given activity. There is none in this build, so ads stay off.
     */
    public void init(Activity activity) {
        adEnabled = false;
    }

    /**
     * Loads the launch ad configuration and tells the callback. With no ad network there is no ad.
     */
    public void load(Activity activity, AdCallback callback) {
        if (callback != null) {
            callback.onConfigLoaded(false, null);
        }
    }
}
