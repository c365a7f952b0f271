package com.app.hero.ui.page.live.audience;

import javax.inject.Provider;

public final class AudienceHelperFactory implements Provider<AudienceRepository> {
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
