package com.app.hero.ui.page.live;

import ok.b_2;

public final class LiveKeyProvider implements jl.a_2 {
  /**
   * Unlike the other keys here, the text comes from LiveKeyName rather than a class-name holder.
   */
  public static String provide() {
    return b_2.c(LiveKeyName.getKey());
  }

  @Override
  public String get() {
    return provide();
  }
}
