package jk;

import androidx.fragment.app.Fragment;

import dagger.hilt.android.internal.builders.FragmentComponentBuilder;

/** Hilt's FragmentComponentBuilder under the short names the app's generated code uses; a() is fragment(). */
public interface c_2 extends FragmentComponentBuilder {
    c_2 a(Fragment fragment);

    @Override
    default FragmentComponentBuilder fragment(Fragment fragment) {
        return a(fragment);
    }
}
