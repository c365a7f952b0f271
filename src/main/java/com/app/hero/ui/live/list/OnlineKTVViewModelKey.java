package com.app.hero.ui.live.list;

import ok.b_2;

public final class OnlineKTVViewModelKey {
  /**
   * The map key under which DaggerLiveComponent binds OnlineKTVViewModel's provider.
   */
  public static String provide() {
    return b_2.c("com.app.hero.ui.live.list.OnlineKTVViewModel");
  }
}
