package inject;

import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt's UnsafeCasts under the name the generated bases use.
 */
public final class Casts {
    private Casts() {
    }

    public static <T> T cast(Object object) {
        return UnsafeCasts.unsafeCast(object);
    }

    public static <T> T unsafeCast(Object object) {
        return UnsafeCasts.unsafeCast(object);
    }
}
