package com.app.hero.ui.page.live;

import javax.inject.Provider;

public final class LiveViewModelFactory implements Provider {
  /**
   * Returns a new UserInfoRepository on every call; nothing is cached or shared here.
   */
  public static UserInfoRepository newInstance() {
    return new UserInfoRepository();
  }

  @Override
  public UserInfoRepository get() {
    return newInstance();
  }
}
