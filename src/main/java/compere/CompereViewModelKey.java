package compere;

import dagger.internal.Preconditions;

public final class CompereViewModelKey {
  /**
   * The map key under which DaggerLiveComponent binds CompereViewModel's provider.
   */
  public static String provide() {
    return Preconditions.checkNotNullFromProvides("com.app.hero.ui.page.live.compere.CompereViewModel");
  }
}
