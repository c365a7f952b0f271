/*
 * Registers inject to run when the activity's context becomes available, which androidx does
 * during onCreate. The fields are therefore injected before the subclass's own onCreate code uses
 * them. The component manager is created lazily the first time anything asks for the component,
 * and view models get Hilt's factory wrapped around the default one.
 */
package com.app.hero.ui.live;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.app.hero.ui.context.BaseActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.GeneratedComponentManager;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

/**
 * Hilt base of LiveRoomPrivinixActivity: injects the activity once a context is available and
 * hands out the activity component and its view model factory.
 */
public abstract class JsBridgeHandler extends BaseActivity implements GeneratedComponentManager<Object> {
    /**
     * volatile so the double-checked creation in getComponentManager publishes a fully built
     * manager to other threads.
     */
    private volatile ActivityComponentManager componentManager;
    private final Object lock = new Object();
    /**
     * Guards against a second injection if the context becomes available again.
     */
    private boolean injected = false;

    protected JsBridgeHandler() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                inject();
            }
        });
    }

    public final ActivityComponentManager getComponentManager() {
        if (componentManager == null) {
            synchronized (lock) {
                if (componentManager == null) {
                    componentManager = new ActivityComponentManager(this);
                }
            }
        }
        return componentManager;
    }

    protected void inject() {
        if (!injected) {
            injected = true;
            ((LiveRoomPrivinixInjector) generatedComponent()).injectLiveRoomPrivinixActivity(
                    (LiveRoomPrivinixActivity) UnsafeCasts.unsafeCast(this));
        }
    }

    /** The fragment manager of this screen, where the web song home's fragments live. */
    public FragmentManager getHostFragmentManager() {
        return getSupportFragmentManager();
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Wraps the default factory so Hilt-aware view models can be built while plain ones still
        // fall back to it.
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
