/*
 * Holds the fixed database name and schema version as constants.
 */
package com.app.hero.ui.live.kt

object DbConfig {
val dbName: String = "LIVEKTVDBNAME"

val dbVersion: Int = 1
}
