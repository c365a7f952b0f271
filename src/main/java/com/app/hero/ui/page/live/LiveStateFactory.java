package com.app.hero.ui.page.live;

public final class LiveStateFactory implements jl.a_2 {
  /**
   * Returns a fresh LiveState on every call; nothing is cached here.
   */
  public static LiveState newInstance() {
    return new LiveState();
  }
}
