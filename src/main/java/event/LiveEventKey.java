package event;

import ok.b_2;

public final class LiveEventKey {
  /**
   * The map key under which DaggerLiveComponent binds LiveBottomSheetViewModel's provider.
   */
  public static String provide() {
    return b_2.c("com.app.hero.ui.page.live.bottomsheet.LiveBottomSheetViewModel");
  }
}
