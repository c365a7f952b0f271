package com.app.hero.ui.page.live.audience

import androidx.annotation.StringRes
import com.app.hero.ui.R

/**
 * Actions of the audience song/user menu. code is both the menu item id and the label's string
 * resource.
 */
enum class AudioMixer(@StringRes val code: Int) {
    MSG_DEL_CURR_SONG_MUSIC(R.string.msg_del_curr_song_music),
    MSG_PRIORITY(R.string.msg_prioriry),
    MSG_PRIORITY_UP(R.string.msg_prioriry_up),
    MSG_PRIORITY_DOWN(R.string.msg_prioriry_down),
    MSG_PRIORITY_LAST(R.string.msg_prioriry_last),
    MSG_DEL_SONG(R.string.msg_del_live_song),
    MSG_DEL_USER(R.string.msg_del_user),
    MSG_SEE_INFO(R.string.msg_see_info),
}
