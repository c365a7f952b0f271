/*
 * Defines an AIQA manager that is also a LiveTimeSource. It takes in a state provider, insert
 * changes, callbacks for opening an external audio source and for its buffers, live messages, and
 * events for room songs and users. It sends text or raw audio out, and release ends its use.
 * createManager builds the implementation on the main thread.
 */
package com.app.hero.ui.page.live.utils

import android.content.Context
import java.nio.ByteBuffer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

interface AIQAManager : LiveTimeSource {
    fun setProvider(provider: StateSource)
    fun onInsertChanged(inserted: Boolean)
    fun onExternalSourceOpen(sampleRate: Int, channelCount: Int)
    fun onExternalSourceAudioReady(buffer: ByteBuffer, timeoutMilliseconds: Long): Int
    fun onMessage(message: LiveMessage)

    fun sendMessage(text: String)
    fun sendAudio(bytes: ByteArray)
    fun onSongAssigned(userId: Long, byUserId: Long, songIId: Long)
    fun onSongSelected(userId: Long, songIId: Long)
    fun onSongRemoved(userId: Long, byUserId: Long, songIId: Long)
    fun onUserLeft(uid: Long)
    fun onUserEnter(uid: Long)
    fun release()

    companion object {
        // Dispatchers.Main.immediate runs the block at once when the caller is already on the main
        // thread, so AIQAManagerImpl is always constructed on that thread.
        suspend fun createManager(
            context: Context,
            okeLive: OkeLiveController,
            webRes: AIQAWebRes,
            repository: LiveRepository,
            liveUserManager: LiveUserCache
        ): AIQAManager = withContext(Dispatchers.Main.immediate) {
            AIQAManagerImpl(context, okeLive, webRes, repository, liveUserManager)
        }
    }
}
