/*
 * Picks how a room song is streamed from the RTMP URI built from the room and song info. If no URI
 * can be built, no link is created.
 */
package com.app.hero.ui.page.live.utils

import android.net.Uri
import app.ids.isSelf
import com.app.hero.ui.page.live.LiveInfo

sealed class RoomSongLink(val uri: Uri) {
    companion object Factory {
        /**
         * 根据房间信息和歌曲信息，创建房间歌曲的播放策略。
         *
         * @param roomInfo 房间信息
         * @param roomSong 歌曲信息
         * @return 房间歌曲的播放策略，如果创建失败则返回null
         */
        fun create(roomInfo: LiveInfo, roomSong: RoomSong): RoomSongLink? =
            RtmpUrlBuilder.buildRtmpUri(roomInfo, roomSong)?.let {
                // Own songs get the HTTP stream source; everyone else's get the RTMP controller.
                if (roomSong.isSelf()) HttpStreamSource(it)
                else RtmpStreamController(it)
            }

    }

}
