/*
 * Adds Hilt injection to an activity. The constructor registers a context-available listener that
 * calls inject(), which runs once and passes this instance, as a LiveHostEditActivity, to the
 * LiveHostEditInjector obtained from generatedComponent(). The ActivityComponentManager behind
 * that component is built on first use under componentLock. ViewModel factories are wrapped by
 * Hilt's default activity factory.
 */
package com.app.hero.ui.live.kt;

import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

import com.app.hero.ui.page.live.HostActivity;

import m3.PageBinding;

import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.GeneratedComponentManager;

import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

public abstract class HiltLiveHostEditBase<B extends PageBinding> extends HostActivity<B> implements GeneratedComponentManager<Object> {
	
	/**
	 * Volatile so the unlocked first null check in getComponentManager sees a fully built manager;
	 * only the first callers take componentLock.
	 */
	private volatile ActivityComponentManager componentManager;
	private final Object componentLock = new Object();

	private boolean injected = false;
	
	HiltLiveHostEditBase() {
		this.registerOnContextAvailable();
	}

	/** Returns the ActivityComponentManager associated with this Activity. */
	public final ActivityComponentManager getComponentManager() {
		if (this.componentManager == null) {
			synchronized (this.componentLock) {
				if (this.componentManager == null) {
					this.componentManager = this.createComponentManager();
				}
			}
		}
		return this.componentManager;
	}
	
	/**
	 * The injected flag makes later calls no-ops. The cast to LiveHostEditActivity fails at
	 * runtime if this instance is not one.
	 */
	protected void inject() {
		if (!this.injected) {
			this.injected = true;
			((LiveHostEditInjector) this.generatedComponent()).inject(
							(LiveHostEditActivity) UnsafeCasts.unsafeCast(this));
		}
	}
	
	private void registerOnContextAvailable() {
		this.addOnContextAvailableListener(new OnContextAvailableListener() {
			@Override
			public void onContextAvailable(Context context) {
				HiltLiveHostEditBase.this.inject();
			}
		});
	}
	
	protected ActivityComponentManager createComponentManager() {
		return new ActivityComponentManager(this);
	}
	
	@Override
	public final Object generatedComponent() {
		return this.getComponentManager().generatedComponent();
	}
	
	@Override
	public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
		return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
	}
}
