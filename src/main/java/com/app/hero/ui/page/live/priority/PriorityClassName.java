package com.app.hero.ui.page.live.priority;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * 用于获取 PriorityActivityName 所提供完整类名的工具类
 */
public final class PriorityClassName implements Provider {
    
    /**
     * 获取 PriorityActivityName 提供的完整类名
     * @return 完整类名字符串
     */
    public static String provide() {
        String simpleName = PriorityActivityName.getName();
        // The name from PriorityActivityName is passed to checkNotNullFromProvides and its result is returned as is.
        return Preconditions.checkNotNullFromProvides(simpleName);
    }

    @Override
    public String get() {
        return provide();
    }
}
