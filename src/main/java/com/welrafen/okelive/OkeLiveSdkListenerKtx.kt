/*
 * Defines callbacks that supply external audio as 16-bit samples along with its format, plus
 * per-iid lookups of an RTMP URL and an AEC setting.
 */
package com.welrafen.okelive

import java.nio.ByteBuffer

// 频发调用
// 必须是16位每个样本
// 声道数不要求，会立即转换
interface OkeLiveSdkListenerKtx {
    /**
     * 获取播放器杂音
     * @param buffer 同startExternalSource（混音比例1:1:1）
     */
    fun onExternalSourceAudioReady(buffer: ByteBuffer, timeoutMilliseconds: Long): Int

    /**
     * 开启播放器杂音
     */
    fun onExternalSourceOpen(sampleRate: Int, channelCount: Int)

    fun onGetRTMPUrlForQueueSong(iid: Long): String?

    fun isAecEnabled(iid: Long): Boolean
}
