package app.pribetec

import app.log.AppLog

/** The app's analytics log, kept on the device: each event goes to the app log with its parameters. Nothing is sent out. */
class LogManager(poster: PribeTecPoster) {
    fun logEvent(event: AnalyticsLogger.Event, params: AnalyticsBuilder.() -> Unit = {}) {
        val builder = AnalyticsBuilder().apply(params)
        write(event.id + builder.params.entries.joinToString(",", " {", "}") { "${it.key}=${it.value}" })
    }

    /** An event with one value, built only here. */
    fun log(event: AnalyticsLogger.Event, value: () -> Any?) {
        write(event.id + " " + value())
    }

    /** A room happening of this user in this room, under the event's code. */
    fun report(userId: Long, roomId: Int, event: RoomEvent) {
        write("room ${event.code} user=$userId room=$roomId")
    }

    private fun write(line: String) {
        AppLog.info("analytics $line")
    }
}
