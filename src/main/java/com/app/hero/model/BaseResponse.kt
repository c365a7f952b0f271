/*
 * Base class of API responses: it adds the server's error_msg field and reports responses as not
 * retryable unless a subclass overrides that.
 */
package com.app.hero.model

import com.google.gson.annotations.SerializedName

/**
 * 接口响应基类
 */
abstract class BaseResponse : CachedModel() {
    @SerializedName("error_msg")
    var errorMsg: String? = null

    open override val isRetryable: Boolean
        get() {
            return false
        }
}
