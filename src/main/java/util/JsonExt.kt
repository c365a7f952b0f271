package util

import app.util.JsonUtil
import org.json.JSONArray
import org.json.JSONObject

/** The array at key (also when sent as JSON text), or null when missing. */
fun JSONObject.optJsonArray(key: String): JSONArray? = JsonUtil.getArray(this, key)

@JvmName("optJsonArrayOf")
fun optJsonArray(json: JSONObject?, key: String): JSONArray? = JsonUtil.getArray(json, key)
