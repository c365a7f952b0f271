package components;

import dagger.hilt.internal.Preconditions;

/** The app's name for Hilt's Preconditions. */
public final class StateChecks {

    private StateChecks() {
    }

    public static void checkState(boolean expression, String errorMessageTemplate, Object... args) {
        Preconditions.checkState(expression, errorMessageTemplate, args);
    }
}
