package app.coroutine

import android.media.AudioManager
import app.log.AppLog
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Starts [block] in this scope on [context]. */
fun CoroutineScope.launchJob(
    context: CoroutineContext = EmptyCoroutineContext,
    block: suspend CoroutineScope.() -> Unit,
): Job = launch(context, block = block)

/** Logs the message at debug level through [logger]; the message is built only when a tree is planted. */
inline fun debug(logger: AppLog, lazyMessage: () -> String) {
    if (app.log.Timber.treeCount() > 0) logger.d(lazyMessage())
}

/** Logs the message at warn level through [logger]; the message is built only when a tree is planted. */
inline fun warn(logger: AppLog, lazyMessage: () -> String) {
    if (app.log.Timber.treeCount() > 0) logger.w(lazyMessage())
}

/** The volume of [streamType] as a fraction of its maximum, 0 to 1. */
fun AudioManager.getStreamVolumeFraction(streamType: Int): Float {
    val maxVolume = getStreamMaxVolume(streamType)
    return if (maxVolume <= 0) 0f else getStreamVolume(streamType).toFloat() / maxVolume
}

/** Sets [streamType] to [volume], a fraction 0 to 1 of its maximum. */
fun AudioManager.setStreamVolumeFraction(volume: Float, streamType: Int) =
    setStreamVolume(streamType, Math.round(volume * getStreamMaxVolume(streamType)), 0)
