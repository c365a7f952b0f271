package app.gift;

public final class ProviderFactory implements inject.ViewModelNameProvider {
    /**
     * Returns a new AnalyticsTracker on every call; nothing is cached.
     */
    public static AnalyticsTracker create() {
        return new AnalyticsTracker();
    }

    /** A new gift repository on every call, for the live room's gift and decorate screens. */
    public static GiftRepository newInstance() {
        return new GiftRepository();
    }
}
