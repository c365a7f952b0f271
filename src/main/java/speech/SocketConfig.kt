package speech

import com.google.gson.j_2

interface SocketConfig {
    fun getUrl(): String
    fun getToken(): String
    /**
     * Sent as the first text message on every connection.
     */
    val start: j_2?
}
