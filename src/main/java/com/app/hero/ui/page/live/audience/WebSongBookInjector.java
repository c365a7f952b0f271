/*
 * Declares the hook that member-injects an AudienceTabsFragment instance.
 */
package com.app.hero.ui.page.live.audience;

public interface WebSongBookInjector {
  void injectWebSongBook(final AudienceTabsFragment audienceTabsFragment);
}
