package nk;

import dagger.hilt.internal.UnsafeCasts;

/** Hilt's UnsafeCasts under the short name the app's generated code uses. */
public final class e_2 {
    private e_2() {
    }

    /** unsafeCast */
    public static <T> T a(Object object) {
        return UnsafeCasts.unsafeCast(object);
    }
}
