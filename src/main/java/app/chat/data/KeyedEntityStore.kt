/*
 * Adds lookup by key and a direct insert returning Long to stores of DownloadRecord.
 */
package app.chat.data

import app.chat.model.DownloadRecord

abstract class KeyedEntityStore : EntityStore<DownloadRecord>() {
    abstract fun findByKey(key: String): DownloadRecord?

    abstract fun insertEntity(entity: DownloadRecord): Long
}
