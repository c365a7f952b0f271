/*
 * Supplies the LivePrivateChatViewModel class name string statically or through get().
 * checkNotNullFromProvides throws on a null value.
 */
package com.app.hero.ui.page.live.audience;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class LivePrivateChatViewModelKey implements Provider {
  public static String provide() {
    return Preconditions.checkNotNullFromProvides(LivePrivateChatViewModelClassName.getClassName());
  }

  @Override
  public String get() {
    return provide();
  }
}
