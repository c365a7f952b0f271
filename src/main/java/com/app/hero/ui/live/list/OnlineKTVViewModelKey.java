package com.app.hero.ui.live.list;

import dagger.internal.Preconditions;

public final class OnlineKTVViewModelKey {
  /**
   * The map key under which DaggerLiveComponent binds OnlineKTVViewModel's provider.
   */
  public static String provide() {
    return Preconditions.checkNotNullFromProvides("com.app.hero.ui.live.list.OnlineKTVViewModel");
  }
}
