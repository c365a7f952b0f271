/*
 * Adds Hilt dependency injection to a bottom-sheet dialog fragment. On attach it wraps the host
 * context in a component-bound wrapper, then injects itself once through ComponentInjector as a
 * guide.GuideFragment. The component manager is built lazily and supplies the generated component.
 * Layout inflaters and the default ViewModel factory are also routed through Hilt. The concrete
 * subclass must be a guide.GuideFragment, or the cast in inject throws ClassCastException.
 */
package app.ktv.guide;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.GeneratedComponentManager;

public abstract class HiltBottomSheetFragment extends BottomSheetDialogFragment implements GeneratedComponentManager<Object> {
      private ContextWrapper componentContext;
      private boolean injected;
      private final Object componentLock = new Object();
      private volatile FragmentComponentManager componentManager;
      private boolean injectionDone = false;



    /**
     * The wrapper is built once; later calls keep the first wrapper. The same step records the
     * Hilt flag that getContext checks.
     */
    private void ensureComponentContext() {
        if (this.componentContext == null) {
            this.componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            this.injected = dagger.hilt.android.flags.FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked read see a fully built manager,
     * and the lock makes createComponentManager run at most once.
     */
    public final FragmentComponentManager getComponentManager() {
        if (this.componentManager == null) {

            synchronized (this.componentLock) {
                if (this.componentManager == null) {
                    this.componentManager = this.createComponentManager();
                }
            }
        }
        return this.componentManager;
    }

    protected void inject() {
        // Both onAttach overloads call this, and both can run during one attach, so the flag
        // limits injection to a single run.
        if (!this.injectionDone) {
            this.injectionDone = true;
           ((ComponentInjector)this.generatedComponent()).injectGuideFragment((guide.GuideFragment) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public Context getContext() {
        // Returns null only while the base context is null and the stored flag is false. The flag
        // stays false until ensureComponentContext first runs.
        if (super.getContext() == null && !this.injected) {
            return null;
        } else {
            this.ensureComponentContext();
            return this.componentContext;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.ensureComponentContext();
        this.inject();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater layoutInflater = super.onGetLayoutInflater(savedInstanceState);
        // The inflater is cloned so that views inflated for this fragment see a context tied to
        // the fragment component.
        return layoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(layoutInflater, this));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper contextWrapper = this.componentContext;
        // A wrapper left by an earlier attach must belong to the same activity; attaching to a
        // different activity fails this state check.
        Preconditions.checkState(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        this.ensureComponentContext();
        this.inject();
    }

    protected FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager( this);
    }


    @Override
    public final Object generatedComponent() {
        return this.getComponentManager().generatedComponent();
    }



    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Wraps the default factory so that Hilt-provided ViewModels can be created, with the
        // superclass factory passed as the fallback.
        return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }



}
