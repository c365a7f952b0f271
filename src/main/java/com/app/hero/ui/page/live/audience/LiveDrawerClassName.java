/*
 * Returns the fully qualified LiveDrawerViewModel class name as a fixed string.
 */
package com.app.hero.ui.page.live.audience;

public final class LiveDrawerClassName {
  public static String getClassName() {
    return "com.app.hero.ui.page.live.audience.LiveDrawerViewModel";
  }
}
