/*
 * Plays short local audio clips through one SoundPool, loading each file or asset once and reusing
 * its sample for later requests. play normalizes the path, then reuses a sample bound to the audio
 * id or the path, or starts a new load; requests that arrive while a sample is still loading are
 * queued and fired by the load-complete listener. A failed load puts the path on an 8-second
 * cooldown and counts towards a circuit breaker that blocks it for 30 seconds after three failures
 * within 20 seconds. Stream ids are tracked per audio id so stop can halt them, and release clears
 * all state and frees the pool.
 */
package com.app.hero.ui.page.live.utils

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import android.os.ParcelFileDescriptor
import android.os.SystemClock
import timber.log.Timber
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

class SoundEffectPlayer(
    private val context: Context,
    maxStreams: Int = 12
) {
    /**
     * A play deferred until its sample finishes loading; the volume is already clamped to 0..1 by
     * play.
     */
    private data class PlayRequest(val audioId: String, val volume: Float)

    /**
     * API 21 and later get game and sonification attributes, while older devices use the
     * deprecated constructor on the music stream; maxStreams caps how many streams can sound at
     * once.
     */
    private val soundPool: SoundPool = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        SoundPool.Builder()
            .setMaxStreams(maxStreams)
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()
            )
            .build()
    } else {
        @Suppress("DEPRECATION")
        SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0)
    }

    /**
     * The listener reads the maps declared below only when a load completes, and loads start only
     * from play, after construction has finished.
     */
    init {
        // Plays the requests queued while the sample was loading, or drops them if the load failed.
        soundPool.setOnLoadCompleteListener { _, sampleId, status ->
            if (status != 0) {
                Timber.w("AIQA local audio load failed, sampleId=$sampleId status=$status")
                pendingPlayBySampleId.remove(sampleId)
                // Only samples loaded through play have a path entry, and clearing the path
                // mappings makes the next play for this path reload instead of reusing a dead
                // sample id.
                val canonical = audioPathBySampleId.remove(sampleId)
                if (canonical != null) {
                    // startCooldown runs before recordFailure so that a circuit break's 30-second
                    // deadline overwrites the 8-second one.
                    startCooldown(canonical)
                    recordFailure(canonical)
                    sampleIdByPath.remove(canonical)
                    // Every audio id bound to the failed sample is dropped, because play binds ids
                    // to a sample before its load completes.
                    sampleIdByAudioId.entries.removeAll { it.value == sampleId }
                }
                return@setOnLoadCompleteListener
            }
            // The queue is removed before playing, so a later play for this sample finds no
            // pending entry and plays directly.
            val pending = pendingPlayBySampleId.remove(sampleId) ?: return@setOnLoadCompleteListener
            for (req in pending) {
                playSample(req.audioId, sampleId, req.volume)
            }
        }
    }

    /**
     * Checked first by play, so an audio id that already has a sample skips the path lookup and
     * the load.
     */
    private val sampleIdByAudioId = ConcurrentHashMap<String, Int>()
    /**
     * Keyed by the normalized path, so different audio ids using the same file share one load.
     */
    private val sampleIdByPath = ConcurrentHashMap<String, Int>()
    /**
     * Reverse of sampleIdByPath, used by the listener to find which path a failed sample came
     * from.
     */
    private val audioPathBySampleId = ConcurrentHashMap<Int, String>()
    private val pendingPlayBySampleId = ConcurrentHashMap<Int, CopyOnWriteArrayList<PlayRequest>>()
    /**
     * Entries are added on every successful play and removed only by stop or release.
     */
    private val streamIdsByAudioId = ConcurrentHashMap<String, MutableSet<Int>>()
    /**
     * Deadlines in elapsedRealtime milliseconds, used both for the short cooldown and for the
     * circuit break.
     */
    private val cooldownUntilByPath = ConcurrentHashMap<String, Long>()
    private val loadFailureCooldownMs = 8_000L
    private val released = AtomicBoolean(false)
    private val firstFailureTimeByPath = ConcurrentHashMap<String, Long>()
    private val failureCountByPath = ConcurrentHashMap<String, Int>()
    private val failureWindowMs = 20_000L
    private val failureThreshold = 3
    private val circuitBreakMs = 30_000L

    /**
     * Expired entries are removed lazily, so a deadline of 9000 reports false at exactly 9000 and
     * the entry is deleted.
     */
    private fun isOnCooldown(canonicalPath: String): Boolean {
        val until = cooldownUntilByPath[canonicalPath] ?: return false
        if (SystemClock.elapsedRealtime() >= until) {
            cooldownUntilByPath.remove(canonicalPath)
            return false
        }
        return true
    }

    private fun startCooldown(canonicalPath: String) {
        cooldownUntilByPath[canonicalPath] = SystemClock.elapsedRealtime() + loadFailureCooldownMs
    }

    // Counts failures within a time window and blocks the path for a longer period once the threshold is hit.
    private fun recordFailure(canonicalPath: String) {
        val now = SystemClock.elapsedRealtime()
        val first = firstFailureTimeByPath[canonicalPath]
        // Failures at 0, 5000 and 12000 count 1, 2 and 3 and block the path until 42000, while a
        // failure at 25000 after one at 0 falls outside the 20000 window and restarts the count at
        // 1.
        val count = if (first == null || now - first > failureWindowMs) {
            firstFailureTimeByPath[canonicalPath] = now
            1
        } else {
            (failureCountByPath[canonicalPath] ?: 0) + 1
        }
        failureCountByPath[canonicalPath] = count
        if (count >= failureThreshold) {
            cooldownUntilByPath[canonicalPath] = now + circuitBreakMs
            // The counters reset, so after the break expires the path needs three new failures to
            // trip again.
            firstFailureTimeByPath.remove(canonicalPath)
            failureCountByPath.remove(canonicalPath)
            Timber.w("AIQA local audio circuit break, path=$canonicalPath")
        }
    }

    private fun normalizePath(filePath: String): String {
        val trimmed = filePath.trim()
        val lower = trimmed.lowercase()
        return when {
            lower.startsWith("file://") -> trimmed.substring("file://".length)
            lower.startsWith("file:") -> trimmed.substring("file:".length)
            else -> trimmed
        }
    }

    /**
     * The match is case-sensitive and returns the asset-relative path, such as "sfx/a.ogg" from
     * "/android_asset/sfx/a.ogg", or null for a filesystem path.
     */
    private fun stripAssetPrefix(filePath: String): String? {
        val trimmed = filePath.trim()
        return when {
            trimmed.startsWith("/android_asset/") -> trimmed.removePrefix("/android_asset/")
            trimmed.startsWith("android_asset/") -> trimmed.removePrefix("android_asset/")
            else -> null
        }
    }

    /**
     * Returns a positive sample id or 0 for a cooldown, an unreadable or empty file, or any
     * exception; SoundPool decodes asynchronously, so a positive id only means that loading has
     * started.
     */
    private fun loadSample(canonicalPath: String): Int {
        if (isOnCooldown(canonicalPath)) {
            return 0
        }
        val result = runCatching {
            val assetPath = stripAssetPrefix(canonicalPath)
            if (assetPath != null) {
                // openFd throws for compressed assets, and runCatching turns that into 0.
                context.assets.openFd(assetPath).use { afd ->
                    soundPool.load(afd, 1)
                }
            } else {
                val file = File(canonicalPath)
                if (!file.isFile || !file.canRead()) {
                    Timber.w("AIQA local audio file not readable, path=$canonicalPath")
                    0
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    soundPool.load(canonicalPath, 1)
                } else {
                    // The file is opened read-only and passed by descriptor with its full length,
                    // and a zero-length file is rejected before it reaches SoundPool.
                    ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY).use { pfd ->
                        val size = pfd.statSize
                        if (size <= 0L) {
                            Timber.w("AIQA local audio empty file, path=$canonicalPath")
                            0
                        } else {
                            soundPool.load(pfd.fileDescriptor, 0L, size, 1)
                        }
                    }
                }
            }
        }
        return result.getOrElse { error ->
            Timber.e(error, "AIQA local audio load exception, filePath=$canonicalPath")
            0
        }
    }

    /**
     * Plays at priority 1 with no loop at normal rate, using the same volume on both channels; a
     * zero stream id, whether from SoundPool or from an exception, is logged and not tracked.
     */
    private fun playSample(audioId: String, sampleId: Int, volume: Float) {
        if (released.get()) {
            return
        }
        val streamId = runCatching {
            soundPool.play(sampleId, volume, volume, 1, 0, 1.0f)
        }.getOrElse { error ->
            Timber.w(error, "AIQA local audio play exception, audioId=$audioId sampleId=$sampleId")
            0
        }
        if (streamId == 0) {
            Timber.w("AIQA local audio play failed, audioId=$audioId sampleId=$sampleId")
            return
        }
        streamIdsByAudioId.getOrPut(audioId) { linkedSetOf() }.add(streamId)
    }

    /**
     * Lookup order is audio id, then path cache, then a fresh load. A first play("a", "/x.ogg")
     * that loads sample 5 queues its request under 5, and a play("b", "/x.ogg") made before the
     * load completes also queues there; once it completes, both are played.
     */
    fun play(audioId: String, filePath: String, volume: Float) {
        if (released.get()) {
            return
        }
        val canonical = normalizePath(filePath)
        if (isOnCooldown(canonical)) {
            Timber.w("AIQA local audio skip (cooldown), audioId=$audioId path=$canonical")
            return
        }
        // A volume of 1.5 becomes 1.0, and -0.2 becomes 0.0.
        val clamped = volume.coerceIn(0f, 1f)
        sampleIdByAudioId[audioId]?.let { sampleId ->
            playSample(audioId, sampleId, clamped)
            return
        }
        val cached = sampleIdByPath[canonical]
        val sampleId = cached ?: loadSample(canonical).also { loaded ->
            if (loaded > 0) {
                sampleIdByPath[canonical] = loaded
                audioPathBySampleId[loaded] = canonical
            }
        }
        // A zero id restarts the cooldown and counts towards the circuit breaker.
        if (sampleId <= 0) {
            Timber.w("AIQA local audio load rejected, audioId=$audioId filePath=$canonical sampleId=$sampleId")
            startCooldown(canonical)
            recordFailure(canonical)
            return
        }
        sampleIdByAudioId[audioId] = sampleId
        // A cached sample with no queue has finished loading and plays now, while a fresh load or
        // a cached sample that is still loading queues the request for the listener.
        if (cached != null && !pendingPlayBySampleId.containsKey(cached)) {
            playSample(audioId, cached, clamped)
            return
        }
        pendingPlayBySampleId.getOrPut(sampleId) { CopyOnWriteArrayList() }
            .add(PlayRequest(audioId, clamped))
    }

    /**
     * The id's sample binding is kept, so a later play for the same id reuses the sample without a
     * reload.
     */
    fun stop(audioId: String) {
        if (released.get()) {
            return
        }
        val streams = streamIdsByAudioId.remove(audioId)
        if (streams != null) {
            for (streamId in streams) {
                runCatching { soundPool.stop(streamId) }.onFailure { error ->
                    Timber.w(error, "AIQA local audio stop failed, audioId=$audioId streamId=$streamId")
                }
            }
        }
        sampleIdByAudioId[audioId]?.let { sampleId ->
            pendingPlayBySampleId[sampleId]?.removeAll { it.audioId == audioId }
        }
    }

    fun release() {
        // compareAndSet lets only the first call do the teardown, even when calls run
        // concurrently.
        if (!released.compareAndSet(false, true)) {
            return
        }
        streamIdsByAudioId.clear()
        pendingPlayBySampleId.clear()
        sampleIdByAudioId.clear()
        sampleIdByPath.clear()
        audioPathBySampleId.clear()
        cooldownUntilByPath.clear()
        firstFailureTimeByPath.clear()
        failureCountByPath.clear()
        // The pool is released last, after the maps are cleared.
        runCatching { soundPool.release() }.onFailure { error ->
            Timber.w(error, "AIQA local audio release failed")
        }
    }
}
