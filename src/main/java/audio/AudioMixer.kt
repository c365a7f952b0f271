package audio

import com.app.hero.ui.page.live.utils.OkeLiveSdk

/**
 * The room the live sdk is in, as the AI_QA comments address it: the room id and its anchor
 * (the room owner's user id). 0 and null while no room is held.
 */
object AudioMixer {
    @JvmStatic
    fun roomId(): Int = OkeLiveSdk.getRoomId()

    @JvmStatic
    fun anchorId(): String? = OkeLiveSdk.getAnchorId()
}
