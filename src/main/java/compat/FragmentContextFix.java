package compat;

import dagger.hilt.android.flags.FragmentGetContextFix;

/** The app's name for Hilt's FragmentGetContextFix. */
public final class FragmentContextFix {

    /** Entry point that a component implements to report whether the fix is disabled. */
    public interface FixEntryPoint extends FragmentGetContextFix.FragmentGetContextFixEntryPoint {
    }

    private FragmentContextFix() {
    }
}
