package com.app.hero.ui.context;

import dagger.hilt.android.components.ViewModelComponent;

import dagger.hilt.internal.GeneratedComponent;

import lifecycle.ViewModelFactoryHolder;

public abstract class AppLifecycleBase implements ViewModelComponent, ViewModelFactoryHolder.FactoriesEntry, GeneratedComponent {
}
