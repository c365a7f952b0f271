package com.app.hero.model

import android.util.Log

/** This result, with a failure logged under the [url] that was requested. */
fun <T> Result<T>.withUrl(url: String): Result<T> = onFailure { Log.w("Request", "request failed: $url", it) }
