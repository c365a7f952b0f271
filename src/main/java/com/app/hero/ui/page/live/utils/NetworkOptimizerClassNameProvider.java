package com.app.hero.ui.page.live.utils;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * 用于获取 NetworkOptimizer 完整类名的工具类
 */
public final class NetworkOptimizerClassNameProvider implements Provider {
    
    /**
     * 获取 NetworkOptimizer 的完整类名
     * @return 完整类名字符串
     */
    public static String getClassName() {
        String simpleName = NetworkOptimizerClassName.getClassName();
        // The literal from NetworkOptimizerClassName is passed to checkNotNullFromProvides and its result is returned
        // unchanged.
        return Preconditions.checkNotNullFromProvides(simpleName);
    }

    @Override
    public String get() {
        return getClassName();
    }
}
