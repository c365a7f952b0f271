package decorate;

import ok.b_2;

public final class DecorateKey {
  /**
   * The map key under which DaggerLiveComponent binds DecorateViewModel's provider.
   */
  public static String provide() {
    return b_2.c("com.app.hero.ui.page.live.decorate.DecorateViewModel");
  }
}
