package com.app.hero.ui.context;

import compat.FragmentContextFix;

import dagger.hilt.android.internal.managers.b_2;

import inject.ComponentMarker;

public abstract class HiltManagerBase implements ApplicationInjector,
        FragmentContextFix.FixEntryPoint, b_2.b_3, ComponentMarker {
}
