/*
 * Base application that builds the app-wide Dagger component and injects the application into it.
 * The component manager is created along with the object, and its supplier builds
 * DaggerLiveComponent around an ApplicationContextModule for this application. generatedComponent
 * reaches that component through the manager, and onCreate injects before running the superclass
 * onCreate.
 */
package com.app.hero.ui.context;

import base.BaseApplication;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;

import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.GeneratedComponentManager;

abstract class HeroApplicationBase extends BaseApplication implements GeneratedComponentManager<Object> {

    /**
     * Keeps inject to at most one run, even if it is called again.
     */
    private boolean injected = false;

    /**
     * The generated component must implement ApplicationInjector, or the cast fails with
     * ClassCastException.
     */
    protected void inject() {
        if (!injected) {
            injected = true;
            ((ApplicationInjector) generatedComponent()).injectApplication(
                    (HeroApplication) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public void onCreate() {
        inject();
        super.onCreate();
    }

    private final ApplicationComponentManager componentManager = new ApplicationComponentManager(
            new ComponentSupplier() {
                @Override
                public Object get() {
                    return DaggerLiveComponent.builder()
                            .applicationContextModule(new ApplicationContextModule(HeroApplicationBase.this))
                            .build();
                }
            });

    public final ApplicationComponentManager getComponentManager() {
        return componentManager;
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }
}
