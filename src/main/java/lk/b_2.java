package lk;

import android.content.Context;

import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;

/** Hilt's ApplicationContextModule_ProvideContextFactory under the short name the app's generated code uses. */
public final class b_2 {
    private b_2() {
    }

    /** provideContext */
    public static Context a(a_2 module) {
        return ApplicationContextModule_ProvideContextFactory.provideContext(module.module);
    }
}
