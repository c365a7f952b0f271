package app.gift;

public final class ProviderFactory implements inject.ViewModelNameProvider {
    /**
     * Returns a new AnalyticsTracker on every call; nothing is cached.
     */
    public static AnalyticsTracker create() {
        return new AnalyticsTracker();
    }
}
