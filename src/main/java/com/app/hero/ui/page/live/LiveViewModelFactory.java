package com.app.hero.ui.page.live;

public final class LiveViewModelFactory implements jl.a_2 {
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
