package kk;

import java.util.Set;

import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;

/** Hilt's DefaultViewModelFactories_InternalFactoryFactory_Factory under the short name the app's generated code uses. */
public final class b_2 {
    private b_2() {
    }

    /** newInstance */
    public static DefaultViewModelFactories.InternalFactoryFactory a(Set<String> keySet, ViewModelComponentBuilder builder) {
        return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(keySet, builder);
    }
}
