package roomdata

/**
 * Room-wide setting from the room info: how often, in seconds, the room checks whether the
 * current user has been blacklisted (0 while the server has not set it).
 */
object ErrorReporter {
    @Volatile
    var checkInterval: Int = 0
}
