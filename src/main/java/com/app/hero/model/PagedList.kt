package com.app.hero.model

/** One loaded page of a list: its items, and the number of the page after it (0 when none). */
abstract class PagedList<T> {
    abstract val data: List<T>
    abstract val nextPage: Int
}
