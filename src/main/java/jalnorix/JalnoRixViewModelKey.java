package jalnorix;

public final class JalnoRixViewModelKey {
  /**
   * The view-model map key of LiveSongViewModel, which takes the JalnoRix repository: its fully
   * qualified class name.
   */
  public static String provide() {
    return "com.app.hero.ui.page.live.song.LiveSongViewModel";
  }
}
