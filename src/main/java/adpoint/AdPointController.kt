package adpoint

import android.view.ViewStub
import androidx.constraintlayout.widget.ConstraintLayout
import app.live.adpoint.AdPointBanner
import app.live.adpoint.AdPointConfig
import app.live.adpoint.AdPointItem
import com.app.hero.ui.context.BaseActivity
import com.app.hero.ui.page.live.RoomAdPointInfo

/**
 * The room's ad point banner in the live screen: the stub is inflated when the controller is made,
 * and each [update] shows the room's ad point info (null or hidden info clears the banner).
 */
class AdPointController(
    activity: BaseActivity,
    stub: ViewStub,
    onClose: () -> Unit,
) : AdPointBanner(stub.inflate() as ConstraintLayout, activity, onClose) {

    fun update(info: RoomAdPointInfo?) {
        clear()
        if (info == null || !info.isVisible() || !isActive()) return
        val config = info.toConfig() ?: return
        adInfo = config
        bindAdData(config)
    }

    /** The banner's config of [RoomAdPointInfo]; null without pictures, since the banner needs one. */
    private fun RoomAdPointInfo.toConfig(): AdPointConfig? {
        val pics = getPicArray()
        if (pics.isEmpty()) return null
        return AdPointConfig().apply {
            baseUrl = getImgRoot()
            intervalMs = getIntervalMillis()
            hideDelay = ((getShowIntervalMillis() ?: 0L) / 1000).toInt()
            showDelay = ((getShowDurationMillis() ?: 0L) / 1000).toInt()
            pics.forEachIndexed { index, pic ->
                items.add(AdPointItem().apply {
                    id = index
                    imageUrl = pic.getPath()
                    linkUrl = pic.getOrder()
                })
            }
        }
    }
}
