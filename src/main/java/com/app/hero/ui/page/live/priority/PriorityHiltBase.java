/*
 * Base activity that adds Hilt injection to the priority screen. The constructor hooks inject onto
 * the moment the activity's context becomes available. inject obtains the generated component from
 * a lazily created ActivityComponentManager and uses it to inject the PriorityActivity subclass.
 * The default ViewModel factory is wrapped so Hilt can supply view models.
 */
package com.app.hero.ui.page.live.priority;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewbinding.ViewBinding;

import com.app.hero.ui.page.live.HostActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

public abstract class PriorityHiltBase<B extends ViewBinding> extends HostActivity<B>
        implements dagger.hilt.internal.GeneratedComponentManager {

    private volatile dagger.hilt.android.internal.managers.ActivityComponentManager componentManager;
    private final Object componentLock = new Object();
    /**
     * Makes injection happen at most once; the cast in inject assumes the runtime object is a
     * PriorityActivity.
     */
    private boolean injected = false;

    PriorityHiltBase() {
        registerInjectListener();
    }

    public final dagger.hilt.android.internal.managers.ActivityComponentManager getComponentManager() {
        // Double-checked locking: the volatile read skips the lock once the manager exists, and
        // the second check inside the lock stops two threads from each creating one.
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    protected void inject() {
        if (!injected) {
            injected = true;
            ((com.app.hero.ui.page.live.priority.PriorityInjector) generatedComponent()).inject(
                    (PriorityActivity) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
        }
    }

    private void registerInjectListener() {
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
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
