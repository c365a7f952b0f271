package com.app.hero.ui.context;

import components.RetainedScopedComponent;

import dagger.hilt.android.internal.managers.a_2;

import inject.ComponentMarker;

public abstract class HiltComponentBase implements RetainedScopedComponent,
        a_2.a_3, dagger.hilt.android.internal.managers.b_2.d_2, ComponentMarker {
}
