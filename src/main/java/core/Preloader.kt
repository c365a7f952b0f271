package core

import app.bgmusic.LiveResourceManager

/**
 * Reads the room's resource table before the room shows: the cached copy, else the one bundled
 * in the app, so stage and cover resources resolve at once. Nothing is downloaded here.
 */
class Preloader private constructor() {

    fun load() {
        LiveResourceManager.getInstance().checkUpdate(null, -1)
    }

    companion object {
        private val instance = Preloader()

        @JvmStatic
        fun getInstance(): Preloader = instance
    }
}
