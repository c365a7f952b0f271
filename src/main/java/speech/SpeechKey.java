package speech;

import ok.b_2;

public final class SpeechKey {
  /**
   * The map key under which DaggerLiveComponent binds InputViewModel's provider.
   */
  public static String provide() {
    return b_2.c("com.app.hero.ui.page.live.input.InputViewModel");
  }
}
