package app.download

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Holds one task per key in a map guarded by a single mutex, and hands tasks given to sendPage
 * over a channel to count worker coroutines.
 */
class PageCache(coroutineScope: CoroutineScope, count: Int) : DownloadQueue {
    /**
     * With rendezvous capacity, sendPage suspends until a worker receives the page.
     */
    private val pages = Channel<DownloadTask>(capacity = Channel.RENDEZVOUS)
    /**
     * Lookups by the caller's key and checks by page.key() find the same entry only when the
     * produced task's key() equals that key.
     */
    private val entries: MutableMap<Any, DownloadTask> = mutableMapOf()
    private val mutex: Mutex = Mutex()

    private suspend fun containsPage(page: DownloadTask): Boolean = mutex.withLock {
        entries.containsKey(page.key())
    }

    // Returns the stored task and whether it was newly created by defaultValue.
    private suspend fun getOrPut(
        map: MutableMap<Any, DownloadTask>,
        key: Any,
        defaultValue: () -> DownloadTask
    ): Pair<DownloadTask, Boolean> {
        return mutex.withLock {
            val value = map[key]
            if (value == null) {
                // The producer runs while the mutex is held; since Mutex is not reentrant, it must
                // not call this cache's locking methods.
                val answer = defaultValue()
                map[key] = answer
                answer to true
            } else value to false
        }
    }

    override suspend fun removePage(page: DownloadTask) {
        mutex.withLock {
            entries.remove(page.key())
        }
    }

    override suspend fun getPage(key: Any, producer: () -> DownloadTask): DownloadTask {
        val (value, created) = getOrPut(entries, key, producer)
        // Only the call that created the task starts it, so repeat calls with the same key return
        // the existing task unstarted.
        if (created) {
            value.start()
        }
        return value
    }

    override suspend fun sendPage(page: DownloadTask) {
        // Tasks already evicted or removed are dropped instead of queued.
        if (!containsPage(page)) return
        pages.send(page)
    }

    override suspend fun getAndSendPage(key: Any, producer: () -> DownloadTask): DownloadTask {
        val (value, created) = getOrPut(entries, key, producer)
        if (created) {
            sendPage(value)
        }
        return value
    }

    override suspend fun evictPage(key: Any): DownloadTask? {
        mutex.withLock {
            val task = entries.remove(key)
            return task
        }
    }

    init {
        // Start `count` workers that download queued pages still present in the cache.
        coroutineScope.launch {
            for (i in 0 until count) {
                launch {
                    pages.consumeEach { page ->
                        if (containsPage(page)) {
                            page.download()
                            // Removing after download lets a later call with the same key create a
                            // fresh task.
                            removePage(page)
                        }
                    }
                }
            }
        }
    }
}
