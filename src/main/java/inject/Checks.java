package inject;

import dagger.hilt.internal.Preconditions;

/**
 * Hilt's Preconditions.checkState under the name the generated bases use.
 */
public final class Checks {
    private Checks() {
    }

    public static void checkState(boolean expression, String errorMessageTemplate, Object... errorMessageArgs) {
        Preconditions.checkState(expression, errorMessageTemplate, errorMessageArgs);
    }
}
