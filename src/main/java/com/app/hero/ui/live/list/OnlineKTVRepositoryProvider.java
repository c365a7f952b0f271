/*
 * Supplies a new OnlineKTVRepository on each call to provide.
 */
package com.app.hero.ui.live.list;

import factory.InstanceFactory;

public final class OnlineKTVRepositoryProvider implements InstanceFactory {
	
	public static OnlineKTVRepository provide() {
		return new OnlineKTVRepository();
	}
	
}
