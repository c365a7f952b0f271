package com.app.hero.ui.page.live.backgroundSet;

/**
 * Background Set Activity的注入接口
 */
public interface LiveBackgroundSetInjector {
    /**
     * 注入LiveBackgroundSetActivity
     *
     * @param activity LiveBackgroundSetActivity实例
     */
    void inject(LiveBackgroundSetActivity activity);
}
