/*
 * Groups the context, logging, stores, sound and audio-focus services and the repository that
 * song-related live code uses. They sit behind one interface whose only implementation is a
 * private data class made by `create`.
 */
package com.app.hero.ui.page.live.utils

import android.content.Context
import app.ids.AudioFocusManager
import app.pribetec.LogManager
import app.chat.data.ChatRecordStore
import app.chat.data.KeyedEntityStore
import app.chat.data.RoomDao

interface SongEventListener {
    val context: Context
    val logManager: LogManager
    val liveDao: RoomDao
    val soundManager: SoundEffectPlayer2
    val audioFocusManager: AudioFocusManager
    val repository: LiveRepository
    val hostBgMusicDao: ChatRecordStore

    companion object {
        /**
         * Each argument is passed through in order. `downloadDao` is kept on the implementation
         * but is not part of the interface, so holders of a SongEventListener cannot reach it.
         */
        fun create(
            context: Context,
            logManager: LogManager, liveDao: RoomDao,
            downloadDao: KeyedEntityStore,
            soundManager: SoundEffectPlayer2,
            audioFocusManager: AudioFocusManager,
            repository: LiveRepository,
            hostBgMusicDao: ChatRecordStore
        ): SongEventListener =
            RealOkeLiveContext(
                context,
                logManager, liveDao, downloadDao,
                soundManager, audioFocusManager,
                repository,
                hostBgMusicDao
            )

    }

    /**
     * As a data class, its equality and hash code compare all eight dependencies, including
     * `downloadDao`.
     */
    private data class RealOkeLiveContext(
        override val context: Context,
        override val logManager: LogManager,
        override val liveDao: RoomDao,
        val downloadDao: KeyedEntityStore,
        override val soundManager: SoundEffectPlayer2,
        override val audioFocusManager: AudioFocusManager,
        override val repository: LiveRepository,
        override val hostBgMusicDao: ChatRecordStore
    ) :
        SongEventListener
}
