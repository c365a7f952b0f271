package com.app.hero.ui.page.live.backgroundSet;

public final class BackgroundSetActivityName {
  public static String getName() {
    // The view model of LiveBackgroundSetActivity; a fixed string, renaming will not update it.
    return "com.app.hero.ui.page.live.backgroundSet.LiveBackgroundSetViewModel";
  }
}
