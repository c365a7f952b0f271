package banner

import android.view.Gravity
import androidx.annotation.DrawableRes
import com.app.hero.ui.R

/** Look of a [BannerView]: its page dots (size in dp, images, placement) and the corner radius of its pictures. */
sealed class BannerStyle(
    val indicatorWidth: Float,
    val indicatorHeight: Float,
    @DrawableRes val selectedIndicatorRes: Int,
    @DrawableRes val unselectedIndicatorRes: Int,
    val indicatorGravity: Int,
    val cornerRadius: Float,
) {
    /** Small dots centred under square-cornered pictures. */
    object Default : BannerStyle(
        indicatorWidth = 6f,
        indicatorHeight = 6f,
        selectedIndicatorRes = R.drawable.ktv_room_ad_point_curr,
        unselectedIndicatorRes = R.drawable.ktv_room_ad_point_def,
        indicatorGravity = Gravity.CENTER_HORIZONTAL,
        cornerRadius = 0f,
    )

    companion object {
        @JvmField
        val DEFAULT: BannerStyle = Default
    }
}
