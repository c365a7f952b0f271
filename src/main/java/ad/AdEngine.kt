package ad

/**
 * The reward-video ad engine asked by the on-mic reward screen. It is on only while
 * [AdController] has an ad network set up; none is linked into this build, so it stays off and
 * reports no ad by itself.
 */
object AdEngine {

    /** Placement ids of the reward videos, as the ad network hands them out when it is set up. */
    class Config(private val rewardId: String, private val complementId: String) {
        fun rewardPlacementId(): String = rewardId

        fun complementPlacementId(): String = complementId
    }

    private val config = Config("", "")

    fun isEnabled(): Boolean = AdController.getInstance().adEnabled

    fun config(): Config = config
}
