package com.app.hero.ui.context;

import components.ViewModelScopedComponent;

import inject.ComponentMarker;

import lifecycle.ViewModelFactoryHolder;

public abstract class AppLifecycleBase implements ViewModelScopedComponent, ViewModelFactoryHolder.FactoriesEntry, ComponentMarker {
}
