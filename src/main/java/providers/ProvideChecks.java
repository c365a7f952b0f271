package providers;

import dagger.internal.Preconditions;

/**
 * Dagger's null check on a value a @Provides method returned.
 */
public final class ProvideChecks {
    private ProvideChecks() {
    }

    public static <T> T checkNotNull(T value) {
        return Preconditions.checkNotNullFromProvides(value);
    }
}
