package com.app.hero.ui.page.live.utils;

import javax.inject.Provider;

/**
 * 用于提供 KtvRoomApi 实例的工具类
 */
public final class SettingsHelperProvider implements Provider {
    
    /**
     * 创建 KtvRoomApi 实例
     * @return 新的 KtvRoomApi 实例
     */
    public static LiveRepository createSettingsHelper() {
        // A new KtvRoomApi is built on each call; nothing is shared.
        return new LiveRepository();
    }

    @Override
    public LiveRepository get() {
        return createSettingsHelper();
    }
}
