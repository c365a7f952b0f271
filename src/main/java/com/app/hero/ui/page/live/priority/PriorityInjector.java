package com.app.hero.ui.page.live.priority;

/**
 * Priority Activity的注入接口
 */
public interface PriorityInjector {
    /**
     * 注入PriorityActivity
     *
     * @param activity PriorityActivity实例
     */
    void inject(PriorityActivity activity);
}
