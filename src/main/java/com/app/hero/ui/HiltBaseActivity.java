/*
 * Hooks the activity into Hilt dependency injection. The constructor registers a listener that
 * injects fields once a context is available, and injection reads the component from a component
 * manager that is built lazily on first use. ViewModel lookups go through Hilt's activity factory,
 * which is wrapped around the default one.
 */
package com.app.hero.ui;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

import com.app.hero.ui.context.BaseActivity;

abstract class HiltBaseActivity extends BaseActivity implements GeneratedComponentManager<Object> {

    /**
     * Volatile so that the unlocked null check in getComponentManager sees a manager fully
     * published by another thread.
     */
    private volatile ActivityComponentManager componentManager;

    private final Object componentLock = new Object();

    /**
     * Set before injecting, so a second context-available callback does not inject again.
     */
    private boolean injected = false;

    HiltBaseActivity() {
        registerInjector();
    }

    public final ActivityComponentManager getComponentManager() {
        // Double-checked locking: the outer check skips the lock once the manager is built, and
        // the inner check stops two threads from each creating one.
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    protected void injectOnce() {
        if (!injected) {
            injected = true;
            ((HomeActivityInjector) generatedComponent()).injectHomeActivity((HomeActivity) UnsafeCasts.unsafeCast(this));
        }
    }

    private void registerInjector() {
        addOnContextAvailableListener(
                new OnContextAvailableListener() {
                    @Override
                    public void onContextAvailable(Context context) {
                        injectOnce();
                    }
                });
    }

    /**
     * Overridable factory, called at most once per instance and only under componentLock.
     */
    protected ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
