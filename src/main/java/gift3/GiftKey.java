package gift3;

import dagger.internal.Preconditions;

public final class GiftKey {
  /**
   * The map key under which DaggerLiveComponent binds LiveBurstViewModel's provider.
   */
  public static String provide() {
    return Preconditions.checkNotNullFromProvides("com.app.hero.ui.page.live.components.LiveBurstViewModel");
  }
}
