package com.app.hero.model.entities

/** The kind of content a stored chat message holds, by the code the message table keeps. */
object ChatContentType {
    private const val TEXT = 0

    fun text(): Int = TEXT
}
