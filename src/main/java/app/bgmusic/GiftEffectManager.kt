/*
 * Downloads, caches and plays gift sound effects through one shared SoundPool. Each effect has a
 * stored file under the pic path, read back through DataCache.readDecryptedBytes, and a plain .mp3
 * copy under the temp effect path; loadEffect hands that copy to the pool, and onSampleLoaded
 * marks it ready (loadState 2) or drops it (-1). playEffect plays a ready sample, or else starts a
 * background download and load while it optionally plays a default resource effect, tracked in
 * resourceIds. initEffects must run first because it creates the pool, and release clears the maps
 * and the temp directory.
 */
package app.bgmusic

import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import app.effect.SoundEffect
import app.live.store.SoundSettings
import app.network.HttpClientUtil
import exception.NetworkException
import app.util.DataCache
import app.util.Logger
import app.util.StorageUtil
import app.util.StringUtils
import com.app.hero.ui.context.HeroApplication
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream
import java.util.Hashtable

/**
 * Callers reach a shared instance through getInstance in the companion object; several public
 * methods start background threads that read and change the maps below.
 */
class GiftEffectManager {
    private var soundPool: SoundPool? = null
    /**
     * Keyed by the stored (non-temp) file path, the form that buildEffectPath returns with temp =
     * false.
     */
    private var effects = Hashtable<String, SoundEffect>()
    /**
     * Maps defEffect.toString() to the SoundPool sample id of a default effect, so a raw resource
     * 2131 is stored under the key "2131".
     */
    private val resourceIds = Hashtable<String, Int>()
    /**
     * Maps a sample id to the stream id of its latest play, which is the value that stopEffect
     * needs to call SoundPool.stop.
     */
    private val playingStreams = Hashtable<Int, Int>()

    /**
     * Reads the whole stream into memory in 1024-byte chunks, then writes it to destPath in one
     * call. Any exception is logged and swallowed, so callers cannot tell whether the file was
     * written.
     */
    private fun saveStream(inputStream: InputStream, destPath: String) {
        val dataCache = DataCache.instance
        dataCache.createFileDir(destPath)
        try {
            val buffer = ByteArrayOutputStream()
            val bytes = ByteArray(1024)
            while (true) {
                val read = inputStream.read(bytes)
                if (read == -1) break
                buffer.write(bytes, 0, read)
            }
            val data = buffer.toByteArray()
            inputStream.close()
            buffer.close()
            val dataCache2 = DataCache.instance
            dataCache2.writeData(destPath, data, false)
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.log("ktv_quiz", "saveTempEffect error:", Unit)
        }
    }

    private fun downloadEffectFile(urlString: String, destPath: String) {
        val tmpPath = "$destPath.tmp"
        Logger.log("ktv_quiz", "downloadEffectFile:", destPath, "\nurl:", urlString)
        val dataCache = DataCache.instance
        // The download is skipped only when the final file exists and no .tmp is left over. A
        // leftover .tmp marks an earlier run that wrote data but did not reach the move, so that
        // run is repeated.
        if (dataCache.exists(destPath) && !dataCache.exists(tmpPath)) return
        try {
            // Thrown to be caught just below, so with no network the method only logs and returns,
            // and the caller then reads whatever is already at destPath.
            if (!HttpClientUtil.isNetworkAvailable()) {
                throw NetworkException()
            }
            val cache = DataCache.instance
            cache.createFileDir(destPath)
            val url = HttpClientUtil.normalizeUrl(urlString)
            val conn = HttpClientUtil.openConnection2(url, false)
            conn.requestMethod = "GET"
            conn.setRequestProperty("Accept", "*/*")
            conn.connectTimeout = HttpClientUtil.connectTimeout
            conn.readTimeout = HttpClientUtil.readTimeout
            val inputStream = conn.inputStream
            val buffer = ByteArrayOutputStream()
            val bytes = ByteArray(1024)
            while (true) {
                val read = inputStream.read(bytes)
                if (read == -1) break
                buffer.write(bytes, 0, read)
            }
            val data = buffer.toByteArray()
            val dataCache2 = DataCache.instance
            // The body goes to the .tmp path first, and destPath is only produced by the move
            // after the full response has been read.
            dataCache2.writeData(tmpPath, data, true)
            val dataCache3 = DataCache.instance
            dataCache3.moveFile(tmpPath, destPath)
            inputStream.close()
            buffer.close()
            conn.disconnect()
            Logger.log("ktv_quiz", "downloadEffectFile:", destPath, " success!")
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.log("ktv_quiz", "downloadEffectFile:", destPath, " err:", Unit)
        }
    }

    // temp selects the playable .mp3 copy; otherwise the stored effect file
    private fun buildEffectPath(url: String, effectId: Int, version: Int, temp: Boolean): String {
        // Both forms share a file name built as md5Of(url)_effectId_version. With h for the hash,
        // effect 5 at version 3 maps to <temp>/h_5_3.mp3 and <pic>/h_5_3.
        if (temp) {
            val mp3 = StringUtils.concat(StorageUtil.ContextProvider.getTempEffectPath(), "/", DataCache.instance.md5Of(url), "_", effectId, "_", version, ".mp3")
            return mp3
        } else {
            val pic = StringUtils.concat(StorageUtil.ContextProvider.getPicPath(), "/", DataCache.instance.md5Of(url), "_", effectId, "_", version)
            return pic
        }
    }

    /**
     * Rebuilds one effect from a stored file found at startup or during a retry. A path that
     * SoundEffect.fromPath cannot parse gives null, and that file is only marked for deletion on
     * exit.
     */
    private fun loadLocalEffect(file: File) {
        val name = file.path
        Logger.log("ktv_quiz", "initLocalEffect file:", name)
        val effect = SoundEffect.fromPath(name)
        if (effect != null) {
            effects[name] = effect
            val beginIndex = name.lastIndexOf("/")
            // The substring keeps the leading slash, so <pic>/h_5_3 becomes <temp>/h_5_3.mp3,
            // which is the same path buildEffectPath gives for the temp form.
            val tempPath = StringUtils.concat(StorageUtil.ContextProvider.getTempEffectPath(), name.substring(beginIndex), ".mp3")
            Logger.log("ktv_quiz", "initLocalEffect tempPath:", tempPath)
            val inputStream = ByteArrayInputStream(DataCache.instance.readDecryptedBytes(name))
            saveStream(inputStream, tempPath)
            val loadedEffect = effects[name]!!
            loadEffect(loadedEffect.effectId, name, tempPath)
        } else {
            file.deleteOnExit()
        }
    }

    /**
     * Does nothing until initEffects has created the pool. An existing entry for path is reused;
     * otherwise the path is parsed, and if that fails both the stored and temp files are deleted.
     */
    private fun loadEffect(effectId: Int, path: String, tempPath: String) {
        Logger.log("ktv_quiz", "loadEffect 0:", effectId, ",path:", tempPath, "\nname:", path)
        val sp = soundPool ?: return
        var soundEffect = effects[path]
        if (soundEffect == null) {
            soundEffect = SoundEffect.fromPath(path)
            if (soundEffect == null) {
                val dataCache = DataCache.instance
                dataCache.deleteFile(tempPath)
                val dataCache2 = DataCache.instance
                dataCache2.deleteFile(path)
                return
            }
            soundEffect.setEffectId(effectId)
            effects[path] = soundEffect
        }
        Logger.log("ktv_quiz", "loadEffect 1:", effectId, ",path:", tempPath, "\nname:", path, ",effect:", soundEffect)
        // State 1 means loading. playCachedEffect returns 0 without reloading while an effect is
        // in this state, and onSampleLoaded later moves it to 2 or -1.
        soundEffect.setLoadState(1)
        soundEffect.setTempPath(tempPath)
        val dataCache = DataCache.instance
        // Restores the temp copy from the decrypted stored file if the copy is missing, because
        // SoundPool loads from the plain temp path.
        if (!dataCache.exists(tempPath)) {
            val dataCache2 = DataCache.instance
            if (dataCache2.exists(path)) {
                try {
                    val dataCache3 = DataCache.instance
                    val data = dataCache3.readDecryptedBytes(path)
                    if (data != null) {
                        val dataCache4 = DataCache.instance
                        dataCache4.createFileDir(tempPath)
                        val dataCache5 = DataCache.instance
                        dataCache5.writeData(tempPath, data, false)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // SoundPool.load returns at once with a sample id. Loading finishes asynchronously and is
        // reported to onSampleLoaded, which matches the effect by this id.
        soundEffect.setSampleId(sp.load(tempPath, 1))
        Logger.log("ktv_quiz", "loadEffect 2:", effectId, ",path:", tempPath, ",sampleId:", soundEffect.sampleId)
        sp.setOnLoadCompleteListener { _, sampleId, status -> onSampleLoaded(sampleId, status) }
    }

    /**
     * Plays a sample with the same volume on both channels, priority 1, no loop and normal rate.
     * The result is the SoundPool stream id, 0 if the play failed, or -1 when there is no pool.
     */
    private fun playSound(eId: Int): Int {
        val sp = soundPool ?: return -1
        Logger.log("ktv_quiz", "播放音效", eId)
        val settings = SoundSettings().values
        val volume = settings.volume
        val streamId = sp.play(eId, volume, volume, 1, 0, 1.0f)
        if (streamId != 0) {
            playingStreams[eId] = streamId
        }
        return streamId
    }

    /**
     * On success this returns the sample id, not the stream id. A missing entry, a sample id of 0,
     * a state other than 1 or 2, or a failed play all fall through to the lines that discard and
     * reload the effect.
     */
    private fun playCachedEffect(effectId: Int, path: String, tempPath: String): Int {
        val soundEffect = effects[path]
        if (soundEffect != null && soundEffect.sampleId != 0) {
            Logger.log("ktv_quiz", "playEffect id:", effectId, ", eId", soundEffect.sampleId, ", loaded:", soundEffect.loadState)
            if (soundEffect.loadState == 2) {
                if (playSound(soundEffect.sampleId) != 0) {
                    return soundEffect.sampleId
                }
            } else if (soundEffect.loadState == 1) {
                return 0
            }
        }
        // The effect is dropped and reloaded from its stored file, and this call still returns 0,
        // so the sound only becomes playable on a later request.
        effects.remove(path)
        val dataCache = DataCache.instance
        dataCache.deleteFile(tempPath)
        loadEffect(effectId, path, tempPath)
        return 0
    }

    /**
     * Runs for every sample loaded into the pool. Sample ids that belong to an effect settle its
     * load state; any other successful id that appears in resourceIds is a default effect and is
     * played as soon as it is ready.
     */
    private fun onSampleLoaded(sampleId: Int, status: Int) {
        // The loop walks a copy of the entries, so effects.remove inside it does not disturb the
        // iteration.
        val iterator = ArrayList(effects.entries).iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            val key: String = entry.key
            val soundEffect = entry.value
            if (sampleId == soundEffect.sampleId) {
                Logger.log("ktv_quiz", "loadEffect:", soundEffect.tempPath, ",sampleId:", sampleId, ",status:", status)
                // A status of 0 with a positive id means success. Any other result removes the
                // effect and deletes its temp copy, so the next playCachedEffect finds no entry
                // and reloads from the stored file.
                if (status == 0 && sampleId > 0) {
                    soundEffect.setLoadState(2)
                } else {
                    soundEffect.setLoadState(-1)
                    effects.remove(key)
                    val dataCache = DataCache.instance
                    dataCache.deleteFile(soundEffect.tempPath)
                }
                return
            }
        }
        // playDefaultEffect only starts a load the first time it sees a default effect, so that
        // first request is played here once loading completes.
        if (status == 0 && sampleId > 0) {
            for (value in resourceIds.values) {
                if (value == sampleId) {
                    val settings = SoundSettings().values
                    val volume = settings.volume
                    val streamId = soundPool?.play(sampleId, volume, volume, 1, 0, 1.0f) ?: 0
                    if (streamId != 0) {
                        playingStreams[sampleId] = streamId
                    }
                    return
                }
            }
        }
    }

    /**
     * Finds the first effect whose isPressed() is true. Work starts only when there is no such
     * effect or its version differs from the requested one; with the same version nothing happens.
     */
    fun setPressedEffect(url: String, version: Int) {
        Logger.log("ktv_quiz", "setPressedEffect url:", url, ",ver:", version)
        var shouldDownload = true
        var oldEffect: SoundEffect? = null
        for (value in ArrayList(effects.values)) {
            if (value.isPressed()) {
                oldEffect = value
                shouldDownload = value.version != version
                break
            }
        }
        if (shouldDownload) {
            Thread {
                try {
                    // The file name uses effectId 0, so a URL at version 2 gives <pic>/h_0_2.
                    val path = buildEffectPath(url, 0, version, false)
                    val dataCache = DataCache.instance
                    if (!dataCache.exists(path)) {
                        downloadEffectFile(url, path)
                    }
                    val dataCache2 = DataCache.instance
                    val data = dataCache2.readDecryptedBytes(path)
                    if (data != null) {
                        val tempPath = buildEffectPath(url, 0, version, true)
                        val dataCache3 = DataCache.instance
                        dataCache3.createFileDir(tempPath)
                        val dataCache4 = DataCache.instance
                        dataCache4.writeData(tempPath, data, false)
                        // The old effect's map entry and both of its files are removed before the
                        // new one is loaded, so two versions are never kept side by side.
                        oldEffect?.let { effect ->
                            effects.remove(effect.getPath())
                            val dataCache5 = DataCache.instance
                            dataCache5.deleteFile(effect.getPath())
                            val dataCache6 = DataCache.instance
                            dataCache6.deleteFile(effect.getTempPath())
                        }
                        loadEffect(0, path, tempPath)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.log("ktv_quiz", "setPressedEffect err:", Unit)
                }
            }.start()
        }
    }

    fun playEffectWithoutDefault(url: String, effectId: Int, version: Int) {
        playEffect(url, effectId, version, null)
    }

    /**
     * id is a sample id, the key used by playingStreams, and only the latest stream recorded for
     * that sample is stopped.
     */
    fun stopEffect(id: Int) {
        val streamId = playingStreams[id] ?: 0
        if (streamId != 0) {
            soundPool?.stop(streamId)
        }
    }

    fun initEffects() {
        Logger.log("ktv_quiz", "initEffects")
        // On API 21 and above the pool allows 2 streams and uses the music stream type; older
        // platforms get a 4-stream pool on STREAM_MUSIC.
        soundPool = if (Build.VERSION.SDK_INT >= 21) {
            val builder = SoundPool.Builder()
            builder.setMaxStreams(2)
            val audioAttributesBuilder = AudioAttributes.Builder()
            audioAttributesBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC)
            builder.setAudioAttributes(audioAttributesBuilder.build())
            builder.build()
        } else {
            SoundPool(4, AudioManager.STREAM_MUSIC, 0)
        }
        // Each regular file in the pic directory is passed to loadLocalEffect on a background
        // thread, with 500 ms between files.
        Thread {
            try {
                val file = File("${StorageUtil.ContextProvider.getPicPath()}/")
                if (file.exists() && file.isDirectory) {
                    val files = file.listFiles()
                    if (files != null && files.isNotEmpty()) {
                        for (f in files) {
                           if (f.isFile) {
                            loadLocalEffect(f)
                           Thread.sleep(500)
                    }
                    }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.log("ktv_quiz", "initEffects error:", Unit)
            }
        }.start()
    }

    /**
     * When the stored file exists, the cached sample is played and the method returns, falling
     * back to defEffect if the result is 0 or less. When it does not exist, defEffect is played
     * now, and the download and load run on a thread, but the downloaded effect is not played by
     * this call.
     */
    fun playEffect(url: String, effectId: Int, version: Int, defEffect: Any?): Int {
        var streamId = 0
        Logger.log("ktv_quiz", "playEffect effectId:", effectId, ",ver:", version, ",url:", url)
        val tempPath = buildEffectPath(url, effectId, version, true)
        val path = buildEffectPath(url, effectId, version, false)
        val dataCache = DataCache.instance
        if (dataCache.exists(path)) {
            streamId = playCachedEffect(effectId, path, tempPath)
            if (streamId <= 0 && defEffect != null) {
                streamId = playDefaultEffect(defEffect)
            }
            return streamId
        } else if (defEffect != null) {
            streamId = playDefaultEffect(defEffect)
        }
        Thread {
            try {
                val dataCache2 = DataCache.instance
                if (!dataCache2.exists(path)) {
                    downloadEffectFile(url, path)
                }
                val dataCache3 = DataCache.instance
                val data = dataCache3.readDecryptedBytes(path)
                if (data != null) {
                    val dataCache4 = DataCache.instance
                    dataCache4.createFileDir(tempPath)
                    val dataCache5 = DataCache.instance
                    dataCache5.writeData(tempPath, data, false)
                    // Removes at most one entry that has the same effectId but a different
                    // version, deleting its stored and temp files first.
                    for (entry in ArrayList(effects.entries)) {
                        val value = entry.value
                        if (value.effectId == effectId && version != value.version) {
                            val dataCache6 = DataCache.instance
                            dataCache6.deleteFile(value.getPath())
                            val dataCache7 = DataCache.instance
                            dataCache7.deleteFile(value.getTempPath())
                            effects.remove(value.getPath())
                            break
                        }
                    }
                    loadEffect(effectId, path, tempPath)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.log("ktv_quiz", "playEffect err:", Unit)
            }
        }.start()
        // Returns the default effect's result or 0. After a first playDefaultEffect, this is the
        // new sample id even though nothing has been played yet.
        return streamId
    }

    /**
     * defEffect is either an Int resource id or a String asset name, and its toString() is the
     * cache key. Once a default effect is cached it plays at once; the first call only loads it,
     * and onSampleLoaded plays it when ready.
     */
    fun playDefaultEffect(defEffect: Any): Int {
        var resId = resourceIds[defEffect.toString()] ?: 0
        if (resId != 0) {
            val settings = SoundSettings().values
            val volume = settings.volume
            val streamId = soundPool?.play(resId, volume, volume, 1, 0, 1.0f) ?: 0
            if (streamId != 0) {
                playingStreams[resId] = streamId
            }
        } else {
            if (defEffect is Int) {
                resId = soundPool?.load(HeroApplication.getInstance().applicationContext, defEffect, 1) ?: 0
            } else if (defEffect is String) {
                // use closes the asset file descriptor after SoundPool.load has taken it.
                resId = soundPool?.let { sp -> HeroApplication.getInstance().applicationContext.assets.openFd(defEffect).use { sp.load(it, 1) } } ?: 0
            }
            // A result of 0 means the load failed, there is no pool, or defEffect is neither an
            // Int nor a String; nothing is cached in that case and 0 is returned.
            if (resId > 0) {
                resourceIds[defEffect.toString()] = resId
                soundPool?.setOnLoadCompleteListener { _, sampleId, status -> onSampleLoaded(sampleId, status) }
            }
        }
        return resId
    }

    /**
     * Plays the first effect whose isPressed() is true. A result of 0 makes a thread drop the
     * effect, delete its temp copy and reload it from the stored file, without replaying it. A
     * result of -1, which means there is no pool, triggers no reload.
     */
    fun playPressedGiftEffect() {
        Logger.log("ktv_quiz", "playPressedGiftEffect")
        var pressedEffect: SoundEffect? = null
        for (value in ArrayList(effects.values)) {
            if (value.isPressed()) {
                pressedEffect = value
                break
            }
        }
        pressedEffect?.let { effect ->
            val streamId = playSound(effect.sampleId)
            if (streamId == 0) {
                Thread {
                    try {
                        val path = effect.getPath()
                        effects.remove(path)
                        val dataCache = DataCache.instance
                        dataCache.deleteFile(effect.getTempPath())
                        loadLocalEffect(File(path))
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.log("ktv_quiz", "initPressedGiftEffect error:", Unit)
                    }
                }.start()
            }
        }
    }

    /**
     * After the pool is released and set to null, every play and load returns early until
     * initEffects runs again. Stored files under the pic path are kept, so the next initEffects
     * can rebuild the effects from them.
     */
    fun release() {
        Logger.log("ktv_quiz", "GiftEffectManager release")
        soundPool?.let { pool ->
            pool.release()
            soundPool = null
        }
        effects.clear()
        resourceIds.clear()
        playingStreams.clear()
        val dataCache = DataCache.instance
        dataCache.removeCache(StorageUtil.ContextProvider.getTempEffectPath())
    }

    companion object {
        /**
         * Created lazily on the first getInstance call; setInstance replaces whatever instance is
         * stored.
         */
        private var instance: GiftEffectManager? = null
        fun getInstance(): GiftEffectManager {
            if (instance == null) {
                setInstance(GiftEffectManager())
            }
            return instance!!
        }

        @JvmStatic
        fun setInstance(instance: GiftEffectManager) {
            this.instance = instance
        }
    }
}
