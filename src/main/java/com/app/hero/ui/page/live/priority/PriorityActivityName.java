package com.app.hero.ui.page.live.priority;

public final class PriorityActivityName {
  public static String getName() {
    // The view model of PriorityActivity; a fixed string, renaming will not update it.
    return "com.app.hero.ui.page.live.priority.PriorityViewModel";
  }
}
