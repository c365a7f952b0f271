package data

import app.download2.AppInfo
import com.app.hero.model.Room
import com.app.hero.model.throwIfError
import com.app.hero.repository.RemoteRepository

/**
 * Base of the app's own backend repositories: a parsed reply that carries a status ("o"/"m") is
 * checked, and a failed one is thrown as its ResultException.
 */
open class HeroRemoteRepository : RemoteRepository() {

    /** The reply itself, unless its status says the request failed. */
    fun <T> postProcess(result: T): T {
        if (result is Room) result.throwIfError()
        return result
    }

    fun <T> handleResponse(result: T): T = postProcess(result)

    /** Success with the reply, or failure with the error its status carries. */
    fun <T> toResult(result: T): Result<T> = runCatching { postProcess(result) }

    companion object {
        fun platform(): Int = AppInfo.platform()

        fun channelId(): Int = AppInfo.channelId()
    }
}
