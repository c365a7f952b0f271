package com.app.hero.ui.page.live.utils;

import javax.inject.Provider;

/**
 * 用于提供 SoundEffectPlayer2 实例的工具类
 */
public final class LyricParserProvider implements Provider {
    
    /**
     * 创建 SoundEffectPlayer2 实例
     * @return 新的 SoundEffectPlayer2 实例
     */
    public static SoundEffectPlayer2 createLyricParser() {
        // Returns a new SoundEffectPlayer2 on every call; nothing is cached.
        return new SoundEffectPlayer2();
    }

    @Override
    public SoundEffectPlayer2 get() {
        return createLyricParser();
    }
}
