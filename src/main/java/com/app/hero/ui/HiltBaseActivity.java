package com.app.hero.ui;

import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

import c.b_2;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import nk.e_2;

import com.app.hero.ui.context.BaseActivity;

abstract class HiltBaseActivity extends BaseActivity implements nk.c_2 {

    /**
     * volatile with the double check below creates the manager once, even under concurrent calls.
     */
    private volatile ActivityComponentManager componentManager;

    private final Object componentLock = new Object();

    private boolean injected = false;

    HiltBaseActivity() {
        // Registered in the constructor so injection runs as soon as a context is available.
        registerInjector();
    }

    public final ActivityComponentManager getComponentManager() {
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
            // Set before injecting, so a second call, or a retry after an exception, does nothing.
            injected = true;
            ((HomeActivityInjector) f0()).injectHomeActivity((HomeActivity) e_2.a(this));
        }
    }

    private void registerInjector() {
        addOnContextAvailableListener(
                new b_2() {
                    @Override
                    public void a(Context context) {
                        injectOnce();
                    }
                });
    }

    protected ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    @Override
    public final Object f0() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return kk.a_2.a(this, super.getDefaultViewModelProviderFactory());
    }
}
