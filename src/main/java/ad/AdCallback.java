package ad;

/**
 * Told by AdController once the launch ad configuration is known.
 */
public interface AdCallback {
    /**
     * @param hasAd whether an ad is to be shown
     * @param ad    the ad to show (a local file path for a page ad), or null
     */
    void onConfigLoaded(boolean hasAd, Object ad);
}
