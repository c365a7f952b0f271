package com.app.hero.ui.page.live.utils

import app.bgmusic.KtvMusicPlayer
import app.ids.AudioFocusListener
import app.ids.CloseableScope
import audio.VocalVolumeController
import com.app.hero.model.LiveSong
import com.app.hero.model.TrackInfo
import com.app.hero.model.isBackupsSong
import com.app.hero.ui.page.live.LevelCfg
import com.welrafen.kaudio.KAudio
import com.welrafen.okelive.OkeLive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.V
import kotlinx.coroutines.flow.update

/**
 * Each property accessor reads the delegated property at a fixed index (0, 2, 3, 4, 5, 10, 12),
 * then calls its own OkeLive instance through the branch named by that property.
 */
class OkeLiveSdk : LiveListenerAdapter(), LiveController, SongEventListener,
    VolumeController,AudioFocusListener,KAudio.HeadSetStateListener ,PlayerStateListener {

    private lateinit var scope: CloseableScope
    private lateinit var analytics: LiveRoomMessageSender
    private lateinit var delegate: SongEventListener
    /**
     * All lateinit fields must be set before any method here runs; reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var okeLiveMain: OkeLive
    private lateinit var okeLiveRecord: OkeLive
    private lateinit var keyLive: OkeLive
    private lateinit var eqLive: OkeLive
    private lateinit var amationOke: OkeLive
    private lateinit var okeLiveBgm: OkeLive
    private lateinit var buffer16kOke: OkeLive
    private lateinit var liveMultiQueue: OkeLive
    private lateinit var leadPublicOke: OkeLive
    private lateinit var bubbleLazy: Lazy<*>

    private var mode = 0

    /**
     * -1 means no duration is cached yet; getDuration treats any value of zero or less the same
     * way.
     */
    private var volumeLevel = -1f
    private var youTubeManager: YouTubeManager? = null
    private var audioSession: KtvMusicPlayer? = null
    private var liveConfig: LevelCfg? = null

    private var recorder: BgMusicPlayer? = null


    private lateinit var songListFlow: Flow<List<LiveSong>>
    private lateinit var errorFlow: kotlinx.coroutines.flow.c0_2<Throwable>

    /**
     * The parameter is a Boolean, so only Boolean-valued property names work here. The Float and
     * Int branches end in a ClassCastException, and an unknown name throws
     * IllegalArgumentException.
     */
    override fun setPhoneMonitorOn2(on: Boolean) {
        // The OkeLive delegate picks its accessor by the name of the property it backs.
        val propertyName = delegatedProperties[5].name
        when (propertyName) {
            "phoneMonitorOn" -> okeLiveBgm.setPhoneMonitorOn(on)
            "volumeScale" -> okeLiveBgm.setVolumeScale(on as Float)
            "highDefinition" -> okeLiveBgm.setHighDefinition(on)
            "key" -> okeLiveBgm.setKey(on as Int)
            "recordVolume" -> {
                // In boost mode the record volume is raised by half, capped at 1.5.
                val volume = on as Float
                // Example with boost on: 0.8 becomes 1.2, and 1.2 becomes 1.5 after the cap. With
                // boost off the value passes through unchanged.
                okeLiveBgm.setRecordVolume(if (VocalVolumeController.Companion.getInstance().isBoostEnabled() == true) (volume * 1.5f).coerceAtMost(1.5f) else volume)
            }
            "useLeadSong" -> okeLiveBgm.setUseLeadSong(on)
            "leadSongPublic" -> okeLiveBgm.setLeadSongPublic(on)
            "reverbGain" -> okeLiveBgm.setReverbGain(if (VocalVolumeController.Companion.getInstance().isBoostEnabled() == true) 0.58f else on as Float)
            "is16kBufOut" -> okeLiveBgm.set16kBufOut(on)
            "eq" -> wn.a_2.a.i("[${delegatedProperties[5]}.name] unsupported yet~")
            "leadSongVolume" -> okeLiveBgm.setLeadSongVolume(on as Float)
            "amationVolume" -> okeLiveBgm.setAmationVolume(on as Float)
            "isLooping" -> okeLiveBgm.setLooping(on)
            else -> throw IllegalArgumentException("unsupported property " + delegatedProperties[5].name)
        }
    }

    override suspend fun awaitPlayAt(id: Int) {
        // With no recorder, this returns at once and plays nothing.
        recorder?.playById(id)
    }

    override fun inviteUser(userId: Long) {
        // With no current song this does nothing.
        val songId = observeCurrentSong().value?.songId ?: return
        // Inviting someone else passes type = true. Targeting yourself passes false and also
        // reports an unmute to analytics.
        val isSelf = getUserIdValue() == userId
        val type = !isSelf
        getLiveInstance().exitLm(songId, userId, type)
        if (isSelf) {
            analytics.onUserMuted(getSessionKeyValue(),(false))
        }
    }

    override fun resetState() {
        // Without a current song no request is made.
        val songId = observeCurrentSong().value?.songId ?: return
        getLiveInstance().reqLm(songId)
    }

    override fun setAccompanyVolume(value: Float) {
        val song = getCurrentSongFlowValue().value
        // Only non-backup YouTube songs route volume to the YouTube manager. If that manager is
        // null, the call is dropped rather than falling back to the live instance.
        if (song != null && song.isYouTube && !isBackupsSong(song)) {
            youTubeManager?.setVolume2(value)
        } else {
            getLiveInstance().setAcommpanyVolume(value)
        }
    }

    override fun getPhoneMonitorOn2(): Boolean {
        val propertyName = delegatedProperties[5].name
        val brewery = when (propertyName) {
            "phoneMonitorOn" -> okeLiveBgm.getPhoneMonitorOn()
            "volumeScale" -> okeLiveBgm.getVolumeScale()
            "highDefinition" -> okeLiveBgm.getHighDefinition()
            "key" -> okeLiveBgm.getKey()
            "recordVolume" -> okeLiveBgm.getRecordVolume()
            "useLeadSong" -> okeLiveBgm.getUseLeadSong()
            "leadSongPublic" -> okeLiveBgm.getLeadSongPublic()
            "reverbGain" -> okeLiveBgm.getReverbGain()
            "is16kBufOut" -> okeLiveBgm.is16kBufOut()
            "eq" -> 0.0f.apply {
                wn.a_2.a.i("[${delegatedProperties[5]}.name] unsupported yet~")
            }

            "leadSongVolume" -> okeLiveBgm.getLeadSongVolume()
            "amationVolume" -> okeLiveBgm.getAmationVolume()
            "isLooping" -> okeLiveBgm.isLooping()
            else -> throw IllegalArgumentException("unsupported property " + delegatedProperties[5].name)
        }

        // The property at index 5 must be Boolean-valued. The "eq" branch yields 0.0f, so this
        // cast throws for it.
        return (brewery as Boolean)
    }

    /**
     * The argument is a Float, so the Boolean and Int branches cannot succeed. With boost on, a
     * reverbGain write ignores f and sets 0.58.
     */
    override fun setEq(f: Float) {
        val propertyName = delegatedProperties[3].name
        when (propertyName) {
            "phoneMonitorOn" -> eqLive.setPhoneMonitorOn(f as Boolean)
            "volumeScale" -> eqLive.setVolumeScale(f)
            "highDefinition" -> eqLive.setHighDefinition(f as Boolean)
            "key" -> eqLive.setKey(f as Int)
            "recordVolume" -> eqLive.setRecordVolume(if (VocalVolumeController.Companion.getInstance().isBoostEnabled() == true) (f * 1.5f).coerceAtMost(1.5f) else f)
            "useLeadSong" -> eqLive.setUseLeadSong(f as Boolean)
            "leadSongPublic" -> eqLive.setLeadSongPublic(f as Boolean)
            "reverbGain" -> eqLive.setReverbGain(if (VocalVolumeController.Companion.getInstance().isBoostEnabled() == true) 0.58f else f)
            "is16kBufOut" -> eqLive.set16kBufOut(f as Boolean)
            "eq" -> wn.a_2.a.i("[${delegatedProperties[3]}.name] unsupported yet~")
            "leadSongVolume" -> eqLive.setLeadSongVolume(f)
            "amationVolume" -> eqLive.setAmationVolume(f)
            "isLooping" -> eqLive.setLooping(f as Boolean)
            else -> throw IllegalArgumentException("unsupported property " + delegatedProperties[3].name)
        }
    }

    override fun isPlaying(): Boolean {
        val propertyName = delegatedProperties[12].name
        val brewery = when (propertyName) {
            "phoneMonitorOn" -> leadPublicOke.getPhoneMonitorOn()
            "volumeScale" -> leadPublicOke.getVolumeScale()
            "highDefinition" -> leadPublicOke.getHighDefinition()
            "key" -> leadPublicOke.getKey()
            "recordVolume" -> leadPublicOke.getRecordVolume()
            "useLeadSong" -> leadPublicOke.getUseLeadSong()
            "leadSongPublic" -> leadPublicOke.getLeadSongPublic()
            "reverbGain" -> leadPublicOke.getReverbGain()
            "is16kBufOut" -> leadPublicOke.is16kBufOut()
            "eq" -> 0.0f.apply {
                wn.a_2.a.i("[${delegatedProperties[12]}.name] unsupported yet~")
            }
            "leadSongVolume" -> leadPublicOke.getLeadSongVolume()
            "amationVolume" -> leadPublicOke.getAmationVolume()
            "isLooping" -> leadPublicOke.isLooping()
            else -> throw IllegalArgumentException("unsupported property " + delegatedProperties[12].name)
        }
        // The same rule holds for index 12: any non-Boolean branch fails this cast.
        return brewery as Boolean
    }

    override suspend fun updateSong(target: LiveSong) {
        getLiveInstance().prioritySong(
            target.songId,
            getRoomStateValue().roomId ?: 0L,
            getRoomStateValue().roomToken,
            1
        )
    }

    override fun setLmOn(lmOn: Boolean){
        // Without a current song the switch is not sent.
        val songId = observeCurrentSong().value?.songId ?: return
        getLiveInstance().setLmSwitch(songId, getUserIdValue(), lmOn)
    }
    override suspend fun getToken(): String {
        val tracker = getPlaybackTrackerValue()
        val ids = getPlayerConfig().getPendingIds()
        return tracker.pickRandomSubset(ids)
    }



    /**
     * The first positive duration is cached in volumeLevel and returned from then on without
     * asking any player again. A result of zero or less is still stored but fails the check, so
     * the next call computes it again.
     */
    override fun getDuration(): Float {
        volumeLevel.takeIf { it > 0f }
            ?.let { return it }
        val song = observeCurrentSong().value
        val youTube = youTubeManager
        // The YouTube duration is used only when the song is YouTube, is not a backup song, and a
        // manager exists. Otherwise the audio session's current position is used, or the live
        // instance's duration if there is no session.
        val duration = if (song != null && song.isYouTube && !isBackupsSong(song) && youTube != null) {
            youTube.duration
        } else {
            (audioSession?.getCurrentPosition() ?: getLiveInstance().getDuration()).toFloat()
        }
        // Example: a first call that yields 0.0 caches nothing usable; a later call that yields
        // 213.5 is returned by every call after it.
        return duration.also { volumeLevel = it }
    }

    override fun getKey(): Int {
        val float = when (delegatedProperties[2].name) {
            "phoneMonitorOn" -> keyLive.getPhoneMonitorOn()
            "volumeScale" -> keyLive.getVolumeScale()
            "highDefinition" -> keyLive.getHighDefinition()
            "key" -> keyLive.getKey()
            "recordVolume" -> keyLive.getRecordVolume()
            "useLeadSong" -> keyLive.getUseLeadSong()
            "leadSongPublic" -> keyLive.getLeadSongPublic()
            "reverbGain" -> keyLive.getReverbGain()
            "is16kBufOut" -> keyLive.is16kBufOut()
            "eq" -> 0.0f.apply { wn.a_2.a.i("[${delegatedProperties[2]}.name] unsupported yet~") }
            "leadSongVolume" -> keyLive.getLeadSongVolume()
            "amationVolume" -> keyLive.getAmationVolume()
            "isLooping" -> keyLive.isLooping()
            else -> throw IllegalArgumentException("unsupported property ${delegatedProperties[2].name}")
        }
        // Numeric properties are truncated toward zero, so 2.7 gives 2 and -2.7 gives -2. A
        // Boolean branch fails the cast to Number.
        return (float as Number).toInt()
    }

    override fun setAmationVolume(f: Float) {
        val propertyName = delegatedProperties[4].name
        when (propertyName) {
            "phoneMonitorOn" -> amationOke.setPhoneMonitorOn(f as Boolean)
            "volumeScale" -> amationOke.setVolumeScale(f)
            "highDefinition" -> amationOke.setHighDefinition(f as Boolean)
            "key" -> amationOke.setKey(f as Int)
            "recordVolume" -> amationOke.setRecordVolume(if (VocalVolumeController.Companion.getInstance().isBoostEnabled() == true) (f * 1.5f).coerceAtMost(1.5f) else f)
            "useLeadSong" -> amationOke.setUseLeadSong(f as Boolean)
            "leadSongPublic" -> amationOke.setLeadSongPublic(f as Boolean)
            "reverbGain" -> amationOke.setReverbGain(if (VocalVolumeController.Companion.getInstance().isBoostEnabled() == true) 0.58f else f)
            "is16kBufOut" -> amationOke.set16kBufOut(f as Boolean)
            "eq" -> wn.a_2.a.i("[${delegatedProperties[4]}.name] unsupported yet~")
            "leadSongVolume" -> amationOke.setLeadSongVolume(f)
            "amationVolume" -> amationOke.setAmationVolume(f)
            "isLooping" -> amationOke.setLooping(f as Boolean)
            else -> throw IllegalArgumentException("unsupported property " + delegatedProperties[4].name)
        }
    }




    override fun onResult(result: StreamEvent) {
        when (result) {
            StreamEvent.Started -> getEventFlowValue().update { LiveEvent.Connected }
            // Stopped changes the state only from Connected, to Playing or Paused depending on
            // isConnected(). Any other state, including Failed, is kept.
            StreamEvent.Stopped -> getEventFlowValue().update {
                if (it == LiveEvent.Connected) {
                    if (isConnected()) LiveEvent.Playing else LiveEvent.Paused
                } else it
            }

            is StreamEvent.StreamError -> getEventFlowValue().update { LiveEvent.Failed(result.throwable) }
            is StreamEvent.InfoReceived -> {
                // The info is shown before close() runs.
                showInfo(result.info)
                close()
            }
        }
    }

    override suspend fun awaitNext() {
        // With no recorder, nothing is paused.
        recorder?.pauseBGM()
    }


    override fun getRecordVolume2(): Float {
        val float = when (delegatedProperties[0].name) {
            "phoneMonitorOn" -> okeLiveMain.getPhoneMonitorOn()
            "volumeScale" -> okeLiveMain.getVolumeScale()
            "highDefinition" -> okeLiveMain.getHighDefinition()
            "key" -> okeLiveMain.getKey()
            "recordVolume" -> okeLiveMain.getRecordVolume()
            "useLeadSong" -> okeLiveMain.getUseLeadSong()
            "leadSongPublic" -> okeLiveMain.getLeadSongPublic()
            "reverbGain" -> okeLiveMain.getReverbGain()
            "is16kBufOut" -> okeLiveMain.is16kBufOut()
            "eq" -> 0.0f.apply {
                wn.a_2.a.i("[${delegatedProperties[0]}.name] unsupported yet~")
            }

            "leadSongVolume" -> okeLiveMain.getLeadSongVolume()
            "amationVolume" -> okeLiveMain.getAmationVolume()
            "isLooping" -> okeLiveMain.isLooping()
            else -> throw IllegalArgumentException("unsupported property ${delegatedProperties[0].name}")
        }
        // Int values widen to Float here, and a Boolean branch fails the cast to Number.
        return (float as Number).toFloat()
    }

    override fun setLooping2(on: Boolean) {
        val propertyName = delegatedProperties[10].name
        when (propertyName) {
            "phoneMonitorOn" -> liveMultiQueue.setPhoneMonitorOn(on)
            "volumeScale" -> liveMultiQueue.setVolumeScale(on as Float)
            "highDefinition" -> liveMultiQueue.setHighDefinition(on)
            "key" -> liveMultiQueue.setKey(on as Int)
            "recordVolume" -> {
                val volume = on as Float
                liveMultiQueue.setRecordVolume(if (VocalVolumeController.Companion.getInstance().isBoostEnabled() == true) (volume * 1.5f).coerceAtMost(1.5f) else volume)
            }
            "useLeadSong" -> liveMultiQueue.setUseLeadSong(on)
            "leadSongPublic" -> liveMultiQueue.setLeadSongPublic(on)
            "reverbGain" -> liveMultiQueue.setReverbGain(if (VocalVolumeController.Companion.getInstance().isBoostEnabled() == true) 0.58f else on as Float)
            "is16kBufOut" -> liveMultiQueue.set16kBufOut(on)
            "eq" -> wn.a_2.a.i("[${delegatedProperties[10]}.name] unsupported yet~")
            "leadSongVolume" -> liveMultiQueue.setLeadSongVolume(on as Float)
            "amationVolume" -> liveMultiQueue.setAmationVolume(on as Float)
            "isLooping" -> liveMultiQueue.setLooping(on)
            else -> throw IllegalArgumentException("unsupported property " + delegatedProperties[10].name)
        }
    }

    override fun userPreview(limit: Int): Flow<List<TrackInfo>> = getPlayerConfig().getTracks(limit).V(750L)


    override fun updateAdmin(userId: String, addOrDel: Boolean) {
        // True adds the user, false removes them.
        if (addOrDel) getUserIdSet().add(userId)
        else getUserIdSet().remove(userId)
    }


}
