package components;

import dagger.hilt.android.components.ActivityRetainedComponent;

/** The app's name for Hilt's ActivityRetainedComponent: marks the generated retained-activity component. */
public interface RetainedScopedComponent extends ActivityRetainedComponent {
}
