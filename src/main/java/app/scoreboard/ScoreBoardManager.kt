package app.scoreboard

import scoreboard.ScoreboardManager

/**
 * Entry to the room's KTV scoreboard for room messages: getBoard() is the one scoreboard
 * ([ScoreboardManager]).
 */
class ScoreBoardManager private constructor() {
    fun getBoard(): ScoreboardManager = ScoreboardManager.getInstance()

    companion object {
        @JvmField
        val instance = ScoreBoardManager()
    }
}
