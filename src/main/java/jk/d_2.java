package jk;

import androidx.lifecycle.SavedStateHandle;

import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;

/**
 * Hilt's ViewModelComponentBuilder under the short names the app's generated code uses; a() is
 * savedStateHandle(), b() is viewModelLifecycle().
 */
public interface d_2 extends ViewModelComponentBuilder {
    d_2 a(SavedStateHandle handle);

    d_2 b(ViewModelLifecycle viewModelLifecycle);

    @Override
    default ViewModelComponentBuilder savedStateHandle(SavedStateHandle handle) {
        return a(handle);
    }

    @Override
    default ViewModelComponentBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
        return b(viewModelLifecycle);
    }
}
