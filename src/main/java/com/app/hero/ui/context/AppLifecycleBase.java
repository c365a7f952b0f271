package com.app.hero.ui.context;

import dagger.hilt.android.components.ViewModelComponent;

import inject.ComponentMarker;

import lifecycle.ViewModelFactoryHolder;

public abstract class AppLifecycleBase implements ViewModelComponent, ViewModelFactoryHolder.FactoriesEntry, ComponentMarker {
}
