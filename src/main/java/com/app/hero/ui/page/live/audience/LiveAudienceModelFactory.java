package com.app.hero.ui.page.live.audience;

import jl.a_2;

public final class LiveAudienceModelFactory implements a_2 {
  /**
   * Returns a new AudienceRepository on every call; nothing is cached.
   */
  public static AudienceRepository newInstance() {
    return new AudienceRepository();
  }

  @Override
  public AudienceRepository get() {
    return newInstance();
  }
}
