package inject;

import dagger.hilt.internal.GeneratedComponent;

/**
 * Marks the generated Hilt component interfaces.
 */
public interface ComponentMarker extends GeneratedComponent {
}
