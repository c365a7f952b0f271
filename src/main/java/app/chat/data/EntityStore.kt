/*
 * Base store for Entity subtypes, contravariant in E, with overridable defaults for transactions
 * and per-item writes.
 */
package app.chat.data

import app.chat.model.Entity

abstract class EntityStore<in E : Entity> {

    /**
     * By default it runs the block directly, with no transaction around it.
     */
    open suspend fun runInTransaction(block: suspend () -> Unit) {
        block()
    }

    // Writes the entities one at a time.
    open suspend fun writeEach(entities: List<E>) {
        entities.forEach { entity -> write(entity) }
    }

    abstract suspend fun write(entity: E): Long

    abstract suspend fun writeAll(entities: List<E>)
}
