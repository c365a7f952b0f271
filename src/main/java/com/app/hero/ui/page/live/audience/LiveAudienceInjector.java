/*
 * Declares the hook that member-injects a LivePrivateChatActivity2 instance.
 */
package com.app.hero.ui.page.live.audience;

public interface LiveAudienceInjector {
  void injectAudience(final LivePrivateChatActivity2 livePrivateChatActivity2);
}
