package util

import app.util.JsonUtil
import org.json.JSONArray
import org.json.JSONObject

/** Reads of a JSON reply that never fail: a missing or unreadable value gives 0, false or "". */
object JsonHelper {
    fun getInt(json: JSONObject?, key: String): Int = JsonUtil.getInt(json, key)

    fun getBoolean(json: JSONObject?, key: String): Boolean = JsonUtil.getBoolean(json, key)

    fun getString(json: JSONObject?, key: String): String = JsonUtil.getString(json, key) ?: ""

    fun getArray(json: JSONObject?, key: String): JSONArray? = JsonUtil.getArray(json, key)

    fun getObject(array: JSONArray?, index: Int): JSONObject? = JsonUtil.getObjectAt(array, index)
}
