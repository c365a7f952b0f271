package common

import android.widget.ImageView
import androidx.core.view.isVisible
import app.live.LiveLevelManager
import com.app.hero.model.HostRole
import com.app.hero.model.LiveSong
import com.app.hero.model.TrackInfo
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

// How the room's user rows show a user: the avatar, the level badge and the host role badge.

private val levelIcons by lazy { LiveLevelManager() }

fun TrackInfo.bindAvatar(glide: RequestManager, view: ImageView) {
    glide.load(userAvatar).circleCrop().into(view)
}

/**
 * The singer's avatar on the stage, its corners rounded by [ratio] of the view's width. An
 * animated avatar shows its first frame unless [autoPlay], and starts playing after [animDelay]
 * ms if the view still shows this user (its tag is this).
 */
fun TrackInfo.bindAvatar(
    glide: RequestManager,
    view: ImageView,
    ratio: Float,
    autoPlay: Boolean,
    animDelay: Long,
) {
    val radius = (maxOf(view.width, view.layoutParams?.width ?: 0) * ratio).toInt().coerceAtLeast(1)
    if (autoPlay) {
        glide.load(userAvatar).transform(RoundedCorners(radius)).into(view)
        return
    }
    glide.load(userAvatar).transform(RoundedCorners(radius)).dontAnimate().into(view)
    view.postDelayed({
        if (view.tag === this) glide.load(userAvatar).transform(RoundedCorners(radius)).into(view)
    }, animDelay)
}

/** The level badge from the cached level icons; hidden while the icon is not there. */
fun TrackInfo.bindLevel(glide: RequestManager, view: ImageView) {
    val path = levelIcons.getLevelIconPath(level)
    view.isVisible = path != null
    glide.load(path).into(view)
}

/** Shown for a user who sings as the room's compere. */
fun TrackInfo.bindRole(view: ImageView) {
    view.isVisible = (this as? LiveSong)?.hostRole == HostRole.Compere
}
