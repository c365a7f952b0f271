package com.app.hero.ui.page.live.utils;

/**
 * 用于获取 NetworkOptimizer 类名字符串的工具类
 */
public final class NetworkOptimizerClassName {
    
    /**
     * 获取 NetworkOptimizer 类的完整类名字符串
     * @return 完整类名字符串
     */
    public static String getClassName() {
        // A hard-coded literal: renaming or moving NetworkOptimizer does not update it.
        return "com.app.hero.ui.page.live.utils.NetworkOptimizer";
    }
}
