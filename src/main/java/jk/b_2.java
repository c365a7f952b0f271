package jk;

import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;

/** Hilt's ActivityRetainedComponentBuilder under the short name the app's generated code uses. */
public interface b_2 extends ActivityRetainedComponentBuilder {
}
