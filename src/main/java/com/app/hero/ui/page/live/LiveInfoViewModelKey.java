package com.app.hero.ui.page.live;

import ok.b_2;

import javax.inject.Provider;

public final class LiveInfoViewModelKey implements Provider {
  /**
   * The key is derived from LiveInfoViewModelClassName, so the two stay in step.
   */
  public static String provide() {
    return b_2.c(LiveInfoViewModelClassName.getClassName());
  }

  @Override
  public String get() {
    return provide();
  }
}
