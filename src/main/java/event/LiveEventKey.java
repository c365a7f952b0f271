package event;

import dagger.internal.Preconditions;

public final class LiveEventKey {
  /**
   * The map key under which DaggerLiveComponent binds LiveBottomSheetViewModel's provider.
   */
  public static String provide() {
    return Preconditions.checkNotNullFromProvides("com.app.hero.ui.page.live.bottomsheet.LiveBottomSheetViewModel");
  }
}
