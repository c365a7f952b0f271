package app.ids

import com.app.hero.model.LiveSong
import com.app.hero.model.UserInfo
import com.app.hero.ui.page.live.utils.LiveCurrentSong

/** Whether this profile is the current signed-in user, read as a property. */
@get:JvmName("isSelfUser")
val UserInfo.isSelf: Boolean
    get() = isSelf()

/** Whether the current signed-in user requested this song. */
fun LiveSong.isSelf(): Boolean = CurrentUser.isSelf(uid)

@get:JvmName("isSelfSong")
val LiveSong.isSelf: Boolean
    get() = isSelf()

/** The current song is both a song and its singer's record; both readings agree, this one decides. */
fun LiveCurrentSong.isSelf(): Boolean = CurrentUser.isSelf(uid)
