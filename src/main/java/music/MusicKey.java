package music;

import ok.b_2;

public final class MusicKey {
  /**
   * The map key under which DaggerLiveComponent binds HostMusicViewModel's provider.
   */
  public static String provide() {
    return b_2.c("com.app.hero.ui.page.live.compere.hostMusic.HostMusicViewModel");
  }
}
