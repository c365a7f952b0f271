package com.app.hero.ui.page.live.audience;

public final class AudienceHelperFactory implements jl.a_2<AudienceRepository> {
  @Override
  public AudienceRepository get() {
    return newInstance();
  }

  /**
   * Returns a new AudienceRepository on every call; its ApiService is injected afterwards.
   */
  public static AudienceRepository newInstance() {
    return new AudienceRepository();
  }
}
