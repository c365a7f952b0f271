/*
 * Declares the hook that member-injects a LiveSongHomeWebFragment instance.
 */
package com.app.hero.ui.page.live.audience;

public interface LiveSongHomeInjector {
  void injectLiveSongHome(final LiveSongHomeWebFragment liveSongHomeWebFragment);
}
