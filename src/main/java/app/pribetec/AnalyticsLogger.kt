package app.pribetec

/** Names of the app's analytics events and their parameters. */
object AnalyticsLogger {
    enum class Event(val id: String) {
        EnterRoom("enter_room"),
        CreateRoom("create_room"),
        Reconnect("reconnect"),
        LeaveRoom("leave_room"),
        Disconnected("disconnected"),
        EnterSuccess("enter_success"),
        Tuning("room_tuning"),
        SongAdd("song_add"),
        StartSing("start_sing"),
    }

    object Key {
        const val ROOM_ID = "room_id"
        const val SONG_ID = "song_id"
    }

    fun put(builder: AnalyticsBuilder, key: String, value: Any?) = builder.put(key, value)
}

/** The parameters of one event, in the order they were put. */
class AnalyticsBuilder {
    val params = LinkedHashMap<String, Any?>()

    fun put(key: String, value: Any?) {
        params[key] = value
    }
}
