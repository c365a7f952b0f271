package app.query

import android.util.Log

/**
 * Log output of the request layer.
 */
object Log2 {
    private const val TAG = "Query"

    fun d(message: String) {
        Log.d(TAG, message)
    }

    fun error(e: Throwable, message: String) {
        Log.e(TAG, message, e)
    }
}
