package keys;

import dagger.internal.Preconditions;

/**
 * Dagger's null check on a value a @Provides method returned.
 */
public final class ViewModelKeys {
    private ViewModelKeys() {
    }

    public static <T> T keyOf(T value) {
        return Preconditions.checkNotNullFromProvides(value);
    }
}
