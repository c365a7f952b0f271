package com.app.hero.model

/**
 * A failed request: the server's (or a local) error code with its message.
 */
class ResultException(
    val code: Int = -1,
    message: String? = null,
    cause: Throwable? = null
) : Exception(message, cause)
