/*
 * Declares the hook that performs member injection on a ContainerActivity.
 */
package com.app.hero.ui.page.live;

public interface ContainerActivityInjector {
  void injectContainerActivity(final ContainerActivity containerActivity);
}
