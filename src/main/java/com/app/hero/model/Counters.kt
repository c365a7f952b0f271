package com.app.hero.model

/**
 * All fields start at zero and are mutable, so holders of the same instance see each other's
 * updates.
 */
class Counters() {
    var total: Int = 0
    var count: Int = 0
    var rank: Int = 0

    /** How the current song plays with the lead-singer track: 0 without it, 1 ready, 2 mixed in. */
    var songPlayType: Int = 0
        private set

    /** Download state of the lead-singer track (the song's status, -100 after a failure). */
    var downloadStatus: Int = 0
        private set

    @JvmName("updateSongPlayType")
    fun setSongPlayType(type: Int) {
        songPlayType = type
    }

    @JvmName("updateDownloadStatus")
    fun setDownloadStatus(status: Int) {
        downloadStatus = status
    }
}
