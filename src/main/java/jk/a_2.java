package jk;

import android.app.Activity;

import dagger.hilt.android.internal.builders.ActivityComponentBuilder;

/** Hilt's ActivityComponentBuilder under the short names the app's generated code uses; a() is activity(). */
public interface a_2 extends ActivityComponentBuilder {
    a_2 a(Activity activity);

    @Override
    default ActivityComponentBuilder activity(Activity activity) {
        return a(activity);
    }
}
