/*
 * Declares the hook that performs member injection on a LiveActivity.
 */
package com.app.hero.ui.page.live;

public interface LiveActivityInjector {
  void injectLiveActivity(final LiveActivity liveActivity);
}
