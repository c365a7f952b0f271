/*
 * Provides the string returned by LiveKeyName.getKey(), throwing an exception if that value is
 * null.
 */
package com.app.hero.ui.page.live;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LiveKeyProvider implements Provider {
  public static String provide() {
    return Preconditions.checkNotNullFromProvides(LiveKeyName.getKey());
  }

  @Override
  public String get() {
    return provide();
  }
}
