/*
 * Declares an application-level component type that implements ApplicationInjector, which
 * HeroApplicationBase.inject casts the generated component to. It also implements Hilt's
 * fragment-context and retained-component-builder entry points.
 */
package com.app.hero.ui.context;

import dagger.hilt.android.flags.FragmentGetContextFix;

import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;

import dagger.hilt.internal.GeneratedComponent;

public abstract class HiltManagerBase implements ApplicationInjector,
        FragmentGetContextFix.FragmentGetContextFixEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint, GeneratedComponent {
}
