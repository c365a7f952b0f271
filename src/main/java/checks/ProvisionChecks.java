package checks;

import dagger.internal.Preconditions;

/**
 * Dagger's null check on a value a @Provides method returned.
 */
public final class ProvisionChecks {
    private ProvisionChecks() {
    }

    public static <T> T checkProvided(T value) {
        return Preconditions.checkNotNullFromProvides(value);
    }
}
