package com.app.hero.ui.page.live;

import javax.inject.Provider;

public final class LiveStateFactory implements Provider {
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
