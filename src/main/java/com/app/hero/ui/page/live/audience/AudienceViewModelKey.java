/*
 * Provides the string from AudienceViewModelClassName.getClassName(), statically or via get(). A
 * null value makes it throw.
 */
package com.app.hero.ui.page.live.audience;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class AudienceViewModelKey implements Provider {
  public static String provide() {
    return Preconditions.checkNotNullFromProvides(AudienceViewModelClassName.getClassName());
  }

  @Override
  public String get() {
    return provide();
  }
}
