/*
 * Holds the decorate screen's state. It forwards every UserInfo member to account and exposes a
 * head dress as a DecorItem, preferring the standalone headDress over the one nested in decorate.
 */
package decorate

import com.app.hero.model.DecorItem
import com.app.hero.model.RecUser
import com.app.hero.model.UserInfo
import com.app.hero.ui.page.live.StageInfo
import com.app.hero.ui.page.live.utils.UserProfile
import kotlinx.coroutines.flow.SharedFlow

data class DecorateViewState(
    val account: UserInfo = RecUser(),
    val headDress: HeadDressDecor? = null,
    val decorate: UserDecorate? = null,
    val stageBG: StageInfo? = null,
    val liveGift: SharedFlow<UserProfile?>? = null,
    /** A loading or status text the decorate screen shows, or null. */
    val message: String? = null,
) : UserInfo by account, DecorItem {

    /**
     * Falls back per field, so a headDress with a null decorType still takes decorate's value, for
     * example null and 3 gives 3.
     */
    override val decorType: Int?
        get() = headDress?.decorType ?: decorate?.headDress?.decorType
    override val decorData: String?
        get() = headDress?.decorData ?: decorate?.headDress?.decorData

    val levelIcon: String?
        get() = decorate?.levelIcon

    /**
     * Only headDress, stageBG and liveGift count; decorate and message are ignored.
     */
    fun hasAnyDecor(): Boolean = headDress != null || stageBG != null || liveGift != null
}
