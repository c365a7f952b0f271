package event

import app.ids.CurrentUser
import app.live.event.LiveChatItem
import app.network.ApiEndpoint
import app.network.UrlConfig.getUrl
import app.query.QueryMap
import com.app.hero.model.CachedModel
import kotlinx.coroutines.flow.Flow
import source.BaseRepository

/**
 * The live room's requests from the bottom sheet: the room's chat info, following a member and
 * collecting the room. A reply with a non-zero code fails the flow with the server's message.
 */
class LiveRepository : BaseRepository() {

    /** The chat info the room names by [chatRoom], the address it is read from. */
    fun chatInfo(chatRoom: String): Flow<LiveChatItem> = getFlow<LiveChatItem>(chatRoom)

    /** [loginId] follows [userId] when [attention], else stops following. */
    fun setAttention(loginId: String, userId: String, attention: Boolean): Flow<CachedModel> =
        postFlow<CachedModel>(
            getUrl(if (attention) ApiEndpoint.ADD_ATTENTION else ApiEndpoint.CANCEL_ATTENTION),
            QueryMap {
                put("userId", loginId)
                put("attentionUserId", userId)
            },
            true,
        )

    /** The signed-in user collects room [roomId] when [collect], else takes it out of the collection. */
    fun setCollected(roomId: Int, collect: Boolean): Flow<CachedModel> =
        postFlow<CachedModel>(
            getUrl(if (collect) ApiEndpoint.SET_COLLECTION_ROOM else ApiEndpoint.CANCLE_COLLECT_KROOMS),
            QueryMap {
                put("userId", CurrentUser.getUserId())
                put(if (collect) "roomId" else "roomIds", roomId)
            },
            true,
        )
}
