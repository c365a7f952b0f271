package nk;

import dagger.hilt.internal.Preconditions;

/** Hilt's Preconditions under the short name the app's generated code uses. */
public final class d_2 {
    private d_2() {
    }

    /** checkState */
    public static void d(boolean expression, String errorMessage) {
        Preconditions.checkState(expression, errorMessage);
    }
}
