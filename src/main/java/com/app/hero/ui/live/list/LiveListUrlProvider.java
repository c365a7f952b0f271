/*
 * Supplies the live list URL from LiveListModule and fails if the module returns null.
 */
package com.app.hero.ui.live.list;

import dagger.internal.Preconditions;

import factory.InstanceFactory;

public final class LiveListUrlProvider implements InstanceFactory {
	
	public static String provide() {
		return Preconditions.checkNotNullFromProvides(LiveListModule.provideUrl());
	}
	
}
