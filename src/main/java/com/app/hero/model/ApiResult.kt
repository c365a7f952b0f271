/*
 * Helpers that turn a Room's success flag, code and message into a ResultException.
 */
package com.app.hero.model

fun Room.toThrowable(): Throwable? {
    return if (isSuccess) null else ResultException(code,message)
}

val Room.isNotSuccess get() = !isSuccess

fun Room.throwIfError() {
    toThrowable()?.let {
        throw it
    }
}
