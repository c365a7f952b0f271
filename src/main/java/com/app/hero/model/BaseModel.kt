package com.app.hero.model

/**
 * Base of the models that the repositories parse from a response body.
 */
open class BaseModel {
    /** The reply's result code; 0 where the model carries none. */
    open val code: Int get() = 0

    /** Whether the server accepted the request; models whose code means otherwise override it. */
    open fun isSuccess(): Boolean = code == 0
}
