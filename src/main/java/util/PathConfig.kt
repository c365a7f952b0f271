package util

import app.chorus.download.UserSession
import app.util.DataCache

/** Files and folders of the chat on this device. */
class PathConfig {

    class Sticker {
        companion object {
            /** The folder sticker packs are unpacked in, one folder per pack. */
            fun getRootPath(): String = DataCache.getDirPath("/sticker")
        }
    }

    companion object {
        /** The downloaded avatar of the signed-in user. */
        fun getMyAvatarPath(): String {
            val session = UserSession.getInstance()
            return DataCache.getImagePathByUrl(session.getUserHeader(session.getUserId()))
        }
    }
}
