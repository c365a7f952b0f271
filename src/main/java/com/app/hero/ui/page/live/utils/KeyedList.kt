package com.app.hero.ui.page.live.utils

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.locks.ReadWriteLock
import java.util.concurrent.locks.ReentrantReadWriteLock
import app.log.AppLog

/**
 * 一个支持通过唯一键（如 requestId）定位并操作元素的列表。
 * 内部使用 MutableList 作为存储。
 *
 * 线程安全说明：
 * - 本类提供的修改操作（insert, move, remove, clear）都在写锁内执行。
 * - 对外为只读 List，List 接口自带的修改方法不被支持。
 *
 * @param K 唯一键的类型，例如 Int, String。
 * @param V 列表中元素的类型。
 * @param data 默认存储列表的类型。
 * @param key 一个函数，用于从列表中的每个元素 V 中提取唯一键 K。
 */
class KeyedList<K, V>(
    private val data: MutableList<V> = CopyOnWriteArrayList(),
    private val key: (V) -> K?
) : List<V> by data {

    /**
     * Only the modifying methods take this lock; findByKey and the delegated List reads read data
     * directly, which the default CopyOnWriteArrayList serves from a snapshot.
     */
    private val lock: ReadWriteLock by lazy { ReentrantReadWriteLock() }

    /**
     * 使用写锁来保护一个代码块，确保其独占访问。适用于所有修改操作。
     * @param block 要执行的代码块，其参数为内部的 list。
     * @return 代码块的返回值。
     */
    private fun <R> withWriteLock(block: (MutableList<V>) -> R): R {
        lock.writeLock().lock()
        try {
            return block(data)
        } finally {
            lock.writeLock().unlock()
        }
    }

    /**
     * 线程安全地插入一个元素（模拟Map.putIfAbsent）。
     * @return 元素已被添加（键不存在于列表中且索引有效），则返回 Unit，否则返回 null。
     */
    fun insertIfAbsent(key: K, value: V, index: Int): Unit? = withWriteLock { list ->
        val oldIndex = list.indexOfFirst { this.key(it) == key }
        when {
            // The range includes list.size, so index may equal the size to append. A key already
            // present or an index outside 0..size gives null.
            oldIndex < 0 && index in 0..list.size -> list.add(index, value)
            else -> null
        }
    }

    /**
     * 线程安全地清空列表。
     */
    fun clear() {
        withWriteLock { it.clear() }
    }

    /**
     * 根据唯一键获取元素。
     * @return 如果找到了元素，返回它；否则返回 null。
     */
    fun findByKey(key: K): V? =  data.find { this.key(it) == key }

    /**
     * 将具有特定 key 的元素移动到新的索引位置。
     * @param key 要移动的元素的唯一键。
     * @param newIndex 元素要移动到的新索引。
     */
    fun moveToIndex(key: K, newIndex: Int): V? = withWriteLock { list ->
        if (newIndex !in 0 until list.size) {
            AppLog.w("move invalid index: $newIndex")
            return@withWriteLock null
        }
        val oldIndex = list.indexOfFirst { this.key(it) == key }
        if (oldIndex < 0) return@withWriteLock null
        list.removeAt(oldIndex)?.also { list.add(newIndex, it) }
    }

    /**
     * 根据给定的谓词删除元素。
     * @return 如果有元素被删除，则返回 true。
     */
    fun removeIf(predicate: (V) -> Boolean): Boolean =  withWriteLock {
        it.removeAll(predicate)
    }

    /**
     * 根据 key 删除单个元素。
     * @return 如果元素被成功删除，则返回被删除的元素，否则返回null。
     */
    fun removeByKey(key: K): V? = withWriteLock { list ->
        list.indexOfFirst { this.key(it) == key }
            .takeIf { it >= 0 }
            ?.let { list.removeAt(it) }
    }

    /**
     * 使用新数据完全替换整个列表。
     * @param list 新的元素集合。
     */
    fun resetAll(list: List<V>) = withWriteLock {
        // Clearing and refilling under one write lock keeps other writers from interleaving
        // between the two steps.
        it.clear()
        it.addAll(list)
    }

    /**
     * 从列表中删除指定键的元素，并在列表末尾添加新的元素。
     * @param key 要删除的元素的唯一键。
     * @param item 要添加到列表末尾的新元素。
     */
    fun replaceByKey(key: K, item: V) = withWriteLock { list ->
        list.indexOfFirst { this.key(it) == key }
            .takeIf { it >= 0 }
            ?.let { list.removeAt(it) }
        // Appends whether or not the key was found, and the item's own key need not equal key.
        list.add(item)
    }
}
