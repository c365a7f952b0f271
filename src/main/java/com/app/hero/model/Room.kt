package com.app.hero.model

/**
 * A server reply's status: code 0 is success, any other code comes with a message.
 */
interface Room {
    val code: Int
    val message: String?
}

/**
 * Whether the reply succeeded: a [BaseModel]'s own isSuccess(), else code 0. An extension, so that
 * CachedModel (a BaseModel and a Room) has a single isSuccess() on the JVM.
 */
val Room.isSuccess: Boolean
    get() = if (this is BaseModel) isSuccess() else code == 0
