package com.app.hero.ui.page.live.utils

import java.util.function.Predicate

/**
 * The room's song queue: values in queue order, each found by its key ([keyOf]). Safe to use from
 * the room's coroutines and the engine's callback threads at once; iteration walks a snapshot.
 */
class OrderedCache<K, V>(private val keyOf: (V) -> K) : Iterable<V> {
    private val items = ArrayList<V>()

    val size: Int
        get() = synchronized(items) { items.size }

    override fun iterator(): Iterator<V> = synchronized(items) { ArrayList(items) }.iterator()

    fun get(key: K): V? = findByKey(key)

    fun findByKey(key: K): V? = synchronized(items) { items.firstOrNull { keyOf(it) == key } }

    /** Adds [value] at [index] (clamped to the queue), replacing an entry with the same key. */
    fun add(key: K, value: V, index: Int) {
        synchronized(items) {
            items.removeAll { keyOf(it) == key }
            items.add(index.coerceIn(0, items.size), value)
        }
    }

    fun addFirst(key: K, value: V) = add(key, value, 0)

    /** Waits for a write in progress on another thread, so the next read or write sees it. */
    fun sync() = synchronized(items) { items.size }

    fun setAll(values: List<V>) {
        synchronized(items) {
            items.clear()
            items.addAll(values)
        }
    }

    /** Removes and returns the entry with [key], or null when there is none. */
    fun remove(key: K): V? = synchronized(items) {
        val index = items.indexOfFirst { keyOf(it) == key }
        if (index < 0) null else items.removeAt(index)
    }

    fun removeFirst(key: K): V? = remove(key)

    fun removeByKey(key: K): V? = remove(key)

    fun removeIf(filter: Predicate<V>): Boolean = synchronized(items) { items.removeIf(filter) }

    /** Moves the entry with [key] to [index] (clamped) and returns it, or null when there is none. */
    fun moveToIndex(key: K, index: Int): V? = synchronized(items) {
        val from = items.indexOfFirst { keyOf(it) == key }
        if (from < 0) return@synchronized null
        val value = items.removeAt(from)
        items.add(index.coerceIn(0, items.size), value)
        value
    }

    fun clear() = synchronized(items) { items.clear() }
}
