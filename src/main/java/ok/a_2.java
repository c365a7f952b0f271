package ok;

import dagger.internal.DoubleCheck;
import javax.inject.Provider;

/** Dagger's DoubleCheck under the short name the app's generated code uses. */
public final class a_2 {
    private a_2() {
    }

    /** DoubleCheck.provider: the delegate is asked once, and its value kept. */
    public static <T> jl.a_2<T> a(jl.a_2<T> delegate) {
        Provider<T> scoped = DoubleCheck.provider(delegate);
        return scoped::get;
    }
}
