/*
 * Returns a newly constructed AudienceRepository on each get() or newInstance() call. Nothing is
 * cached.
 */
package com.app.hero.ui.page.live.audience;

import javax.inject.Provider;

public final class LiveAudienceModelFactory implements Provider {
  public static AudienceRepository newInstance() {
    return new AudienceRepository();
  }

  @Override
  public AudienceRepository get() {
    return newInstance();
  }
}
