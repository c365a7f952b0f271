package components;

import dagger.hilt.internal.GeneratedComponentManager;

/** A Hilt entry class that owns its generated component. */
public interface ComponentOwner extends GeneratedComponentManager<Object> {
}
