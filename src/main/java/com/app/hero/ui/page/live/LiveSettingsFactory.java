/*
 * Builds a LiveController from the module's no-argument provideLiveController, through get() or
 * the static newInstance. A null result makes checkNotNullFromProvides throw.
 */
package com.app.hero.ui.page.live;

import com.app.hero.ui.page.live.utils.LiveController;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LiveSettingsFactory implements Provider {
  private final HostMusicIntent module;

  public LiveSettingsFactory(HostMusicIntent module) {
    this.module = module;
  }

  @Override
  public LiveController get() {
    return newInstance(module);
  }

  public static LiveController newInstance(HostMusicIntent module) {
    return Preconditions.checkNotNullFromProvides(module.provideLiveController());
  }
}
