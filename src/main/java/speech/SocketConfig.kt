/*
 * Supplies the socket's endpoint URL, bearer token and the optional JSON start message sent once
 * the socket opens.
 */
package speech

import com.google.gson.JsonElement

interface SocketConfig {
    fun getUrl(): String
    fun getToken(): String
    val start: JsonElement?
}
