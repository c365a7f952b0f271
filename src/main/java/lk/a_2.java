package lk;

import android.content.Context;

import dagger.hilt.android.internal.modules.ApplicationContextModule;

/** Hands on Hilt's ApplicationContextModule under the short name the app's generated code uses. */
public final class a_2 {
    final ApplicationContextModule module;

    public a_2(Context applicationContext) {
        module = new ApplicationContextModule(applicationContext);
    }
}
