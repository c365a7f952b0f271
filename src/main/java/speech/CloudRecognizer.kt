/*
 * Turns JSON messages from a speech socket into Chinese recognition results, and holds back
 * outgoing audio until the server reports that the task has started. SpeechSocket passes each
 * incoming text to parseResult. A task-started event sets the started flag, after which sendAudio
 * forwards bytes to the base class. Failed tasks, partial text and finished sentences map to
 * Error, Partial and Final, and any parse exception also becomes Error.
 */
package speech

import com.app.hero.model.GsonProvider
import com.google.gson.annotations.SerializedName
import kotlin.coroutines.CoroutineContext
import app.log.Timber

class CloudRecognizer(
    parentContext: CoroutineContext,
    param: SocketConfig,
    recognizerListener: SpeechSocket.Listener?,
) : SpeechSocket(parentContext, param, recognizerListener) {
    /**
     * Set only by a task-started message and never cleared here, so audio sent before that point
     * is dropped, not buffered.
     */
    private var started = false
    override fun sendAudio(bytes: ByteArray) {
        if (!started) return
        super.sendAudio(bytes)
    }

    override fun parseResult(text: String): RecognitionResult? {
        try {
            val result = AsrResult.parse(text)
            // Order matters: isPartial is true for any event that is neither failed nor a sentence
            // end, including task-started, so the started check must come before it.
            return if (result.isTaskFailed()) {
                val errMsg = result.getErrorMessage()
                RecognitionResult.Error(errMsg, Language.Chinese, Exception(errMsg))
            } else if (result.isTaskStarted()) {
                started = true
                null
            } else if (result.isPartial()) {
                // A message without sentence_end and with text "ni" gives Partial("ni"); the same
                // message with sentence_end true gives Final("ni").
                RecognitionResult.Partial(result.getText(), Language.Chinese)
            } else if (result.isSentenceEnd()) {
                RecognitionResult.Final(result.getText(), Language.Chinese)
            } else null
        } catch (e: Exception) {
            Timber.d(e, "onWsMessage")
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

        fun getErrorMessage(): String = header?.errorMessage.orEmpty()
        fun getText(): String = payload?.output?.sentence?.result.orEmpty()
        fun isTaskFailed(): Boolean {
            return header?.name == "task-failed"
        }

        fun isSentenceEnd(): Boolean {
            return payload?.output?.sentence?.sentenceEnd == true
        }

        fun isPartial(): Boolean {
            return !isSentenceEnd() && !isTaskFailed()
        }

        fun isTaskStarted(): Boolean {
            return header?.name == "task-started"
        }
    }

    private data class Header(
        @SerializedName("event") val name: String = "",
        @SerializedName("error_message") val errorMessage: String? = null
    )

    private data class Payload(
        @SerializedName("output") val output: PayloadOutput = PayloadOutput()
    )

    private data class PayloadOutput(
        @SerializedName("sentence") val sentence: PayloadSentence = PayloadSentence()
    )

    private data class PayloadSentence(
        @SerializedName("text") val result: String = "",
        @SerializedName("sentence_end") val sentenceEnd: Boolean = false
    )
}
