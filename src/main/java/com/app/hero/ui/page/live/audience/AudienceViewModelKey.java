package com.app.hero.ui.page.live.audience;

import javax.inject.Provider;

public final class AudienceViewModelKey implements Provider {
  /**
   * The key text comes from AudienceViewModelClassName, so the two stay in step.
   */
  public static String provide() {
    return ok.b_2.c(AudienceViewModelClassName.getClassName());
  }

  @Override
  public String get() {
    return provide();
  }
}
