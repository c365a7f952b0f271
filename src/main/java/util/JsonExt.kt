package util

import app.coroutine.encryptBytes
import app.util.JsonUtil
import org.json.JSONArray
import org.json.JSONObject

/** The array at key (also when sent as JSON text), or null when missing. */
fun JSONObject.optJsonArray(key: String): JSONArray? = JsonUtil.getArray(this, key)

@JvmName("optJsonArrayOf")
fun optJsonArray(json: JSONObject?, key: String): JSONArray? = JsonUtil.getArray(json, key)

fun optString(json: JSONObject?, key: String): String = app.util.optString(json, key)

fun optInt(json: JSONObject?, key: String): Int = JsonUtil.getInt(json, key)

fun optBoolean(json: JSONObject?, key: String): Boolean = JsonUtil.getBoolean(json, key)

/** The text's UTF-8 bytes encrypted for a request body. */
fun String.encryptBytes(): ByteArray = toByteArray(Charsets.UTF_8).encryptBytes()
