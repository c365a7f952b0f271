/*
 * Parses JSON events from a speech socket into Chinese recognition results, choosing the result by
 * the header name. It withholds audio until a TranscriptionStarted event arrives. SpeechSocket
 * hands each message to parseResult, and the start event sets the flag that sendAudio checks
 * before delegating.
 */
package speech

import com.app.hero.model.GsonProvider
import com.google.gson.annotations.SerializedName
import kotlin.coroutines.CoroutineContext
import app.log.Timber

class SentenceRecognizer(
    parentContext: CoroutineContext,
    param: SocketConfig,
    recognizerListener: SpeechSocket.Listener?,
) : SpeechSocket(parentContext, param, recognizerListener) {
    /**
     * Becomes true only on TranscriptionStarted; audio passed to sendAudio before then is
     * discarded.
     */
    private var started = false
    override fun sendAudio(bytes: ByteArray) {
        if (!started) return
        super.sendAudio(bytes)
    }

    override fun parseResult(text: String): RecognitionResult? {
        try {
            val result = AsrResult.parse(text)
            return if (result.isTranscriptionStarted()) {
                started = true
                null
            } else if (result.isTranscriptionResultChanged()) {
                RecognitionResult.Partial(result.getResult(), Language.Chinese)
            } else if (result.isSentenceEnd()) {
                // SentenceEnd carries the finished text in payload.result. Any other event name
                // yields null, and nothing is reported.
                RecognitionResult.Final(result.getResult(), Language.Chinese)
            } else null
        } catch (e: Exception) {
            Timber.d(e, "onWsMessage")
            // Malformed JSON and other parse exceptions are logged and returned as an Error
            // instead of propagating.
            return RecognitionResult.Error(e.message.orEmpty(), Language.Chinese, e)
        }
    }

    private data class AsrResult(
        @SerializedName("header") private val header: Header? = null,
        @SerializedName("payload") private val payload: Payload? = null
    ) {
        companion object {
            fun parse(text: String): AsrResult {
                return GsonProvider.gson().fromJson(text, AsrResult::class.java)
            }
        }

        /**
         * A missing payload or result gives an empty string, so Partial and Final get no null
         * text.
         */
        fun getResult(): String = payload?.result.orEmpty()
        fun isSentenceEnd(): Boolean {
            return header?.name == "SentenceEnd"
        }

        fun isTranscriptionResultChanged(): Boolean {
            return header?.name == "TranscriptionResultChanged"
        }

        fun isTranscriptionStarted(): Boolean {
            return header?.name == "TranscriptionStarted"
        }
    }

    private data class Header(
        @SerializedName("name") val name: String = ""
    )

    private data class Payload(
        @SerializedName("result") val result: String = ""
    )
}
