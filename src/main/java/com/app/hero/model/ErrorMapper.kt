/*
 * Maps any Throwable to a ResultException with a numeric code, so callers read every error through
 * one type.
 */
package com.app.hero.model

import http.HttpStatusException
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Network failures get fixed codes from 4001 to 4008, and a ResultException passes through
 * unchanged; any other error takes defaultCode, which is 4005 unless given, along with its
 * localized message.
 */
fun Throwable.toApiError(defaultCode: () -> Int = { 4005 }) = when (this) {
    is ResultException -> this
    is HttpStatusException -> ResultException(code(), "HttpException", this)
    is ConnectException -> ResultException(4003, "ConnectException", this)
    is SocketException -> ResultException(4008, "SocketException", this)
    is SocketTimeoutException -> ResultException(
        4001, "SocketTimeoutException", this
    )

    is UnknownHostException -> ResultException(
        4002, "UnknownHostException", this
    )

    is ApiException -> ResultException(this.code, this.message)

    else -> {
        val msg = localizedMessage
        ResultException(defaultCode(), msg, this)
    }
}

/**
 * Returns null when e is null or is not a ResultException.
 */
fun getErrorCode(e: Throwable?): Int? {
    return (e as? ResultException)?.code
}
