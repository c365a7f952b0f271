/*
 * Supplies the LiveViewModel class name string statically or via get(), throwing if it is null.
 */
package com.app.hero.ui.page.live;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LiveViewModelKey implements Provider {
  public static String provide() {
    return Preconditions.checkNotNullFromProvides(LiveViewModelClassName.getClassName());
  }

  @Override
  public String get() {
    return provide();
  }
}
