package com.app.hero.ui.page.live.audience;

import javax.inject.Provider;

public final class WebSongBookViewModelKey implements Provider {
  public static String provide() {
    // The key is derived from WebSongBookClassName, so the two stay in step.
    return ok.b_2.c(WebSongBookClassName.getClassName());
  }

  @Override
  public String get() {
    return provide();
  }
}
