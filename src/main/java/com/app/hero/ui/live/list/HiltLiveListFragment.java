/*
 * Adds Hilt injection to a layout fragment. On attach it wraps the host context with
 * FragmentComponentManager and injects this instance, once, as a LiveListFragment through
 * LiveListInjector. getContext and the layout inflater hand out wrapped contexts, so callers and
 * inflated views reach the fragment's component. The component manager is built lazily under a
 * lock, and ViewModel factories go through Hilt's default fragment factory.
 */
package com.app.hero.ui.live.list;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.android.flags.FragmentGetContextFix;

import app.mvvm.LayoutFragment;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

public abstract class HiltLiveListFragment extends LayoutFragment implements GeneratedComponentManager<Object> {
	
	private ContextWrapper baseContext;
	
	/**
	 * Read from FragmentGetContextFix. When true, getContext keeps returning the cached wrapper
	 * even after super.getContext() has become null.
	 */
	private boolean contextDisabled;
	
	private volatile FragmentComponentManager componentManager;
	
	private final Object componentLock = new Object();
	
	private boolean injected = false;
	
	/**
	 * The wrapper is built only while baseContext is null, so every later call reuses the context
	 * from the first attach.
	 */
	private void initComponentContext() {
		if (this.baseContext == null) {
			this.baseContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
			this.contextDisabled = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
		}
	}
	
	protected void inject() {
		if (!this.injected) {
			this.injected = true;
			((LiveListInjector) this.generatedComponent()).inject(
					(LiveListFragment) UnsafeCasts.unsafeCast(this));
		}
	}
	
	@Override
	public Context getContext() {
		if (super.getContext() == null && !this.contextDisabled) {
			return null;
		} else {
			this.initComponentContext();
			return this.baseContext;
		}
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.initComponentContext();
		// When the host has an activity, super.onAttach(context) already reaches the
		// onAttach(Activity) override below. These calls then find the wrapper built and the
		// injected flag set, and return.
		this.inject();
	}
	
	@Override
	public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
		LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
		// Cloning the inflater with a wrapped context lets views inflated for this fragment
		// resolve the fragment's component.
		return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
	}
	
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
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		ContextWrapper wrappedContext = this.baseContext;
		// Fails if a wrapper from an earlier attach belongs to a different activity. A first
		// attach passes because baseContext is still null.
		Preconditions
						.checkState(
										wrappedContext
														== null
														|| FragmentComponentManager.findActivity(
														wrappedContext) == activity,
										"onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
		this.initComponentContext();
		this.inject();
	}
	
	protected FragmentComponentManager createComponentManager() {
		return new FragmentComponentManager(this);
	}
	
	@Override
	public final Object generatedComponent() {
		return this.getComponentManager().generatedComponent();
	}
	
	@Override
	public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
		return DefaultViewModelFactories.getFragmentFactory(this,
				super.getDefaultViewModelProviderFactory());
	}
}
