/*
 * Declares a ViewModel-level Hilt component type that also exposes Hilt's ViewModel factories
 * entry point.
 */
package com.app.hero.ui.context;

import dagger.hilt.android.components.ViewModelComponent;

import dagger.hilt.internal.GeneratedComponent;

import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;

public abstract class AppLifecycleBase implements ViewModelComponent, HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
}
