/*
 * Builds a LiveController by handing a SongEventListener to the module's provideLiveController.
 * get() asks the injected provider for a listener on every call, while newInstance lets callers
 * pass one directly. On both paths, a null controller makes checkNotNullFromProvides throw.
 */
package com.app.hero.ui.page.live;

import com.app.hero.ui.page.live.utils.LiveController;
import com.app.hero.ui.page.live.utils.SongEventListener;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LiveRepositoryFactory implements Provider {
  private final HostMusicIntent module;

  private final Provider<SongEventListener> useCaseProvider;

  public LiveRepositoryFactory(HostMusicIntent module, Provider<SongEventListener> useCaseProvider) {
    this.module = module;
    this.useCaseProvider = useCaseProvider;
  }

  @Override
  public LiveController get() {
    return newInstance(module, useCaseProvider.get());
  }

  public static LiveController newInstance(HostMusicIntent module, SongEventListener useCase) {
    return Preconditions.checkNotNullFromProvides(module.provideLiveController(useCase));
  }
}
