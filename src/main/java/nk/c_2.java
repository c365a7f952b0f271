package nk;

import dagger.hilt.internal.GeneratedComponentManager;

/** Hilt's GeneratedComponentManager under the short name the app's generated code uses; f0() is generatedComponent(). */
public interface c_2 extends GeneratedComponentManager<Object> {
    Object f0();

    @Override
    default Object generatedComponent() {
        return f0();
    }
}
