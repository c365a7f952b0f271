package common

/** The live room session's public address as the room page last read it; empty until known. */
object SessionHolder {
    @Volatile
    private var token: String = ""

    fun setToken(token: String) {
        this.token = token
    }

    fun getToken(): String = token
}
