package com.app.hero.model

/**
 * The singing settings of the current room session as its logs report them: the volumes, effect
 * types, record snapshot and latency taken when the user's own song ends, the time of the last
 * connection event, and the play position when the player closed.
 */
class SettingsModel {
    private var lastEventTime = 0L
    private var musicVolume = 0
    private var voiceVolume = 0
    private var reverbType = 0
    private var eqType = 0
    private var recordSnapshot: Any? = null
    private var latency = 0
    private var position = 0
    private val guide = GuideVocal()

    /** Seconds sung of the current song, from the play position at close. */
    val singTime: Int
        get() = position

    fun lastTime(): Long = lastEventTime

    fun setLastTime(time: Long) {
        lastEventTime = time
    }

    fun setMusicVolume(level: Int) {
        musicVolume = level
    }

    fun setVoiceVolume(level: Int) {
        voiceVolume = level
    }

    fun setReverbType(type: Int) {
        reverbType = type
    }

    fun setEqType(type: Int) {
        eqType = type
    }

    fun setRecordSnapshot(snapshot: Any?) {
        recordSnapshot = snapshot
    }

    fun setLatency(value: Int) {
        latency = value
    }

    fun updatePosition(position: Int) {
        this.position = position
    }

    fun guideVocal(): GuideVocal? = guide

    /**
     * The guide vocal of the user's own song: whether the song has one (1 or 0), how often the
     * singer turned it on, and whether the guide terms were accepted (1) or not (0).
     */
    class GuideVocal {
        private var hasGuide = 0
        private var useCount = 0
        private var agreed = 0

        fun setHasGuide(value: Int) {
            hasGuide = value
        }

        fun setUsage(count: Int) {
            useCount = count
        }

        fun setAgreementState(state: Int) {
            agreed = state
        }

        fun usage(): Int = useCount

        fun agreementState(): Int = agreed

        override fun toString(): String = "guide=$hasGuide used=$useCount agreed=$agreed"
    }

    override fun toString(): String =
        "music=$musicVolume voice=$voiceVolume reverb=$reverbType eq=$eqType latency=$latency " +
            "record=$recordSnapshot position=$position $guide"
}
