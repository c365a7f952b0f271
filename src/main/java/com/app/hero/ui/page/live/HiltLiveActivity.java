/*
 * Generic base for LiveActivity that creates one Hilt activity component manager on demand and
 * injects through it. The binding type B is only forwarded to HostActivity. Construction adds a
 * context-available listener whose callback runs inject(). inject() fetches the component as a
 * LiveActivityInjector and passes this instance cast to LiveActivity. generatedComponent() and the
 * default ViewModel factory share that manager.
 */
package com.app.hero.ui.page.live;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewbinding.ViewBinding;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class HiltLiveActivity<B extends ViewBinding> extends HostActivity<B> implements GeneratedComponentManager<Object> {
    /**
     * Stays null until getComponentManager first runs. Volatile publication lets the lock-free
     * read see a completely constructed manager.
     */
    private volatile dagger.hilt.android.internal.managers.ActivityComponentManager componentManager;

    private final Object componentLock = new Object();

    private boolean injected = false;

    HiltLiveActivity() {
        registerInjector();
    }

    public final dagger.hilt.android.internal.managers.ActivityComponentManager getComponentManager() {
        // Only a caller that sees null enters the lock. The second check keeps a caller that raced
        // in behind it from replacing the manager already created.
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
            ((LiveActivityInjector) (generatedComponent())).injectLiveActivity(((LiveActivity) (UnsafeCasts.unsafeCast(this))));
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
        // The superclass factory is handed to Hilt's activity factory as its delegate, not
        // replaced outright.
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
