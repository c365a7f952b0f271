/*
 * Inline logging helpers on the Timber forest take the message as a lambda and return before
 * building it when no tree is planted, so no string work is done while logging is off.
 */
package app.coroutine

import app.log.Timber

inline fun Timber.Forest.verbose(lazyMessage: () -> String) {
    if (treeCount() <= 0) return

    verbose(lazyMessage())
}

inline fun Timber.Forest.debug(lazyMessage: () -> String) {
    if (treeCount() <= 0) return

    d(lazyMessage())
}

inline fun Timber.Forest.info(lazyMessage: () -> String) {
    if (treeCount() <= 0) return

    info(lazyMessage())
}

inline fun Timber.Forest.warn(lazyMessage: () -> String) {
    if (treeCount() <= 0) return

    warn(lazyMessage())
}

inline fun Timber.Forest.infoWithThrowable(
        t: Throwable,
        lazyMessage: () -> String
) {
    if (treeCount() <= 0) return

    log(android.util.Log.INFO, lazyMessage(), t)
}

inline fun Timber.Forest.verboseWithThrowable(
        t: Throwable,
        lazyMessage: () -> String
) {
    if (treeCount() <= 0) return

    log(android.util.Log.VERBOSE, lazyMessage(), t)
}

/**
 * Unlike the others, this builds the message even when no tree is planted.
 */
inline fun Timber.Forest.logAtLevel(priority: Int, lazyMessage: () -> String) {
    log(priority, lazyMessage())
}
