/*
 * Injection hook that HiltLiveListFragment casts its component to and calls with itself.
 */
package com.app.hero.ui.live.list;

public interface LiveListInjector {
	void inject(LiveListFragment fragment);
}
