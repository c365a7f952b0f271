package components;

import dagger.hilt.internal.UnsafeCasts;

/** The app's name for Hilt's UnsafeCasts. */
public final class Casts {

    private Casts() {
    }

    public static <T> T unsafeCast(Object value) {
        return UnsafeCasts.unsafeCast(value);
    }
}
