package app.report

import app.log.AppLog

/**
 * Writes the outcome of a room blacklist check to the app log: the server's blackUser value (-1
 * when the check failed) and its message.
 */
object ErrorReporter {
    fun report(blackUser: Int, msg: String) {
        AppLog.info("blacklist check: blackUser=$blackUser msg=$msg")
    }
}
