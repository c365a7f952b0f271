/*
 * Returns the fully qualified LiveViewModel class name as a fixed string.
 */
package com.app.hero.ui.page.live;

public final class LiveViewModelClassName {
  public static String getClassName() {
    return "com.app.hero.ui.page.live.LiveViewModel";
  }
}
