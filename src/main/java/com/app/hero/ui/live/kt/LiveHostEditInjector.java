/*
 * Injection hook that HiltLiveHostEditBase casts its component to and calls with itself.
 */
package com.app.hero.ui.live.kt;

public interface LiveHostEditInjector {
	void inject(LiveHostEditActivity activity);
}
