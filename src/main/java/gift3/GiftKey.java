package gift3;

import ok.b_2;

public final class GiftKey {
  /**
   * The map key under which DaggerLiveComponent binds LiveBurstViewModel's provider.
   */
  public static String provide() {
    return b_2.c("com.app.hero.ui.page.live.components.LiveBurstViewModel");
  }
}
