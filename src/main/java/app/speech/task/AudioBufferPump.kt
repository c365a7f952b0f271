/*
 * Decouples audio producers from a consumer. write appends packets to a shared buffer under the
 * instance lock. A thread launched by start drains all pending bytes, passes a copy to the handler
 * and adds up elapsed time. start joins any previous thread before launching a new one, while stop
 * only clears the flag and handler.
 */
package app.speech.task

import java.nio.ByteBuffer
import kotlin.concurrent.thread

//音频泵：写入的数据由单独的线程拉取并输出
class AudioBufferPump {
    @Volatile
    private var running = false
    private var pumpThread: Thread? = null

    private val inBuffer = ByteBuffer.allocate(192000)
    private val tempBuffer = ByteBuffer.allocate(192000)
    private var sampleRate = 0
    private var channels = 0
    var elapsedSeconds = 0.0
        private set
    private var outHandler: ((buffer: ByteArray, length: Int) -> Unit)? = null

    private fun pumpLoop() {
        while (running) {
            if (inBuffer.position() == 0) {
                Thread.sleep(3)
                continue
            }
            val length: Int
            synchronized(this) {//inBuffer加锁读取数据
                length = inBuffer.position()
                inBuffer.flip()
                inBuffer.get(tempBuffer.array(), 0, length)
                inBuffer.clear()//否则刚读完的区域无法写入
            }
            if ((length > 0) and (length-1 <= tempBuffer.array().size)) {
                if (sampleRate > 0) {
                    // Assumes 2 bytes per sample per channel: 3840 bytes at 2 channels and 48000
                    // Hz add 3840/4/48000 = 0.02 s.
                    elapsedSeconds += length * 1.0 / (2 * channels) / sampleRate
                }
                // Runs outside the lock so writers are not blocked while the handler works; the
                // slice is a fresh array of exactly length bytes.
                outHandler?.invoke(tempBuffer.array().sliceArray(0..(length - 1)), length)
            }
        }
        inBuffer.clear()
        tempBuffer.clear()
    }

    fun stop() {
        if (!running) return
        running = false

        synchronized(this) {
            outHandler = null
        }
    }

    fun start(sampleRate:Int, channels:Int, outHandler: (ByteArray, Int) -> Unit) {
        running = false
        pumpThread?.join()
        synchronized(this) {//启动或停止都加锁
            this.sampleRate = sampleRate
            this.channels = channels
            this.outHandler = outHandler
            elapsedSeconds = 0.0
            running = true
            pumpThread = thread(start = true) {
                pumpLoop()
            }
        }
    }

    fun write(data: ByteArray, size: Int) {
        if (!running) return
        synchronized(this) {//只允许同时操作一个数据包
            // When a packet would overflow the buffer, all pending unread bytes are dropped rather
            // than the new packet.
            if (inBuffer.position() + size > inBuffer.capacity()) inBuffer.clear()
            inBuffer.put(data, 0, size)
        }
    }
}
