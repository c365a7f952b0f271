package com.app.hero.ui.page.live;

public final class LiveViewModelFactory implements jl.a_2 {
  /**
   * Returns a new LivePageHelper on every call; nothing is cached or shared here.
   */
  public static LivePageHelper newInstance() {
    return new LivePageHelper();
  }
}
