package app.gift;

public final class ProviderFactory implements inject.ViewModelNameProvider {
    /**
     * Returns a new GiftRepository on every call; nothing is cached.
     */
    public static GiftRepository create() {
        return new GiftRepository();
    }

    /** A new gift repository on every call, for the live room's gift and decorate screens. */
    public static GiftRepository newInstance() {
        return new GiftRepository();
    }
}
