package com.app.hero.model

/**
 * An error that the server reported in its reply: its code and message.
 */
class ApiException(val code: Int, override val message: String?) : Exception(message)
