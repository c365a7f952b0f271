package app.live.event

import android.widget.ImageView
import com.app.hero.model.TrackInfo
import com.bumptech.glide.RequestManager
import common.bindAvatar as bindUserAvatar
import common.bindLevel as bindUserLevel

/** A room user's avatar and level badge in the link-mic rows, as the room's user rows show them. */
object AvatarBinder {
    fun bindAvatar(user: TrackInfo, glide: RequestManager, view: ImageView) = user.bindUserAvatar(glide, view)

    fun bindLevel(user: TrackInfo, glide: RequestManager, view: ImageView) = user.bindUserLevel(glide, view)
}
