package compere;

import ok.b_2;

public final class CompereViewModelKey {
  /**
   * The map key under which DaggerLiveComponent binds CompereViewModel's provider.
   */
  public static String provide() {
    return b_2.c("com.app.hero.ui.page.live.compere.CompereViewModel");
  }
}
