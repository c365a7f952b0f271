package scoreboard

/**
 * State of the room's KTV scoreboard.
 */
enum class ScoreboardStatus {
    Closed,
    Open,
}
