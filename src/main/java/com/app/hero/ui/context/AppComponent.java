/*
 * Declares the activity-level Hilt component type for the app. It implements ActivityComponent and
 * the Hilt entry points for default ViewModel factories and for building fragment components. It
 * also implements the app's listed injector and callback interfaces, so one generated component
 * exposes all their members to the activities. The body is empty; the class only gathers
 * interfaces.
 */
package com.app.hero.ui.context;

import com.app.hero.ui.HomeActivityInjector;
import com.app.hero.ui.live.LiveRoomPrivinixInjector;
import com.app.hero.ui.live.kt.LiveHostEditInjector;
import com.app.hero.ui.page.live.ContainerActivityInjector;
import com.app.hero.ui.page.live.LiveActivityInjector;
import com.app.hero.ui.page.live.audience.LiveAudienceInjector;
import com.app.hero.ui.page.live.backgroundSet.LiveBackgroundSetInjector;
import com.app.hero.ui.page.live.priority.PriorityInjector;
import com.app.hero.ui.webview.WebViewBrowseCallback;

import dagger.hilt.android.components.ActivityComponent;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.internal.GeneratedComponent;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

public abstract class AppComponent
        implements DefaultViewModelFactories.ActivityEntryPoint, FragmentComponentManager.FragmentComponentBuilderEntryPoint, GeneratedComponent
        , HomeActivityInjector, LiveRoomPrivinixInjector, LiveHostEditInjector
        , ContainerActivityInjector, LiveActivityInjector, LiveAudienceInjector
        , LiveBackgroundSetInjector
        , PriorityInjector, WebViewBrowseCallback, ActivityComponent {
}
