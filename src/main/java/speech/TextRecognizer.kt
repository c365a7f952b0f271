/*
 * Parses flat JSON messages from a speech socket into Chinese recognition results, with no start
 * handshake, so sendAudio is not gated here. Heartbeats are only logged, while MID_TEXT and
 * FIN_TEXT become Partial and Final.
 */
package speech

import com.app.hero.model.GsonProvider
import com.google.gson.annotations.SerializedName
import kotlin.coroutines.CoroutineContext
import app.coroutine.info
import app.log.Timber

class TextRecognizer(
    parentContext: CoroutineContext,
    param: SocketConfig,
    recognizerListener: SpeechSocket.Listener?,
) : SpeechSocket(parentContext, param, recognizerListener) {
    override fun parseResult(text: String): RecognitionResult? {
        try {
            val result = AsrResult.parse(text)
            // Heartbeats are matched before err_no is looked at, so they are logged whatever their
            // error code.
            return if (result.isHeartbeat()) {
                Timber.info { "Heartbeat" }
                null
            } else if (result.isMidText()) {
                RecognitionResult.Partial(result.getResult(), Language.Chinese)
            } else if (result.isFinalText()) {
                RecognitionResult.Final(result.getResult(), Language.Chinese)
            } else null
        } catch (e: Exception) {
            Timber.d(e, "onWsMessage")
            return RecognitionResult.Error(e.message.orEmpty(), Language.Chinese, e)
        }
    }

    /**
     * type and result have no SerializedName, so they bind to JSON keys with the same names.
     */
    private data class AsrResult(
        @SerializedName("err_no") private val err: Int = 0,
        private val type: String = "",
        private val result: String = "",
    ) {
        companion object {
            fun parse(text: String): AsrResult {
                return GsonProvider.gson().fromJson(text, AsrResult::class.java)
            }
        }

        fun getResult(): String = result

        /**
         * A FIN_TEXT or MID_TEXT with a non-zero err_no fails these checks, and parseResult
         * returns null, so it is dropped rather than reported as an Error.
         */
        fun isFinalText(): Boolean {
            return err == 0 && type == "FIN_TEXT"
        }

        fun isHeartbeat(): Boolean {
            return type == "HEARTBEAT"
        }

        fun isMidText(): Boolean {
            return err == 0 && type == "MID_TEXT"
        }
    }
}
