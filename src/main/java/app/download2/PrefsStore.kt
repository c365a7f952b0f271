/*
 * init must run first: it opens the per-user file through the application context, and every read,
 * write and flow goes through requirePrefs, which throws IllegalStateException before that. put
 * picks the editor call from the value's runtime type, get reads the whole map and checks the
 * stored value against the default's class, and observe turns the change listener into a flow.
 * Store offers the boolean cases of the same three calls.
 */
package app.download2

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.withContext

/**
 * Key-value settings of the signed-in user, one preferences file per user id. Values are read
 * back with the type of their default; flows emit the current value, then every change.
 */
object PrefsStore {

    @JvmField
    val instance: PrefsStore = this

    private var prefs: SharedPreferences? = null

    val store = Store()

    fun init(context: Context, userId: String) {
        prefs = context.applicationContext.getSharedPreferences("prefs_store_$userId", Context.MODE_PRIVATE)
    }

    private fun requirePrefs(): SharedPreferences =
        checkNotNull(prefs) { "PrefsStore.init was not called" }

    @Suppress("UNCHECKED_CAST")
    fun <T> get(key: String, defaultValue: T): T {
        val value = requirePrefs().all[key] ?: return defaultValue
        // javaObjectType makes a Kotlin Int default compare as Integer: with 3 stored, get("n", 5)
        // gives 3, but with "3" stored it gives 5; a null default accepts any stored type.
        return if (defaultValue == null || defaultValue!!::class.javaObjectType.isInstance(value)) value as T else defaultValue
    }

    fun put(key: String, value: Any?) {
        val editor = requirePrefs().edit()
        when (value) {
            // Removing the key makes later reads return their default.
            null -> editor.remove(key)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is String -> editor.putString(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    suspend fun putValue(key: String, value: Any?) = withContext(Dispatchers.IO) { put(key, value) }

    suspend fun save(key: String, value: Any?) = putValue(key, value)

    /**
     * conflate lets a slow collector see only the latest value, and distinctUntilChanged drops
     * repeats, so putting true twice emits once.
     */
    fun <T> observe(key: String, defaultValue: T): Flow<T> = callbackFlow {
        val preferences = requirePrefs()
        trySend(get(key, defaultValue))
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, changed ->
            if (changed == key) trySend(get(key, defaultValue))
        }
        preferences.registerOnSharedPreferenceChangeListener(listener)
        awaitClose { preferences.unregisterOnSharedPreferenceChangeListener(listener) }
    }.conflate().distinctUntilChanged()

    class Store internal constructor() {
        fun getBoolean(key: String, defaultValue: Boolean): Boolean = get(key, defaultValue)

        fun putBoolean(key: String, value: Boolean) = put(key, value)

        fun flowBoolean(key: String, defaultValue: Boolean): Flow<Boolean> = observe(key, defaultValue)
    }
}
