package com.app.hero.ui.page.live;

import ok.b_2;

public final class LiveInfoViewModelKey implements jl.a_2 {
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
