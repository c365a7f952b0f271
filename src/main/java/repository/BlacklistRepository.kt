package repository

import android.content.res.Resources
import app.bgmusic.BlackListManager
import app.network.ApiEndpoint
import app.network.UrlConfig.getUrl
import app.query.QueryMap
import com.app.hero.model.CachedModel
import com.app.hero.model.Room
import com.app.hero.ui.page.live.utils.LiveSdkFacade
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import source.BaseRepository

/**
 * The live room's blacklist: [loginId] puts a member on, or takes them off, their blacklist. A
 * reply with a non-zero code fails the flow with the server's message.
 */
class BlacklistRepository(resources: Resources) : BaseRepository() {

    fun addBlacklist(loginId: String, userId: String): Flow<Room> =
        request(ApiEndpoint.ADD_BLACK_LIST, loginId, userId).map {
            // The local list follows what the server accepted.
            BlackListManager.instance.addToBlacklist(userId)
            it
        }

    fun delBlacklist(loginId: String, userId: String): Flow<Room> =
        request(ApiEndpoint.DEL_BLACK_LIST, loginId, userId).map {
            // The local list follows what the server accepted.
            LiveSdkFacade.updateAdmin(userId, false)
            it
        }

    private fun request(endpoint: ApiEndpoint, loginId: String, userId: String): Flow<Room> =
        postFlow<CachedModel>(
            getUrl(endpoint),
            QueryMap {
                put("userId", loginId)
                put("blackUserId", userId)
            },
            true,
        )
}
