package components;

import dagger.hilt.android.components.FragmentComponent;

/** The app's name for Hilt's FragmentComponent: marks the generated fragment component. */
public interface FragmentScopedComponent extends FragmentComponent {
}
