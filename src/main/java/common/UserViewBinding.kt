package common

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import app.live.LiveLevelManager
import com.app.hero.model.HostRole
import com.app.hero.model.LiveSong
import com.app.hero.model.TrackInfo
import com.bumptech.glide.RequestManager
import app.live.LiveManager
import com.app.hero.ui.page.live.utils.UserRole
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

/**
 * An avatar in a chat row: [model] (an address or a drawable) cropped to a circle, with a thin
 * white ring when [showBorder].
 */
fun TrackInfo.loadAvatar(glide: RequestManager, view: ImageView, model: Any?, showBorder: Boolean) {
    view.background = if (showBorder) {
        GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setStroke((view.resources.displayMetrics.density).toInt().coerceAtLeast(1), Color.WHITE)
        }
    } else {
        null
    }
    glide.load(model).circleCrop().into(view)
}

/**
 * The user's role in the room beside their name: the room's owner or a manager is named in the
 * role's colour ("r|g|b"); a member shows nothing. Returns the role.
 */
fun TrackInfo.bindRole(view: TextView): UserRole {
    val room = LiveManager.getInstance().getRoomInfo2()
    val role = when {
        room != null && userId == room.ownerId -> UserRole.OwnerRole
        room?.managers?.any { it.getUserId() == userId } == true -> UserRole.ManagerRole
        else -> UserRole.MemberRole
    }
    view.isVisible = role.isNotMember
    if (role.isNotMember) {
        view.setText(role.title)
        val rgb = role.keyColor.split("|").map { it.toIntOrNull() ?: 255 }
        view.setTextColor(Color.rgb(rgb[0], rgb[1], rgb[2]))
    }
    return role
}
