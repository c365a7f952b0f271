package com.app.hero.ui.live;

/** One condition a PeriodicChecker waits for; it stops once every condition is met. */
public interface PollCondition {
    boolean isMet();
}
