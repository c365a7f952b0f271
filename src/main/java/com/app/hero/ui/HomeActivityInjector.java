package com.app.hero.ui;

/**
 * The generated component is cast to this interface when HiltBaseActivity injects HomeActivity.
 */
public interface HomeActivityInjector {
    void injectHomeActivity(HomeActivity homeActivity);
}
