package app.bgmusic

import java.io.File
import app.galnotec.GalnoTecManager as Lead

/**
 * The room screens' face of lead singing (a guide vocal under the singer): the switch, its volume
 * and the download of the lead track, handed on to [app.galnotec.GalnoTecManager].
 */
class GalnoTecManager private constructor() {

    class LeadSongHelper internal constructor() {

        /** Text of the switch: what tapping it will do. */
        val leadButtonText: String
            get() = if (isUsingLeadSong) "关闭导唱" else "开启导唱"

        val leadVolumePercent: Int
            get() = Lead.getVolume()

        val isUsingLeadSong: Boolean
            get() = Lead.isLeadOn

        /** Lead volume in percent. */
        var leadVolume: Int
            get() = Lead.getVolume()
            set(value) = Lead.setVolume3(value)

        /** Told of the lead track's download and start. */
        var callback: DownloadCallback?
            get() = Lead.listener
            set(value) {
                Lead.listener = value
            }

        /**
         * Turns the lead off at once and returns true; turning it on prepares the lead track
         * (downloading it when needed), reports through [callback] and returns false.
         */
        fun toggleGalnoTec(): Boolean {
            if (Lead.isLeadOn) {
                Lead.setLead2(false)
                return true
            }
            val listener = callback ?: return false
            Lead.openGalnoTec2(listener)
            return false
        }

        fun cancelDownload(songId: String) {
            Lead.cancelDownload(songId)
            callback?.onCancel()
        }

        /** The live room's lead track for the song on stage. */
        fun getManager(): BackgroundItem = BackgroundItem.getInstance()

        private var currentId: String? = null

        /** Another song went on stage: a lead download still running for the one before stops. */
        fun setRoomId(id: String?) {
            val previous = currentId
            if (previous != null && previous != id) {
                getManager().cancelDownload(previous)
            }
            currentId = id
        }

        fun getConfig(): LeadConfig = LeadConfig
    }

    /** Whether lead singing is offered for the song on stage. */
    object LeadConfig {
        fun isEnabled(): Boolean = BackgroundItem.getInstance().isGalnoTecEnable()
    }

    companion object {
        @JvmField
        val helper = LeadSongHelper()

        @JvmStatic
        fun getHelper(): LeadSongHelper = helper

        /** The live room's lead track (its SDK and playback). */
        @JvmStatic
        fun getInstance(): BackgroundItem = BackgroundItem.getInstance()

        /** Deletes the decrypted lead copy at [path], when there is one. */
        @JvmStatic
        fun deleteLeadTemp(path: String?) {
            if (!path.isNullOrEmpty()) File(path).delete()
        }
    }
}
