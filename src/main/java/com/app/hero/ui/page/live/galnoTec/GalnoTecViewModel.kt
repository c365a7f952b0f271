/*
 * Drives the lead-song panel of a live room: it turns AudioSetting intents into calls on
 * OkeLiveController and the room info, and it mirrors the results in a LeadSingUiState flow. The
 * song id is read once, when the view model is built. The download key is derived from it, so both
 * stay fixed for the view model's lifetime. A primary action moves downloadState through Idle,
 * InProgress or Progress, Ready and Completed. startDownload reaches Ready only through
 * tryApplySong, which decrypts the downloaded file into a temp copy that the controller then
 * plays.
 */
package com.app.hero.ui.page.live.galnoTec

import androidx.lifecycle.viewModelScope
import app.database.SongVersionHelper
import app.ids.CurrentUser
import com.app.hero.ui.context.HeroApplication
import com.app.hero.ui.page.live.utils.OkeLiveController
import download.FileDownloadState
import app.ktv.guide.AudioSetting
import guide.DownloadState
import app.ktv.guide.GuideSongLoader
import guide.LeadSingUiState
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.flow.update
import app.live.LiveManager as LiveHolder
import app.log.AppLog as Logger
import app.mvvm.BaseViewModel3
import mvvm.collectFlow
import mvvm.handleError
import mvvm.launch
import mvvm.launchSafely
import mvvm.mutableState
import app.util.DataCache
import app.util.FileCipher
import util.StoragePaths
import java.io.File
import kotlin.math.roundToInt

class GalnoTecViewModel(
    private val repository: GuideSongLoader,
    private val okeLive: OkeLiveController,
) : BaseViewModel3<LeadSingUiState, AudioSetting>() {

    /**
     * Captured only at construction, so later song changes do not reach this view model; it is
     * null when no song is current, and startDownload then does nothing.
     */
    private val currentSongId: String? =
        okeLive.observeCurrentSong().value?.songId
    private val downloadKey = "lead_song_download#$currentSongId"

    /**
     * Progress and mix start from the controller's current values, so the panel opens in step with
     * playback.
     */
    override val uiState = MutableStateFlow(
        LeadSingUiState(
            downloadState = DownloadState.Idle,
            progress = okeLive.getPlaybackProgress(),
            mix = okeLive.isMixEnabled(),
        )
    )

    override fun provideState(): MutableStateFlow<LeadSingUiState> = uiState

    override fun onCleared() {
        super.onCleared()
        // Releases the controller after the base class has cleared its own work.
        okeLive.release()
    }

    override fun handleIntent(intent: AudioSetting) {
        when (intent) {
            AudioSetting.Default -> onPrimaryAction()
            is AudioSetting.Volume -> setPlaybackProgress(intent.volume)
            AudioSetting.Off -> onCancel()
            is AudioSetting.PublicVisibility -> setPublic(intent.isPublic)
            AudioSetting.On -> syncVolume()
        }
    }

    /**
     * Re-reads progress from the controller rather than trusting the last value set here.
     */
    private fun syncVolume() {
        launchSafely {
            mutableState().update { it.copy(progress = okeLive.getPlaybackProgress()) }
        }
    }

    /**
     * Acts as a toggle. Idle starts a download and Completed re-enables the lead. Ready disables
     * it again (resetState moves to Completed). InProgress and Progress ignore the press.
     */
    private fun onPrimaryAction() {
        launch {
            when (stateFlow().value.downloadState) {
                DownloadState.Completed -> markReady()
                DownloadState.Idle -> startDownload()
                DownloadState.Ready -> resetState()
                else -> Unit
            }
        }
    }

    private fun setPlaybackProgress(value: Float) {
        launch {
            okeLive.setPlaybackProgress(value)
            mutableState().update { it.copy(progress = value) }
        }
    }

    private fun onCancel() {
        repository.cancelDownload(downloadKey)
    }

    /**
     * Play type 2 marks public and 1 private. The mix flag in the UI updates at once, while the
     * controller call runs in a coroutine.
     */
    private fun setPublic(isPublic: Boolean) {
        if (isPublic) {
            LiveHolder.getInstance().roomInfo2.setSongPlayType(2)
        } else {
            LiveHolder.getInstance().roomInfo2.setSongPlayType(1)
        }
        launch {
            okeLive.setMixEnabled(isPublic)
        }
        mutableState().update { it.copy(mix = isPublic) }
    }

    /**
     * Returns true only once the lead is playable. An existing decrypted temp file is reused
     * without decrypting again. A failed decrypt deletes the source and its temp variants, so the
     * next attempt downloads afresh.
     */
    private fun tryApplySong(songId: String): Boolean {
        val source = getLocalSongPath(songId)
        val storage = DataCache
        if (!storage.isRootFileExists(source)) return false
        val target = getTempPath(songId)
        if (storage.isRootFileExists(target)) {
            okeLive.setLeadSongPath(target)
            markReady()
            return true
        }
        return try {
            FileCipher.decryptFile(source, target)
            okeLive.setLeadSongPath(target)
            markReady()
            true
        } catch (e: Exception) {
            deleteCaches(source)
            false
        }
    }

    private fun startDownload() {
        val songId = currentSongId ?: return
        // Set before the coroutine starts, so a second primary action falls into the ignored
        // branch instead of starting another download.
        mutableState().update { it.copy(downloadState = DownloadState.InProgress) }
        launch {
            // Kept so the collect callbacks can cancel this coroutine once a final state arrives.
            val scope = this
            val songName = getLocalSongPath(songId)
            val info = SongVersionHelper(HeroApplication.getInstance())
            var fileSize = 0L
            var version = 0L
            // transformLatest cancels the download flow of an older song-info emission when a
            // newer one arrives.
            val fileStates = repository.fetchLeadSongInfo(
                CurrentUser.getUserIdLong(),
                songId,
                okeLive.observeLive().value.roomId,
            ).transformLatest { songInfo ->
                LiveHolder.getInstance().roomInfo2.setDownloadStatus(songInfo.status)
                fileSize = songInfo.total
                version = songInfo.version ?: 0L
                mutableState().update { it.copy(pub = songInfo.isSetPublicGalnoTec == 1) }
                val storedVersion = info.getVersion(songId, okeLive.observeCurrentSong().value?.songType ?: 0) ?: "0"
                // A changed version drops the cached file; otherwise an existing cached file is reused
                if (version != storedVersion.toLong() && songInfo.url.isNotEmpty() && fileSize > 0L) {
                    // Example: a stored version of 3 against a server version of 5, with a
                    // non-empty url and a size of 2048, deletes the cached files and downloads
                    // again. With equal versions, an existing file is reported as Succeeded at
                    // once.
                    deleteCaches(songName)
                } else if (DataCache.isRootFileExists(songName)) {
                    emitAll(sequenceOf(FileDownloadState.Succeeded(File(songName))).asFlow())
                    return@transformLatest
                }
                emitAll(
                    repository.download(
                        viewModelScope,
                        songInfo.url,
                        DataCache.originalSongDir(),
                        DataCache.buildOutputName(songId),
                        downloadKey,
                    )
                )
            }

            collectFlow(fileStates) { fileState ->
                when (fileState) {
                    is FileDownloadState.Downloading -> {
                        val percent = fileState.downloaded * 100f
                        // The server's total is the fallback when the download reports no size.
                        // Example: 512 bytes downloaded, totalBytes of 0 and fileSize of 2048
                        // gives 51200 / 2048 = 25. If both sizes are zero, the ratio is not finite
                        // and becomes 0.
                        val ratio = percent / (fileState.totalBytes.takeIf { it > 0L } ?: fileSize)
                        val progress = (if (ratio.isFinite()) ratio else 0f).roundToInt().coerceIn(0, 100)
                        mutableState().update { it.copy(downloadState = DownloadState.Progress(progress)) }
                    }

                    is FileDownloadState.Error -> {
                        // Reports the failure to the room as status -100, returns the panel to
                        // Idle and cancels the coroutine.
                        LiveHolder.getInstance().roomInfo2.setDownloadStatus(-100)
                        handleError(fileState.error)
                        mutableState().update { it.copy(downloadState = DownloadState.Idle) }
                        scope.cancel()
                    }

                    is FileDownloadState.Succeeded -> {
                        // The version is saved only after the file decrypted and was applied, so a
                        // broken file is fetched again next time.
                        if (!tryApplySong(songId)) {
                            mutableState().update { it.copy(downloadState = DownloadState.Idle) }
                        } else {
                            info.saveVersion(
                                songId,
                                okeLive.observeCurrentSong().value?.songType ?: 0,
                                version.toString(),
                            )
                        }
                        scope.cancel()
                    }

                    FileDownloadState.Cancelled -> {
                        mutableState().update { it.copy(downloadState = DownloadState.Idle) }
                        scope.cancel()
                    }

                    else -> Unit
                }
            }
        }
    }

    /**
     * Play type 0 and a disabled lead, with downloadState set to Completed, so the next primary
     * action calls markReady without downloading.
     */
    private fun resetState() {
        LiveHolder.getInstance()
            .roomInfo2
            .setSongPlayType(0)
        okeLive.setLeadEnabled(false)
        mutableState().update {
            it.copy(
                downloadState = DownloadState.Completed,
            )
        }
    }

    private fun markReady() {
        okeLive.setLeadEnabled(true)
        LiveHolder.getInstance()
            .roomInfo2
            .setSongPlayType(1)
        mutableState().update {
            it.copy(
                downloadState = DownloadState.Ready,
            )
        }
    }

    private fun deleteCaches(wrappedName: String) {
        // Covers the downloaded file, a "_temp" variant and the decrypted "_lead_temp" copy from
        // getTempPath. Missing files are simply not deleted, and errors are only logged.
        sequenceOf(wrappedName, wrappedName + "_temp", wrappedName + "_lead_temp").forEach { path ->
            try {
                File(path).delete()
            } catch (exception: Throwable) {
                Logger.d(exception, "removeCaches")
            }
        }
    }

    private fun DataCache.buildOutputName(songId: String): String = "o_$songId"

    private fun DataCache.originalSongDir(): String = resolvePath("/orgsong")

    /**
     * The decrypted copy that tryApplySong hands to the controller, placed next to the encrypted
     * download.
     */
    private fun getTempPath(songId: String): String = getLocalSongPath(songId) + "_lead_temp"

    // The lead song as startDownload downloads it.
    private fun getLocalSongPath(songId: String): String = File(DataCache.originalSongDir(), DataCache.buildOutputName(songId)).path

}
