/*
 * Kotlin extension helpers for Android. They launch coroutines tied to a LifecycleOwner, read and
 * set a stream's volume as a fraction of its maximum, detach a View from its parent, and parse
 * strings to numbers with fallbacks. launchRepeatOnLifecycle builds on launchInLifecycleScope, and
 * the other helpers are independent one-line wrappers over platform or standard calls.
 */
package app.coroutine

import android.media.AudioManager
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 在 [lifecycleScope] 中启动 [block] 协程
 */
fun LifecycleOwner.launchInLifecycleScope(
    context: CoroutineContext = EmptyCoroutineContext,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    block: suspend CoroutineScope.() -> Unit,
): Job =
    lifecycleScope.launch(context, start, block)

/**
 * 在生命周期至少为 [state] 时重复执行 [block] 协程，低于该状态时取消。
 *
 * Fragment 使用其 viewLifecycleOwner 的作用域启动。
 */
fun LifecycleOwner.launchRepeatOnLifecycle(
    state: Lifecycle.State,
    context: CoroutineContext = EmptyCoroutineContext,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    block: suspend CoroutineScope.() -> Unit,
): Job {
    // For a Fragment the job lives in the view lifecycle scope, so it is cancelled when the view
    // is destroyed. viewLifecycleOwner throws if no view exists yet, so a Fragment must call this
    // after its view is created.
    val lifecycleOwner = if (this is Fragment) viewLifecycleOwner else this
    return lifecycleOwner.launchInLifecycleScope(context, start) {
        // The repeat still follows the receiver's own lifecycle, not the view's.
        this@launchRepeatOnLifecycle.repeatOnLifecycle(state, block)
    }
}

/**
 * 按最大音量的比例 [fraction] 设置 [streamType] 的音量
 */
fun AudioManager.setVolumeFraction(fraction: Float, streamType: Int) {
    val maxVolume = getStreamMaxVolume(streamType)
    // Example: max 15 and fraction 0.5 give 7.5, which rounds to 8. Fraction 1.2 gives 18, which
    // is clamped to 15. Flags 0 request no UI.
    setStreamVolume(streamType, (maxVolume * fraction).roundToInt().coerceIn(0, maxVolume), 0)
}

fun Boolean.toInt(): Int = if (this) 1 else 0

fun AudioManager.getVolumeFraction(streamType: Int): Float =
    getStreamVolume(streamType).toFloat() / getStreamMaxVolume(streamType)

fun String.convert(): String = StringConverter.convert(this)

fun <T : View> T.removeFromParent(): T {
    (parent as? ViewGroup)?.removeView(this)
    return this
}

/**
 * Any text that cannot be parsed, including blank text or a value outside Int range, yields
 * defaultValue.
 */
fun String.toIntOrDefault(defaultValue: Int = 0): Int = toIntOrNull() ?: defaultValue

fun String.toIntOrZero(): Int = toIntOrDefault()

fun String.toLongOrDefault(defaultValue: Long = 0L): Long = toLongOrNull() ?: defaultValue

fun String.toLongOrZero(): Long = toLongOrDefault()
