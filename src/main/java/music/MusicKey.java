package music;

import dagger.internal.Preconditions;

public final class MusicKey {
  /**
   * The map key under which DaggerLiveComponent binds HostMusicViewModel's provider.
   */
  public static String provide() {
    return Preconditions.checkNotNullFromProvides("com.app.hero.ui.page.live.compere.hostMusic.HostMusicViewModel");
  }
}
