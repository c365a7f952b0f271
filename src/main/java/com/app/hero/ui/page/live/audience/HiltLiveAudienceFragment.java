/*
 * Base fragment for AudienceTabsFragment that injects it through a Hilt fragment component manager
 * created on first use. On attach it builds, once, a context wrapper bound to this fragment.
 * inject() then gets the component as a WebSongBookInjector and passes this instance cast to
 * AudienceTabsFragment. getContext() and the layout inflater hand out wrappers bound to this
 * fragment instead of the raw host context.
 */
package com.app.hero.ui.page.live.audience;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

public abstract class HiltLiveAudienceFragment extends Fragment implements GeneratedComponentManager<Object> {
    /**
     * Built on the first attach and kept afterwards. getContext() returns it in place of the
     * framework context.
     */
    private ContextWrapper contextWrapper;

    /**
     * Holds the FragmentGetContextFix flag read when the wrapper is created. When true,
     * getContext() keeps returning the wrapper after super.getContext() becomes null.
     */
    private boolean contextReady;

    private volatile dagger.hilt.android.internal.managers.FragmentComponentManager componentManager;

    private final Object componentLock = new Object();

    private boolean injected = false;

    HiltLiveAudienceFragment() {
    }

    private void initContext() {
        if ((contextWrapper) == null) {
            contextWrapper = dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(super.getContext(), this);
            contextReady = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public Context getContext() {
        // Example: before attach, super is null and contextReady is false, so null is returned.
        // After a detach with the fix disabled, contextReady is true and the cached wrapper comes
        // back. The wrapper is never built from a null context, because contextReady can only be
        // true once the wrapper exists.
        if (((super.getContext()) == null) && (!(contextReady))) {
            return null;
        }
        initContext();
        return contextWrapper;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initContext();
        // Both onAttach overloads call initContext and inject, and their guards make whichever
        // runs second do nothing.
        inject();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // Views inflated for this fragment receive a wrapper bound to the fragment rather than the
        // plain inflater context.
        return inflater.cloneInContext(dagger.hilt.android.internal.managers.FragmentComponentManager.createContextWrapper(inflater, this));
    }

    public final dagger.hilt.android.internal.managers.FragmentComponentManager getComponentManager() {
        if ((componentManager) == null) {
            synchronized(componentLock) {
                if ((componentManager) == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    // Member injection runs only once.
    protected void inject() {
        if (!(injected)) {
            injected = true;
            ((WebSongBookInjector) (generatedComponent())).injectWebSongBook(((AudienceTabsFragment) (UnsafeCasts.unsafeCast(this))));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // On the first attach no wrapper exists yet, so the check always passes. A later attach to
        // a different activity throws IllegalStateException.
        ContextWrapper wrapper = contextWrapper;
        // A wrapped context must belong to the same activity it is attached to again.
        Preconditions.checkState(((wrapper == null) || ((dagger.hilt.android.internal.managers.FragmentComponentManager.findActivity(wrapper)) == activity)), ("onAttach called multiple times with different Context! " + "Hilt Fragments should not be retained."));
        initContext();
        inject();
    }

    protected dagger.hilt.android.internal.managers.FragmentComponentManager createComponentManager() {
        return new dagger.hilt.android.internal.managers.FragmentComponentManager(this);
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
