package check;

import dagger.internal.Preconditions;

/**
 * Dagger's null check on a value a @Provides method returned.
 */
public final class NullChecks {
    private NullChecks() {
    }

    public static <T> T checkNotNull(T value) {
        return Preconditions.checkNotNullFromProvides(value);
    }
}
