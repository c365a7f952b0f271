package components;

import dagger.hilt.android.components.ViewModelComponent;

/** The app's name for Hilt's ViewModelComponent: marks the generated view-model component. */
public interface ViewModelScopedComponent extends ViewModelComponent {
}
