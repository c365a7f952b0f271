package speech;

import dagger.internal.Preconditions;

public final class SpeechKey {
  /**
   * The map key under which DaggerLiveComponent binds InputViewModel's provider.
   */
  public static String provide() {
    return Preconditions.checkNotNullFromProvides("com.app.hero.ui.page.live.input.InputViewModel");
  }
}
