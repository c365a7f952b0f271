package app.log

import app.coroutine.debug
import app.coroutine.verbose
import timber.log.Timber

/**
 * Timber under the short name its callers use, reached as `a_2.a.x(...)` (its Forest) or `a_2.x(...)`.
 */
class a_2 private constructor() {

    /** A tagged tree: `a` logs an error. */
    class Tagged internal constructor(private val tree: Timber.Tree) {
        fun a(message: String?, vararg args: Any?) = tree.e(message, *args)
    }

    object a {
        /** debug */
        fun a(message: String?) = Timber.d(message)

        /** error */
        fun b(message: String?) = Timber.e(message)

        /** error with its cause */
        fun d(t: Throwable?, message: String?) = Timber.e(t, message)

        /** info */
        fun f(message: String?) = Timber.i(message)

        /** warning */
        fun h(message: String?) = Timber.w(message)

        /** warning */
        fun i(message: String?) = Timber.w(message)

        /** warning with its cause */
        fun j(t: Throwable?, message: String?) = Timber.w(t, message)

        /** tag */
        fun k(tag: String): Tagged = Tagged(Timber.tag(tag))
    }

    companion object {
        fun a(message: String?) = a.a(message)

        fun b(message: String?) = a.b(message)

        fun d(t: Throwable?, message: String?) = a.d(t, message)

        fun f(message: String?) = a.f(message)

        fun h(message: String?) = a.h(message)

        fun verbose(lazyMessage: () -> String) = app.log.Timber.verbose(lazyMessage)

        fun debug(lazyMessage: () -> String) = app.log.Timber.debug(lazyMessage)
    }
}
