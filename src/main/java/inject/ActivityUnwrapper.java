package inject;

import dagger.hilt.internal.UnsafeCasts;

/**
 * Casts a Hilt base to the activity class it was generated for.
 */
public final class ActivityUnwrapper {
    private ActivityUnwrapper() {
    }

    public static <T> T unwrap(Object activity) {
        return UnsafeCasts.unsafeCast(activity);
    }
}
