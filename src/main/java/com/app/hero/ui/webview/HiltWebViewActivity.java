/*
 * A Hilt-style base activity that lazily builds one ActivityComponentManager and injects the
 * activity through the generated component once its context is available. The constructor
 * registers the listener, the listener calls inject, and inject reaches generatedComponent, which
 * forces the manager to be created.
 */
package com.app.hero.ui.webview;

import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

import com.app.hero.ui.context.SwipeBackActivity;

import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.GeneratedComponentManager;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

abstract class HiltWebViewActivity extends SwipeBackActivity implements GeneratedComponentManager<Object> {
    private volatile ActivityComponentManager componentManager;
    private final Object lock = new Object();
    private boolean injected = false;

    HiltWebViewActivity() {
        registerInjection();
    }

    /**
     * Double-checked locking on the volatile field and the lock object means concurrent first
     * calls create only one manager.
     */
    public final ActivityComponentManager getComponentManager() {
        if (componentManager == null) {
            synchronized (lock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    protected void inject() {
        // The injected flag makes injection run at most once, even if the listener fires again.
        if (!injected) {
            injected = true;

            ((WebViewBrowseCallback)generatedComponent()).onBrowseRequested((WebViewOfBrowseActivity) UnsafeCasts.unsafeCast(this));
        }
    }
    
    private void registerInjection() {
    	addOnContextAvailableListener(new OnContextAvailableListener() {
			@Override
			public void onContextAvailable(Context context) {
				inject();
			}
		});
    }

    protected ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getActivityFactory(
            this, super.getDefaultViewModelProviderFactory());
    }
}
