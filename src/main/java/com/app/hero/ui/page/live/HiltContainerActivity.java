package com.app.hero.ui.page.live;

import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

import com.app.hero.ui.context.SwipeBackActivity;

public abstract class HiltContainerActivity extends SwipeBackActivity implements nk.c_2 {
    private volatile dagger.hilt.android.internal.managers.ActivityComponentManager componentManager;

    private final Object componentLock = new Object();

    private boolean injected = false;

    /**
     * Registration happens at construction, so every instance gets the callback that leads to
     * inject().
     */
    HiltContainerActivity() {
        registerInjector();
    }

    /**
     * Double-checked lazy creation. The volatile field makes the fully built manager visible to
     * other threads, and the lock keeps two threads from each creating one.
     */
    public final dagger.hilt.android.internal.managers.ActivityComponentManager getComponentManager() {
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
        // The flag is set before the injector call, so a re-entrant call made during injection
        // returns at once.
        if (!(injected)) {
            injected = true;
            ((ContainerActivityInjector) (f0())).injectContainerActivity(((ContainerActivity) (nk.e_2.a(this))));
        }
    }

    private void registerInjector() {
        // Each time this callback fires it tries inject(), so firing more than once is harmless.
        addOnContextAvailableListener(new c.b_2() {
            @Override
            public void a(Context context) {
                inject();
            }
        });
    }

    /**
     * Overridable to supply a different manager. getComponentManager calls it at most once per
     * instance.
     */
    protected dagger.hilt.android.internal.managers.ActivityComponentManager createComponentManager() {
        return new dagger.hilt.android.internal.managers.ActivityComponentManager(this);
    }

    /**
     * The cast in inject() assumes this component implements ContainerActivityInjector; if it does
     * not, a ClassCastException is thrown.
     */
    @Override
    public final Object f0() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return kk.a_2.a(this, super.getDefaultViewModelProviderFactory());
    }
}
