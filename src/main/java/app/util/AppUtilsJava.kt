@file:JvmMultifileClass
@file:JvmName("AppUtilsKt")

package app.util

import java.lang.ref.WeakReference
import org.json.JSONArray
import org.json.JSONObject

// The AppUtilsKt helpers under the names their Java callers use.

/** The value as text, "" when missing or null. */
fun optString(json: JSONObject?, key: String): String =
    if (json == null || json.isNull(key)) "" else json.opt(key)?.toString() ?: ""

fun getStringValue(json: JSONObject?, key: String): String = optString(json, key)

fun optInt(json: JSONObject?, key: String): Int = JsonUtil.getInt(json, key)

fun getIntValue(json: JSONObject?, key: String): Int = optInt(json, key)

fun optLong(json: JSONObject?, key: String): Long = JsonUtil.getLong(json, key)

// optJsonArray(json, key) for Java is AppUtilsKt.kt's JSONObject.optJsonArray (same JVM method).

/** True when the comma- or bar-separated list holds value. */
fun containsValue(list: String?, value: String?): Boolean =
    list != null && value != null && list.split(',', '|').any { it.trim() == value }

/** A number or numeric text as an Int; anything else gives 0. */
fun getToInt(value: Any?): Int = when (value) {
    is Number -> value.toInt()
    null -> 0
    else -> value.toString().trim().toIntOrNull() ?: 0
}

fun <T> getReferent(ref: WeakReference<T>?): T? = ref?.get()

/** The items ordered so that a comes before b whenever before(a, b). */
fun <T> sortWith(items: Collection<T>?, before: (T, T) -> Boolean): List<T> =
    items.orEmpty().sortedWith { a, b ->
        when {
            before(a, b) -> -1
            before(b, a) -> 1
            else -> 0
        }
    }

/** The items for which predicate is false. */
fun <T> filterNot(items: Collection<T>?, predicate: (T) -> Boolean): Collection<T> =
    items.orEmpty().filterNot(predicate)

/** Joins the parts, skipping nulls. */
fun concat(vararg parts: Any?): String = parts.filterNotNull().joinToString("")
