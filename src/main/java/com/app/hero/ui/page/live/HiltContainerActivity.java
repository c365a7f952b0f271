/*
 * Base activity for ContainerActivity that creates one Hilt activity component manager on demand
 * and injects through it. The constructor registers a context-available listener. When the
 * listener fires, inject() treats the generated component as a ContainerActivityInjector and
 * passes this instance cast to ContainerActivity, so a subclass that is not a ContainerActivity
 * fails that cast. generatedComponent() and the default ViewModel factory use the same manager.
 */
package com.app.hero.ui.page.live;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

import com.app.hero.ui.context.SwipeBackActivity;

public abstract class HiltContainerActivity extends SwipeBackActivity implements GeneratedComponentManager<Object> {
    /**
     * Null until the first getComponentManager call. It is volatile so the unlocked null check
     * sees a fully built manager.
     */
    private volatile dagger.hilt.android.internal.managers.ActivityComponentManager componentManager;

    private final Object componentLock = new Object();

    private boolean injected = false;

    /**
     * Package-private, so only subclasses in this package can extend it. Registering the listener
     * here means it is already in place before the activity's creation callbacks run.
     */
    HiltContainerActivity() {
        registerInjector();
    }

    public final dagger.hilt.android.internal.managers.ActivityComponentManager getComponentManager() {
        // The lock is taken only while no manager exists. The inner check stops a thread that was
        // waiting on the lock from creating a second manager.
        if ((componentManager) == null) {
            synchronized(componentLock) {
                if ((componentManager) == null) {
                    this.componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    // Member injection runs only once.
    protected void inject() {
        if (!(injected)) {
            injected = true;
            ((ContainerActivityInjector) (generatedComponent())).injectContainerActivity(((ContainerActivity) (UnsafeCasts.unsafeCast(this))));
        }
    }

    private void registerInjector() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                inject();
            }
        });
    }

    protected dagger.hilt.android.internal.managers.ActivityComponentManager createComponentManager() {
        return new dagger.hilt.android.internal.managers.ActivityComponentManager(this);
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Hilt's activity factory is built with the superclass default factory as its delegate.
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
