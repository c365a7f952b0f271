package inject;

import dagger.hilt.internal.GeneratedComponentManager;

/**
 * Implemented by the Hilt bases that hand out their generated component.
 */
public interface ComponentManagerHolder extends GeneratedComponentManager<Object> {
}
