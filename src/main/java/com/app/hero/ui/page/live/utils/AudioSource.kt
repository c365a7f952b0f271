package com.app.hero.ui.page.live.utils

/**
 * The room's message settings (RoomMsgSet) while the room runs, kept current from their stored
 * flows (RoomMsgSet.getFlow): kinds 0 to 3 are the enter, honor, lucky-star and red-envelope
 * notices, 100 and 101 the car entrance's sound (prompt) and its effect.
 */
class AudioSource {
    @Volatile
    private var settings = RoomMsgSet()

    fun update(kind: Int, on: Boolean) {
        val current = settings
        settings = when (kind) {
            0 -> current.copy(enter = on)
            1 -> current.copy(honor = on)
            2 -> current.copy(luckyStar = on)
            3 -> current.copy(redEnvelop = on)
            100 -> current.copy(carPrompt = on)
            101 -> current.copy(carEffect = on)
            else -> current
        }
    }

    /** Enter notices are shown: the entering users are gathered for a welcome. */
    fun isEnabled(): Boolean = settings.enter

    /** Honor (priority) notices are shown. */
    fun isActive(): Boolean = settings.honor

    fun carSoundOn(): Boolean = settings.carPrompt

    fun carEffectOn(): Boolean = settings.carEffect
}
