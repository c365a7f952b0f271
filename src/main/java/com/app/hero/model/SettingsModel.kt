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

    override fun toString(): String =
        "music=$musicVolume voice=$voiceVolume reverb=$reverbType eq=$eqType latency=$latency " +
            "record=$recordSnapshot position=$position"
}
