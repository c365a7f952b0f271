package dagger.hilt.android.internal.managers;

import dagger.hilt.android.internal.builders.ActivityComponentBuilder;

/** ActivityComponentManager's entry point under the short names the app's generated Hilt code uses. */
public final class a_2 {
    private a_2() {
    }

    /** ActivityComponentManager.ActivityComponentBuilderEntryPoint */
    public interface a_3 extends ActivityComponentManager.ActivityComponentBuilderEntryPoint {
        jk.a_2 serviceComponentBuilder();

        @Override
        default ActivityComponentBuilder activityComponentBuilder() {
            return serviceComponentBuilder();
        }
    }
}
