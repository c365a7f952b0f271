/*
 * Returns the fully qualified LiveInfoViewModel class name as a fixed string.
 */
package com.app.hero.ui.page.live;

public final class LiveInfoViewModelClassName {
  public static String getClassName() {
    return "com.app.hero.ui.page.live.LiveInfoViewModel";
  }
}
