package app.bgmusic

import app.chorus.download.UserSession
import app.network.ApiEndpoint
import app.network.HttpClientUtil
import app.network.UrlConfig
import app.util.DeviceInfo
import app.util.FileCipher
import util.StoragePaths
import java.io.File

/**
 * Files of a song's lead (guide vocal) track: the encrypted download kept under the song's cache
 * path, the decrypted copy the players read, and the server's info on where to fetch it.
 */
object LeadFileHelper {

    /** Where the encrypted lead track of [songId] is kept. */
    fun getSongPath(songId: String): String = StoragePaths.Song.cachePath(songId)

    /** Where the decrypted copy of the lead track is written for playing. */
    fun getLeadTempPath(songId: String): String = getSongPath(songId) + "_lead_temp"

    /** Decrypts the kept lead track to its temp path; throws when it cannot be read or written. */
    fun decryptSongFile(songId: String) {
        val source = getSongPath(songId)
        if (!File(source).isFile) throw java.io.FileNotFoundException(source)
        val target = getLeadTempPath(songId)
        File(target).parentFile?.mkdirs()
        FileCipher.decryptFile(source, target)
        if (!File(target).isFile) throw java.io.IOException("lead track not decrypted: $target")
    }

    /** Deletes the kept lead track at [songPath] and its decrypted copy. */
    fun deleteLeadFiles(songPath: String) {
        File(songPath).delete()
        File(songPath + "_lead_temp").delete()
    }

    /**
     * Asks the server for the lead track of [songId]; the reply is JSON with "o" (0 on success),
     * "a" (the URL), "f" (the size) and "vr" (the version). Null when the request fails.
     */
    fun loadLeadInfo2(songId: String): String? {
        if (!HttpClientUtil.isNetworkAvailable()) return null
        val currentUserId = UserSession.getInstance().getUserId()
        val userId = if (currentUserId.isNullOrBlank()) "0" else currentUserId
        val url = UrlConfig.getUrlForPath(ApiEndpoint.GET_LEAD_SONG) + "?song_id=" + songId +
            "&user_id=" + userId + "&platform=" + DeviceInfo.getPlatformCode() +
            "&channel_id=" + DeviceInfo.getChannelId()
        return try {
            HttpClientUtil().sendGet(url)?.takeIf { it.isNotBlank() }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
