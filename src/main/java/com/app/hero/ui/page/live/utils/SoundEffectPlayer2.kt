/*
 * Plays remote sound effects through one shared SoundPool, with a volume chosen by resource kind.
 * playResource calls loadSound, which downloads the file, loads it into the pool and suspends
 * until the load-complete callback emits that id on loadFlow. listenLoadComplete must be called
 * first, or every load waits out its timeout. Volume settings live in a VolumeManager delegate.
 */
package com.app.hero.ui.page.live.utils

import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.media.SoundPool.OnLoadCompleteListener
import android.os.Build
import app.download2.ResourceDownloader
import com.app.hero.model.Decryptor
import com.app.hero.model.Resource
import com.app.hero.model.ResourceSpec
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first

class SoundEffectPlayer2:ResourceDownloader(), VolumeController {

    private val delegate =  VolumeManager()

    /**
     * Maps resource URL to pool sound id, so each URL is downloaded and loaded once until
     * releaseAll clears it.
     */
    private val loadedIds by lazy { mutableMapOf<String, Int>() }
    /**
     * Five streams can play at once; playOnLoad is false, so the pool's load listener is the one
     * set by listenLoadComplete.
     */
    private val soundPool by lazy { createPool(5, false) }

    private val loadFlow by lazy { MutableSharedFlow<Int>() }

    /**
     * Gift items use the BGM volume, LuckyBubble items the effect volume, and any other resource
     * plays at full volume 1f.
     */
    private suspend fun resolveVolume(resource: Resource?): Float {
        return when (resource) {
            is LiveItem -> when (resource.type) {
                LiveItemType.Gift -> getBgmVolume()
                LiveItemType.LuckyBubble -> getSfxVolume()
            }

            else -> 1f
        }
    }

    private suspend fun loadSound(resource: Resource?): Int? {
        if(resource !is ResourceSpec){
            return null
        }
        loadedIds[resource.url]?.let{ return it }
        val path = loadRemoteResource(resource, Decryptor) ?: return null
        val soundId = soundPool.load(path, 1)
        // A zero id is taken as a failed load and gives null.
        if (soundId == 0) {
            return null
        }
        // 最多等待2秒加载完成，超时则卸载
        val loadedId = withTimeoutOrNull(2000L){
            loadFlow.filter { loadId->
                loadId == soundId
            }.first()
        }
        // On timeout the pending sound is unloaded and nothing is cached, so the next call
        // downloads and loads it again.
        if (loadedId == null) {
            soundPool.unload(soundId)
        } else {
            loadedIds[resource.url] = loadedId
        }
        return loadedId
    }

    suspend fun playResource(resource: Resource?) {
        val soundId = loadSound(resource)
        soundId?.let {
            val volume = resolveVolume(resource)
            soundPool.playSound(soundId, volume)
        }
    }

    /**
     * After this, later plays load their files again.
     */
    fun releaseAll() {
        loadedIds.values.forEach { soundPool.unload(it) }
        loadedIds.clear()
    }

    /**
     * 监听加载完成
     */
    fun listenLoadComplete(scope: CoroutineScope) {
        // Status 0 means a successful load; emit suspends, so it runs in a coroutine launched in
        // the given scope rather than in the callback.
        soundPool.setOnLoadCompleteListener(OnLoadCompleteListener { soundPool, soundID, status ->
            if (status == 0) {
                scope.launch { loadFlow.emit(soundID) }
            }
        })
    }

    /**
     * On API 21 and above pools use SoundPool.Builder with music attributes; below that they use
     * the legacy constructor on the music stream.
     */
    companion object {
        /**
         * 创建soundPool
         * @param maxStreams 最多同时播放多少音频
         * @param playOnLoad 是否自动播放
         */
        fun createPool(maxStreams: Int = 1, playOnLoad: Boolean = false) = (if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) SoundPool.Builder().setMaxStreams(maxStreams).setAudioAttributes(
                AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setLegacyStreamType(AudioManager.STREAM_MUSIC)
                    .build()
            ).build() else SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0)).also { soundPool ->
            if (playOnLoad) {
                soundPool.setOnLoadCompleteListener { soundPool: SoundPool, soundID: Int, status: Int ->
                    onLoadComplete(soundPool, soundID, status)
                }
            }
        }


        private fun onLoadComplete(soundPool: SoundPool, soundID: Int, status: Int) {
            if (status == 0) {
                // playSound passes the volume to both channels, with priority 0, no loop and
                // normal rate 1f.
                soundPool.playSound(soundID)
            }
        }

        /**
         * 播放音效
         * @param soundID 音效id
         * @param volume 音量
         * @return 返回值 最后传递到native的返回值
         */
        fun SoundPool.playSound(soundID: Int, volume: Float = 1f) =
            play(soundID, volume, volume, 0, 0, 1f)
    }

    suspend fun awaitInit(){
        delegate.saveSettings()
    }

    /**
     * Every volume getter and setter forwards to delegate; no volume state is kept here.
     */
    override val mainVolume: Float
        get() = delegate.mainVolume

    override suspend fun setMainVolume(value: Float) {
        delegate.setMainVolume( value)
    }

    override suspend fun getSfxVolume(): Float {
       return  delegate.getSfxVolume()
    }

    override suspend fun getBgmVolume(): Float {
        return  delegate.getBgmVolume()
    }

    override suspend fun setSfxVolume(value: Float) {
        delegate.setSfxVolume( value)
    }

    override suspend fun setBgmVolume(value: Float) {
        delegate.setBgmVolume( value)
    }


}
