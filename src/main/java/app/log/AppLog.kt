/*
 * Forwards each call to Logger at a fixed level per method, with several names sharing one level;
 * every call that takes a Throwable goes to Logger.e.
 */
package app.log

import android.util.Log
import logging.Logger

/**
 * The room screens' log calls, sent to the app's log trees ([Logger]).
 */
object AppLog {
    @JvmField
    val instance = this

    @JvmStatic
    fun log(message: String?) = Logger.d(message)

    @JvmStatic
    fun d(message: String?) = Logger.d(message)

    @JvmStatic
    fun d(t: Throwable?, message: String?) = Logger.e(t, message)

    @JvmStatic
    fun i(message: String?) = Logger.i(message)

    @JvmStatic
    fun info(message: String?) = Logger.i(message)

    /**
     * The lambda runs right here, so the message is built on every call before Logger sees it.
     */
    inline fun info(lazyMessage: () -> String) {
        Logger.i(lazyMessage())
    }

    inline fun infoLazy(lazyMessage: () -> String) {
        Logger.i(lazyMessage())
    }

    @JvmStatic
    fun verbose(message: String?) = Logger.v(message)

    inline fun verbose(lazyMessage: () -> String) {
        Logger.v(lazyMessage())
    }

    inline fun verboseWithThrowable(t: Throwable?, lazyMessage: () -> String) {
        Logger.e(t, lazyMessage())
    }

    @JvmStatic
    fun w(message: String?) = Logger.w(message)

    @JvmStatic
    fun error(t: Throwable?) = Logger.e(t)

    @JvmStatic
    fun error(t: Throwable?, message: String?) = Logger.e(t, message)

    @JvmStatic
    fun logException(t: Throwable?, message: String?) = Logger.e(t, message)

    /**
     * Priorities below Log.VERBOSE are raised to it and higher ones pass unchanged: 0 becomes 2,
     * while Log.WARN (5) stays 5.
     */
    inline fun logAtLevel(priority: Int, lazyMessage: () -> String) {
        Logger.log(maxOf(priority, Log.VERBOSE), lazyMessage())
    }
}
