package com.app.hero.ui.page.live;

public final class LiveStateFactory implements jl.a_2 {
  /**
   * Returns a fresh LiveRoomDataSource on every call; nothing is cached here.
   */
  public static LiveRoomDataSource newInstance() {
    return new LiveRoomDataSource();
  }

  @Override
  public LiveRoomDataSource get() {
    return newInstance();
  }
}
