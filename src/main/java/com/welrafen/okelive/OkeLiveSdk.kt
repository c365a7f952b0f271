/*
 * Wraps a native KTV audio engine: every property accessor and method here ends in a JNI external
 * function, so the state lives on the native side. Public wrappers add default arguments and turn
 * enum parameters into Int codes with getNativeValue before calling the private native functions.
 */
package com.welrafen.okelive

import com.welrafen.mp3code.ChannelStrategy
import com.welrafen.mp3code.getNativeValue

abstract class OkeLiveSdk {
    /**
     * The initializer sets the field without running the setter, so the native encoder is not told
     * anything until the first assignment; after that, each assignment sends the rate again.
     */
    var highDefinition = false // 默认使用24k推流
        set(value) {
            field = value
            // true gives 44100 Hz and false gives 24000 Hz; the channel count is always 2.
            native_setEncodeProperties(if(value) { 44100 } else { 24000 }, 2)
        }
    private external fun native_setEncodeProperties(sampleRate: Int, channelCount: Int)

    /**
     * 快速背景切换,启用后，若原背景里包含人声音乐，切换背景不会停歇穿帮。
     */
    var isLooping: Boolean
        /**
         * External accessors have no Kotlin backing field, so reads and writes go straight to
         * native code, as with the other external properties.
         */
        external get
        external set

    private external fun native_setExternalPlayerState(state: Int)

    /**
     * 播放伴奏参数
     */
    fun setExternalPlayerState(state: ExternalPlayerState) = native_setExternalPlayerState(getNativeValue(state))

    /**
     * 主唱音量大小，音量大小需要保持平衡
     */
    var volumeScale: Float
        external get
        external set

    /**
     * PCM均衡器。这个接口可用于混响等尝试。如果要还原PCM不要站用eq。。。
     */
    var eq: Float
        external get
        external set

    /**
     * Arguments pass through unchanged, so the zero defaults of startExternalSource reach native
     * code as zeros.
     */
    private external fun native_startExternalSource(
        sampleRate: Int,
        channelCount: Int,
        duration: Float,
        fadeInDur: Float,
        fadeOutDur: Float,
    )

    /**
     * 外部音源。
     *
     * @param sampleRate
     * @param channelCount
     * @param duration 持续时间
     * @param fadeInDur 从0gain渐变到1的时间
     * @param fadeOutDur 从1渐变到0.0的时间
     */
    fun startExternalSource(
        sampleRate: Int = 0,
        channelCount: Int = 0,
        duration: Float = 0F,
        fadeInDur: Float = 0F,
        fadeOutDur: Float = 0F,
    ) = native_startExternalSource(sampleRate, channelCount, duration, fadeInDur, fadeOutDur)

    private external fun native_stopExternalSource(fadeOutDur: Float)

    fun stopExternalSource(fadeOutDur: Float = 0F) = native_stopExternalSource(fadeOutDur)

    /**
     * 要16k的原声推流
     */
    var is16kBufOut: Boolean
        external get
        external set

    /**
     * 开始KTV接口
     * @param accPath 本地音源
     * @param accChannelStrategy 伴奏声道策略，默认ChannelStrategy.Default
     * @param exPlayerState 外部播放器状态，默认ExternalPlayerState.None
     * @param vocalOutPath 保存输入和输出录音
     * @param specDur 发送伴奏的起始位置
     * @param aec 混音是否使用硬件消除, 默认false
     */
    fun startOkePlayer(
        accPath: String?,
        accChannelStrategy: ChannelStrategy = ChannelStrategy.Default,
        exPlayerState: ExternalPlayerState = ExternalPlayerState.None,
        vocalOutPath: String? = null,
        specDur: Float = 0F,
        aec: Boolean = false
    ) = native_startOkePlayer(accPath, getNativeValue(accChannelStrategy), getNativeValue(exPlayerState), vocalOutPath, specDur, aec)

    private external fun native_startOkePlayer(
        accPath: String?,
        accChannelStrategy: Int,
        exPlayerState: Int,
        vocalOutPath: String?,
        specDur: Float,
        aec: Boolean
    )

    /**
     * Hands the listener straight to native code; this class keeps no Kotlin reference to it.
     */
    external fun setOkePlayerListener(listener: OkePlayerListener)
}
