/*
 * Supplies the LiveDrawerViewModel class name statically or through get(), throwing if it is null.
 */
package com.app.hero.ui.page.live.audience;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class LiveDrawerKey implements Provider {
  public static String provide() {
    return Preconditions.checkNotNullFromProvides(LiveDrawerClassName.getClassName());
  }

  @Override
  public String get() {
    return provide();
  }
}
