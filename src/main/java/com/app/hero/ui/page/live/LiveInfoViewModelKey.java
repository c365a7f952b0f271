/*
 * Supplies the LiveInfoViewModel class name string, statically or through get().
 * checkNotNullFromProvides throws if the value is null.
 */
package com.app.hero.ui.page.live;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LiveInfoViewModelKey implements Provider {
  public static String provide() {
    return Preconditions.checkNotNullFromProvides(LiveInfoViewModelClassName.getClassName());
  }

  @Override
  public String get() {
    return provide();
  }
}
