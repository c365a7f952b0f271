package com.app.hero.model

/**
 * A server reply's status: code 0 is success, any other code comes with a message.
 */
interface Room {
    val code: Int
    val message: String?
}

val Room.isSuccess: Boolean
    get() = code == 0
