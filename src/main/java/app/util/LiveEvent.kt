package app.util

/** The exception's stack trace as text, for the log line that reports it. */
fun LiveEvent(e: Throwable): String = e.stackTraceToString()
