package com.app.hero.ui.page.live

import android.content.Context
import app.ids.AudioFocusManager
import com.app.hero.model.AppDatabase
import com.app.hero.ui.page.live.utils.LiveRepository
import com.app.hero.ui.page.live.utils.LiveController
import com.app.hero.ui.page.live.utils.OkeLiveSdk
import com.app.hero.ui.page.live.utils.SongEventListener
import com.app.hero.ui.page.live.utils.SoundEffectPlayer2
import app.pribetec.LogManager

class HostMusicIntent {

    /**
     * 提供SongEventListener
     */
    fun provideSongEventListener(
        context: Context,
        logManager: LogManager,
        database: AppDatabase,
        soundManager: SoundEffectPlayer2,
        audioFocusManager: AudioFocusManager,
        repository: LiveRepository
    ): SongEventListener {
        // All three DAOs come from one database instance, so the listener's song and live data
        // share that store.
        return SongEventListener.create(
            context,
            logManager,
            database.roomDao(),
            database.keyedEntityStore(),
            soundManager,
            audioFocusManager,
            repository,
            database.chatRecordStore()
        )
    }

    /**
     * 提供OkeLiveSdk实现
     */
    fun provideLiveController(context: SongEventListener): LiveController {
        // This overload gives the controller a song event listener; the one without arguments
        // takes the listener from songEvents.
        return OkeLiveSdk.getOrCreate(context)
    }

    /** Makes the song event listener of a controller made here; set by the component holding this module. */
    lateinit var songEvents: () -> SongEventListener

    /**
     * 提供OkeLiveSdk实现
     */
    fun provideLiveController(): LiveController {
        // Creates the controller as the first commit's OkeLiveSdk.create() did: a page opened over
        // the older room page (LiveMainActivity, on LiveManager's engine) finds none made.
        return OkeLiveSdk.getOrCreate(songEvents())
    }

}
