package com.app.hero.ui.page.live;

/**
 * The live screens' container activity; HiltContainerActivity injects it through
 * ContainerActivityInjector.injectContainerActivity.
 */
public class ContainerActivity extends HiltContainerActivity {
}
