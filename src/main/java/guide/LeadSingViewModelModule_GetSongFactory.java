package guide;

import app.ktv.guide.GuideSongLoader;

public final class LeadSingViewModelModule_GetSongFactory {
  /**
   * Returns a fresh GuideSongLoader on every call; its members are injected afterwards.
   */
  public static GuideSongLoader newInstance() {
    return new GuideSongLoader();
  }
}
