/*
 * Turns a successful Result whose response reports an error into a failure; a Result that has
 * already failed is returned unchanged.
 */
package com.app.hero.model

import error.ErrorChecker

fun <T : BaseResponse> Result<T>.runApiCatching(url: String): Result<T> {
    if (isFailure) return this
    return try {
        val response = getOrThrow()
        val e = response.toThrowable()
        if (e == null) {
            Result.success(response)
        } else {
            // The checker gets the url and the response as JSON and decides whether the response's
            // own error is thrown or only its code with the fallback message.
            if (ErrorChecker.getInstance().shouldExposeError(url, GsonProvider.toJson(response))) {
                throw e
            } else {
                throw ResultException(response.code, ErrorChecker.getInstance().fallbackMessage)
            }
        }
    } catch (e: Throwable) {
        Result.failure(e)
    }
}
