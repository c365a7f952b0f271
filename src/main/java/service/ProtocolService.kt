package service

import com.app.hero.ui.page.live.utils.LiveController
import com.app.hero.ui.page.live.utils.OkeLiveSdk

/**
 * The room screen's hold on the room it shows: the room controller (whose info is refreshed when
 * the screen returns) and who is in the room.
 */
class ProtocolService private constructor() {

    /** The room's controller; refresh() reloads the room's info. */
    val roomInfo: LiveController
        get() = OkeLiveSdk.getInstance()

    /** Whether [userId] is in the room now. */
    fun isUserInRoom(userId: String?): Boolean = userId != null && roomInfo.containsUser(userId)

    companion object {
        private val instance = ProtocolService()

        @JvmStatic
        fun getInstance(): ProtocolService = instance
    }
}
