package componentsupport;

import dagger.hilt.internal.GeneratedComponentManager;

/**
 * Implemented by the Hilt bases that hand out their generated component.
 */
public interface ComponentProvider extends GeneratedComponentManager<Object> {
}
