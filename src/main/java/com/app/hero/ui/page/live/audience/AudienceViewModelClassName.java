package com.app.hero.ui.page.live.audience;

public final class AudienceViewModelClassName {
  public static String getClassName() {
    // A fixed string; renaming AudienceViewModel will not update it.
    return "com.app.hero.ui.page.live.audience.AudienceViewModel";
  }
}
