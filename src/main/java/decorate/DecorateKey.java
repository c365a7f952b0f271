package decorate;

import dagger.internal.Preconditions;

public final class DecorateKey {
  /**
   * The map key under which DaggerLiveComponent binds DecorateViewModel's provider.
   */
  public static String provide() {
    return Preconditions.checkNotNullFromProvides("com.app.hero.ui.page.live.decorate.DecorateViewModel");
  }
}
