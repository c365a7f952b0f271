package com.app.hero.ui.page.live.utils

import com.welrafen.kaudio.KAudio
import com.welrafen.mp3code.ChannelStrategy
import com.welrafen.okelive.ExternalPlayerState
import com.welrafen.okelive.QueueSong

import kotlinx.coroutines.CoroutineScope

import com.app.hero.model.HostRole
import com.app.hero.model.fromChannelMode
import com.app.hero.model.isBackupsSong
import config.isLoopingEnabled
import app.data.LyricLine
import app.bgmusic.KtvMusicPlayer
import playback.isOkePlayerSong

suspend fun CoroutineScope.startRoomSong(song: QueueSong, sdk: OkeLiveSdk, one: RoomSong) {
    // The controller is replaced only when maxLmCount is positive. Null user lists become empty
    // lists.
    if (song.maxLmCount > 0) {
        sdk.setSongQueue(
            LiveRoomController.create(
                song = one,
                maxLmCount = song.maxLmCount,
                lmSwitch = song.lmSwitch,
                lmUserBaseInfos = song.lmUsers?.map { sdk.loadUser(sdk.getUserRepository(), it) }
                    ?: emptyList(),
                reqLmUserBaseInfos = song.reqLmUsers?.map {
                    sdk.loadUser(
                        sdk.getUserRepository(),
                        it
                    )
                }
                    ?: emptyList(),
                analytics = sdk.getAnalytics()
            )
        )
    }

    if (one.role() == HostRole.AIQA) {
        val t = sdk.processAiResponseStatic(AudioMixer, AIQAWebRes.Game(one))
        sdk.setMixer(t)
        // Update mixer provider
        sdk.getMixer()?.setProvider(sdk.getSongQueue())
    }

    if (isOkePlayerSong(one)) {
        // Looping needs both an AIQA song and the looping setting.
        sdk.getLive().setLooping(one.role() == HostRole.AIQA && isLoopingEnabled())
        sdk.getLive().set16kBufOut(true)
    }
    sdk.getVoicePlayer()?.applyVolume(sdk.getAudioConfig().voiceVolume())
    sdk.getVoicePlayer()?.prepare(sdk.getContext())

    var songIndex = one.startIndex()
    var lyricLines: List<LyricLine> = emptyList()
    if (isOkePlayerSong(one)) {
        // Compere songs and external-player songs that are not backups start OkePlayer without a source.
        val isCompereMiniYouTube =
            one.role() == HostRole.Compere || (one.usesExternalPlayer() && !one.isBackupsSong())
        // A null id starts OkePlayer with no source.
        val okePlaySourceId = if (isCompereMiniYouTube) null else sdk.toPrefixedId(one)
        KAudio.addHeadSetStateListener(sdk)
        sdk.getLive().setOkePlayerListener(sdk)
        // Only AIQA songs start past zero seconds.
        sdk.getLive().startOkePlayer(
            videoId = okePlaySourceId,
            channelStrategy = ChannelStrategy.fromChannelMode(one.channelMode()),
            externalPlayerState = if (one.usesExternalPlayer()) ExternalPlayerState.UnStarted else ExternalPlayerState.None,
            startSeconds = if (one.role() == HostRole.AIQA) one.startSeconds() else 0f,
            mixer = one.mixFlag() == 1
        )

        // songIndex and lyricLines keep startIndex and the empty list unless lyrics resolve.
        LyricShareHelper.resolveLyrics(one, sdk.getLive())?.let { (index, lines) ->
            songIndex = index
            lyricLines = lines
        }

        if (one.role() == HostRole.Compere) {
            sdk.setBgmPlayer(
                createBgmPlayer(
                    roomId = sdk.getRoomId(),
                    engine = sdk.getEngine(),
                    scope = sdk.getScope(),
                    live = sdk.getLive(),
                    settings = sdk.getSettings()
                )
            )
        }

        if (sdk.getRoomState().hasPlayerControl()) {
            sdk.setPlaybackController(
                PlayerControl(
                    scope = sdk.getScope(),
                    room = sdk.getRoomState(),
                    volumeFlow = sdk.getMainVolumeHolder(),
                    analytics = sdk.getAnalytics(),
                    statsMerger = sdk::onPlayerEvent,
                )
            )
        }
    }

    if (!one.usesExternalPlayer()) {
        if (one.playsLocally()) {
            sdk.setAudioSession(KtvMusicPlayer())
            sdk.getAudioSession()?.startSong(
                songUrl = one.songUrl(),
                songMid = one.songMid(),
                track = when (one.trackType()) {
                    // Maps trackType to the player's track: 0 becomes 1, 2 stays 2, and every
                    // other value, 1 included, becomes 0.
                    0 -> 1
                    2 -> 2
                    else -> 0
                },
                streamPos = sdk.getLive().getStartSingTime()
            )
        }
    } else {
        // OkePlayer songs always resolve a YouTube manager. Other songs get null when they are
        // backups or the room lacks YouTube support, which clears any earlier manager.
        sdk.setYoutubeManager(
            if (isOkePlayerSong(one)) {
                sdk.resolveYouTube(one)
            } else if (one.isBackupsSong() || !sdk.getRoomState().supportsYouTube()) {
                null
            } else {
                sdk.resolveYouTube(one)
            }
        )
    }

    // Retry until the current song is replaced without a concurrent update in between.
    val currentSongFlow = sdk.getCurrentSongFlow()
    // Lock-free replace: compareAndSet succeeds only if no other writer changed the value since it
    // was read, otherwise the user is resolved again and the object rebuilt.
    while (true) {
        val current = currentSongFlow.value
        val roomUser = sdk.resolveUser(sdk.getUserRepository(), one.getUid())
        // Playback info comes from the mixer when one is set, else from the YouTube manager, else
        // null.
        if (currentSongFlow.compareAndSet(
                current,
                RoomCurrentSong(
                    one,
                    roomUser,
                    songIndex,
                    lyricLines,
                    sdk.getMixer()?.mixPlaybackInfo()
                        ?: sdk.getYoutubeManager()?.videoPlaybackInfo()
                )
            )
        ) {
            break
        }
    }
}
