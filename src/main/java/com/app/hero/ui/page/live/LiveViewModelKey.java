package com.app.hero.ui.page.live;

import ok.b_2;

import javax.inject.Provider;

public final class LiveViewModelKey implements Provider {
  /**
   * The key is derived from LiveViewModelClassName, so the two cannot drift apart.
   */
  public static String provide() {
    return b_2.c(LiveViewModelClassName.getClassName());
  }

  @Override
  public String get() {
    return provide();
  }
}
