/*
 * Returns the fully qualified WebSongBookViewModel class name as a fixed string.
 */
package com.app.hero.ui.page.live.audience;

public final class WebSongBookClassName {
  public static String getClassName() {
    return "com.app.hero.ui.page.live.audience.WebSongBookViewModel";
  }
}
