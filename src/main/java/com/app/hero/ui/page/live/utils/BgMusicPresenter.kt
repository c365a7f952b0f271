/*
 * Keeps a live room's background-music state in one StateFlow and drives both the audio SDK and
 * the playlist manager from it. playBGM runs a job on the given scope that selects a track,
 * resolves and downloads non-local sources, starts the SDK and then stores the duration the SDK
 * reports. A new call cancels the previous job, so only the latest selection reaches the SDK. The
 * state holds the loop mode read from the manager at construction, the current id, duration, play
 * flag, animation id and a position flow that changes only when stopAll reads the SDK.
 * updatePlaying is the one place that sets the SDK switch and isPlaying together.
 */
package com.app.hero.ui.page.live.utils

import app.api.EventBus
import app.model.BgMusicItem
import app.chat.data.ChatRecordStore
import app.ids.CurrentUser
import common.launchSafely
import app.download.DownloadResult
import app.download.isSuccess
import downloader.downloadResource
import app.live.LiveManager
import app.util.DataCache
import com.welrafen.okelive.OkeLive
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import music.BaseRepository

/**
 * 直播间背景音乐处理器
 */
internal class BgMusicPresenter(
    private val roomId: Int,
    private val bgMusicDao: ChatRecordStore,
    private val scope: CoroutineScope,
    private val liveSdk: OkeLive,
    private val repository: BaseRepository,
) : BgMusicPlayer {

    /** 背景音乐管理器 */
    private val bgmManager by lazy { LiveManager.getInstance().getAudioConfig() }

    /** 当前播放位置，由 LiveSDK 读取更新 */
    private val _bgmPosition = MutableStateFlow(0)

    /** 完整播放状态 */
    private val _state = MutableStateFlow(
        CompereState(
            loopMode = run {
                // The lazy manager is first read here, during construction, so a null audio config
                // throws at once; when both flags are set, repeat-one wins over shuffle.
                val m = bgmManager!!
                when {
                    m.isRepeatOne() -> LoopMode.RepeatOne
                    m.isShuffle() -> LoopMode.Random
                    else -> LoopMode.RepeatList
                }
            },
            bgmPosition = _bgmPosition.asStateFlow(),
        )
    )
    override val playState: StateFlow<CompereState> = _state.asStateFlow()

    /** 最近一次播放调度协程，新调度开始前取消上一轮 */
    private var playJob: Job? = null

    init {
        // 启动时重新加载背景音乐列表
        scope.launch { bgmManager.reload() }
    }

    // region 播放位置
    /** 从 LiveSDK 读取当前播放位置 */
    override fun stopAll() {
        // The position is a snapshot taken on each call, not a continuous feed, and is narrowed to
        // Int.
        _bgmPosition.value = liveSdk.currPlayBgPosition.toInt()
    }
    // endregion

    // region Ambient tone
    /** 记录当前动画 ID 并返回环境音名称 */
    override fun getMusicName(id: Int): String {
        // The stored id lets playById skip replaying the same animation.
        _state.update { it.copy(animationId = id) }
        return LiveManager.getInstance().onPlayAmbientToneCallBack(id)
    }
    // endregion

    // region 播放控制
    override suspend fun preload() {
        bgmManager.playNext()
    }

    override fun playBGM(bgId: String?, force: Boolean) {
        // A null id is ignored, and so is the current id unless force is set; an empty id still
        // goes on.
        if (bgId == null || (!force && bgmManager.currentId == bgId)) return
        playJob?.cancel()
        playJob = scope.launchSafely {
                bgmManager.currentId = bgId
                // Duration drops to 0 and playback is switched off while the track loads.
                _state.update { it.copy(bgmId = bgId, bgmDuration = 0) }
                updatePlaying(false)

                // 非本地来源先获取地址并下载文件，失败则重置并切换
                bgmManager.findById(bgId)?.takeIf { it.sourceType != 3 }?.let { item ->
                    runCatching {
                        val source = resolveSongUrl(item).getOrThrow()
                        // A failed download makes require throw, which runCatching catches like a
                        // failed URL lookup.
                        require(fetchAudioUrl(item, source.url).isSuccess)
                    }.onFailure { e ->
                        item.setLoading(false)
                        // A job cancelled by a newer playBGM call rethrows here, so it does not
                        // start the fallback below.
                        if (e is CancellationException) throw e
                        // The fallback runs in its own coroutine because this job returns next: it
                        // advances through the manager if tracks are pending, or else selects an
                        // empty id, which leaves playback off at the end.
                        scope.launch { if (bgmManager.hasPending()) preload() else playBGM("") }
                        return@launchSafely
                    }
                }

                liveSdk.playBgMusic(bgId, 0f)
                _bgmPosition.value = 0

                // 在主线程通知背景音乐已切换
                withContext(Dispatchers.Main) {
                    EventBus.getDefault().post("HostSingChangeBgMusicNotification", null)
                }

                // The duration is read straight after playback starts and is then written to state
                // and to both stores.
                val dur = liveSdk.currPlayBgDuration.toInt()
                _state.update { it.copy(bgmId = bgId, bgmDuration = dur) }
                // An empty id keeps the SDK switch off even after playBgMusic.
                updatePlaying(bgId.isNotEmpty())

                bgMusicDao.updateDuration(bgId, dur.toLong())
                bgmManager.updateDuration(bgId, dur)
        }
    }

    override suspend fun pauseBGM() {
        if (bgmManager.size <= 0) return
        // Toggles playback, e.g. isPlaying false with no current id gives willPlay true, and the
        // first playlist item is then played.
        val willPlay = !_state.value.isPlaying
        updatePlaying(willPlay)
        if (willPlay && bgmManager.currentId == null) {
            bgmManager.getItem(0)?.bgId?.let { playBGM(it) }
        }
    }

    override suspend fun stopBGM() { bgmManager.playPrevious() }

    /** Stops the track [id] if it is the current one; nothing is selected afterwards. */
    override fun stopBGMById(id: String) {
        // Requests for a track that is not current change nothing.
        if (bgmManager.currentId != id) return
        bgmManager.stop()
        updatePlaying(false)
    }

    /** Switches the SDK's background music off and keeps the track selected. */
    override fun pause() {
        updatePlaying(false)
    }

    override suspend fun resumeBGM() {
        // Cycles the loop mode, then reads the new value back so all three manager flags match it
        // before saveModes persists them.
        _state.update { it.copy(loopMode = it.loopMode.next()) }
        _state.value.loopMode.let {
            bgmManager.setContinuous(it.isRepeatList)
            bgmManager.setRepeatOne(it.isRepeatOne)
            bgmManager.setShuffle(it.isRandom)
            bgmManager.saveModes()
        }
    }

    override fun selectBGM(id: Int) {
        // Clearing the animation id makes the next playById call reach the SDK even for the last
        // played id.
        _state.update { it.copy(animationId = null) }
    }

    override suspend fun playById(id: Int) {
        if (_state.value.animationId != id) liveSdk.playAmation(id)
    }

    override fun onGetBgMusicFileNameCallBack(aBgId: String?): String? {
        // A null id returns null without a lookup.
        if (aBgId == null) return null
        val item = bgmManager.findCached(aBgId)
        return LiveManager.getInstance().resolveName(item)
    }
    // endregion

    // region 播放列表
    override fun addMusic(item: BgMusicItem) {
        bgmManager.addItem(item)
    }

    override fun clearBgMusic() {
        bgmManager.clearPlaylist()
    }

    override fun setPlaylist(list: List<BgMusicItem>) {
        bgmManager.replaceAll(list)
    }

    override fun removeBgMusic(id: String) {
        bgmManager.removeById(id)
    }

    override fun release() {
        LiveManager.getInstance().releaseBgMusic()
    }
    // endregion

    // region BGM 播放完毕通知
    override fun onBgMusicChangedEnd(aBgId: String?) {
        if (aBgId == null) return
        scope.launchSafely {
                // When a track ends, playback is switched off before the manager moves to the next
                // track.
                updatePlaying(false)
                bgmManager.playNext()
        }
    }
    // endregion

    // region 辅助方法
    private suspend fun resolveSongUrl(item: BgMusicItem): Result<BaseRepository.MusicSource> =
        when (item.sourceType) {
            -998 -> repository.getRoomSongUrl(roomId, extractSongId(item))
            -1 -> repository.getUserSongUrl(
                CurrentUser.getUserIdLong(),
                extractSongId(item),
                roomId,
            )
            else -> repository.getSongUrl(roomId, extractSongId(item))
        }

    /**
     * 下载背景音乐文件：
     * - 文件名由 [DataCache] 按背景音乐 ID 生成
     * - 存储目录取自 [DataCache]
     */
    private suspend fun fetchAudioUrl(item: BgMusicItem, url: String): DownloadResult =
        repository.downloadResource(
            url,
            DataCache.instance.getBgFileName(safeBgMusicId(item)),
            DataCache.instance.getBgDir(),
        )

    /**
     * Null and empty ids both map to "0", so the file name is never built from an empty id.
     */
    private fun safeBgMusicId(item: BgMusicItem): String =
        item.bgId.orEmpty().ifEmpty { "0" }

    /**
     * The second underscore-separated part is the song id, e.g. "a_42_b" gives "42"; with no
     * underscore the result is empty.
     */
    private fun extractSongId(item: BgMusicItem): String =
        item.bgId?.split("_")?.getOrNull(1).orEmpty()
    // endregion

    // region 内部更新
    /** 同步 SDK 背景音乐开关并更新播放状态 */
    private fun updatePlaying(playing: Boolean) {
        // Both are set in one step so the SDK switch and isPlaying stay in step.
        liveSdk.switchBgMusiceOn(playing)
        _state.update { it.copy(isPlaying = playing) }
    }
    // endregion
}
