/*
 * Returns the fully qualified LivePrivateChatViewModel class name as a fixed string.
 */
package com.app.hero.ui.page.live.audience;

public final class LivePrivateChatViewModelClassName {
  public static String getClassName() {
    return "com.app.hero.ui.page.live.audience.LivePrivateChatViewModel";
  }
}
