package components;

import dagger.hilt.android.components.ActivityComponent;

/** The app's name for Hilt's ActivityComponent: marks the generated activity component. */
public interface ActivityScopedComponent extends ActivityComponent {
}
