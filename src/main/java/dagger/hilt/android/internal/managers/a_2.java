package dagger.hilt.android.internal.managers;

/** ActivityComponentManager's entry point under the short names the app's generated Hilt code uses. */
public final class a_2 {
    private a_2() {
    }

    /** ActivityComponentManager.ActivityComponentBuilderEntryPoint */
    public interface a_3 extends ActivityComponentManager.ActivityComponentBuilderEntryPoint {
    }
}
