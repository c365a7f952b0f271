package dagger.hilt.android.internal.managers;

import dagger.hilt.android.internal.builders.FragmentComponentBuilder;

/** FragmentComponentManager's entry point under the short names the app's generated Hilt code uses. */
public final class f_2 {
    private f_2() {
    }

    /** FragmentComponentManager.FragmentComponentBuilderEntryPoint */
    public interface a_2 extends FragmentComponentManager.FragmentComponentBuilderEntryPoint {
        jk.c_2 getFragmentComponentBuilderFactory();

        @Override
        default FragmentComponentBuilder fragmentComponentBuilder() {
            return getFragmentComponentBuilderFactory();
        }
    }
}
