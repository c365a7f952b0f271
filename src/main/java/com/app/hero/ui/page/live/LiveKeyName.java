package com.app.hero.ui.page.live;

public final class LiveKeyName {
  /**
   * The view model key LiveKeyProvider hands out: LegacyViewModel, the live page's other view
   * model in this package. A fixed string; renaming the class will not update it.
   */
  public static String getKey() {
    return "com.app.hero.ui.page.live.LegacyViewModel";
  }
}
