package com.app.hero.ui.context;

/**
 * Entry point through which the application component sets the members of the application.
 */
public interface ApplicationInjector {
    void injectApplication(HeroApplication heroApplication);
}
