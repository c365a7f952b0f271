package app.chorus.download

/**
 * The system message channel (AppSystemMessageManager) under the name most screens use.
 */
class SystemMessageManager private constructor(private val manager: AppSystemMessageManager) {

    var defaultUrl: String
        get() = manager.defaultUrl
        set(value) {
            manager.defaultUrl = value
        }

    fun updateUrl(url: String?) = manager.updateUrl(url)

    fun disconnect() = manager.disconnect()

    fun joinRoom(roomId: Long) = manager.joinRoom(roomId)

    fun leaveRoom() = manager.leaveRoom()

    /** Leaves the room that the live screen had joined. */
    fun clear() = manager.leaveRoom()

    /** Leaves the room channel, as the live room's teardown does (CloseSocketAction). */
    fun close() = manager.leaveRoom()

    /** Ends the message connection, as a logout does. */
    fun clearMessages() = manager.disconnect()

    companion object {
        private val shared by lazy { SystemMessageManager(AppSystemMessageManager.get()) }

        fun get(): SystemMessageManager = shared

        fun getInstance(): SystemMessageManager = shared
    }
}
