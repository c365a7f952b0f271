package elsavio

import app.chorus.download.UserSession
import app.network.ApiEndpoint
import app.network.HttpClientUtil
import app.network.UrlConfig
import app.util.Logger
import com.welrafen.kcrypt.KCryptor

/**
 * Holds the song feedback reasons and sends feedback to the server.
 */
class FeedbackManager {
    val feedbackReasons = arrayListOf(
        "打分不正确",
        "伴奏音质差，有杂音",
        "歌词和伴奏对不齐",
        "歌曲信息错误",
        "录音和伴奏合成不齐"
    )

    var isScoreValid = false
        private set

    /**
     * The instance is created when InstanceHolder is first used, which the JVM does only once.
     */
    private object InstanceHolder {
        private val instance = FeedbackManager()
        fun getInstance(): FeedbackManager = instance
    }

    companion object {
        fun getInstance(): FeedbackManager = InstanceHolder.getInstance()
    }

    /**
     * Starts a new thread per call and returns at once. The result is only logged.
     */
    fun submitFeedback(songId: String, code: Int) {
        Logger.log("feedback", "feedback() song:$songId, code:$code")
        FeedbackThread(songId, code).start()
    }

    fun updateScoreValid(songType: Int, lrcType: Int) {
        // True only for songType 0 with lrcType other than 0, 1 or 6. For example, (0, 2) is true,
        // while (0, 6) and (1, 2) are false.
        isScoreValid = songType == 0 && lrcType != 0 && lrcType != 1 && lrcType != 6
    }

    private class FeedbackThread(
        private val songId: String,
        private val code: Int
    ) : Thread() {
        override fun run() {
            try {
                val client = HttpClientUtil()
                val params = "userId=${UserSession.getInstance().userId}&songId=$songId&feedBackCode=$code"
                val encrypted = KCryptor.encrypt(params.toByteArray(Charsets.UTF_8))
                client.sendPostForBytes(UrlConfig.getUrl(ApiEndpoint.SONG_FEEDBACK), encrypted)?.let {
                    // A response not recognised as encrypted is ignored.
                    if (KCryptor.isEncrypted(it)) {
                        val response = String(KCryptor.decrypt(it), Charsets.UTF_8)
                        Logger.log("feedback", "CollectSongFeedBack res:$response")
                    }
                }
            } catch (e: Exception) {
                // Network or crypto failures are only logged. The caller is never told.
                Logger.log("feedback", "CollectSongFeedBack err:$e")
            }
        }
    }
}
