/*
 * Runs one speech-recognition session inside the caller's coroutine scope, and the caller also
 * serves as the result listener. Construction launches a coroutine that fetches engine parameters,
 * then builds the recognizer for engine 1, 2 or 3. feedAudio drops audio until that recognizer
 * exists. SpeechSocket callbacks are relayed to the listener until stop clears it. Stopping before
 * configuration finishes is handled by stoppedCode, which startSession checks after building the
 * recognizer so the end is still reported and the recognizer released.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.LiveSong
import com.app.hero.model.ResultException
import com.app.hero.model.toApiError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.log.AppLog as Logger
import speech.RecognitionResult
import speech.SpeechSocket
import speech.TextRecognizer
import speech.SentenceRecognizer
import speech.CloudRecognizer
import java.util.Locale
import java.util.UUID

class SpeechSession<T>(
    context: T,
    val engine: Int,
    private val song: LiveSong,
    private val roomId: Int,
    private val repository: LiveRepository,
) :SpeechSocket.Listener, CoroutineScope by context
        where T: CoroutineScope,
              T: SpeechSession.Listener
{
    // Null until parameters arrive, and null again after stop or a late-stop release.
    private var recognizer:SpeechSocket? = null
    private var listener:Listener? = context
    private var stoppedCode:Int? = null
    private fun reportStopSpeech(errorCode: Int, token: String?) {
        // Without a token nothing is reported, which is why stop defers to startSession when no
        // config exists yet.
        if (token.isNullOrEmpty()) return
        launch {
            // Usage is whole seconds since construction through integer division, e.g. 12,500 ms
            // gives 12.
            val ret = repository.sendSpeechEnd(engine, usage = ((System.currentTimeMillis() - startTime) / 1000), code = errorCode, wc = token, roomId = roomId, iid = song.iid)
            ret.exceptionOrNull()?.also { Logger.logException(it,"stopSpeechInfo") }
        }
    }
    // Initializers run in declaration order, so this is set before the init block below starts the
    // session.
    private val startTime:Long = System.currentTimeMillis()
    fun stop(errorCode:Int){
        // Clearing the listener first means any result that arrives after stop is dropped.
        listener = null
        stoppedCode = errorCode
        // No config means no token yet; startSession reports and releases once it comes.
        reportStopSpeech(errorCode, recognizer?.config?.getToken())
        recognizer?.release()
        recognizer = null
    }
    private fun startSession() {
        launch {
            // A dash-free lowercase UUID: 32 hex characters.
            val id = UUID.randomUUID().toString()
                .replace("-","")
                .lowercase(Locale.ROOT)
            val ret = repository.getSpeechParams(engine, uuid = id)
            ret.onSuccess { config ->
                when(engine){
                    // Any other engine value leaves recognizer null, so audio is silently ignored
                    // and no error is raised.
                    1 -> recognizer = TextRecognizer(this.coroutineContext, config, this@SpeechSession)
                    2 -> recognizer = SentenceRecognizer(this.coroutineContext, config, this@SpeechSession)
                    3 -> recognizer = CloudRecognizer(this.coroutineContext, config, this@SpeechSession)
                }
                // stop ran while parameters were loading, so the end is reported and the
                // recognizer released here.
                stoppedCode?.let { code ->
                    reportStopSpeech(code, recognizer?.config?.getToken())
                    recognizer?.release()
                    recognizer = null
                }
            }
            ret.exceptionOrNull()?.also { e ->
                // the session could not be configured
                reportStopSpeech(-999, if (e is ResultException) "${id}_CodeError" else "${id}_500Error")
                // The listener is already null if stop ran first, so no error callback fires then.
                listener?.onSpeechError(this@SpeechSession)
            }
        }
    }
    init {
        startSession()
    }
    fun feedAudio(bytes:ByteArray){
        recognizer?.sendAudio(bytes)
    }
    override fun onError(e: Exception) {
        // Socket errors are passed on with -1001, while error results below use -1000.
        listener?.onSpeechError(this, e.toApiError { -1001 })
    }

    override fun onResult(result: RecognitionResult) {
        when (result) {
            is RecognitionResult.Error -> listener?.onSpeechError(this, result.exception?.toApiError { -1000 })
            is RecognitionResult.Final -> listener?.onFinalText(this, result.text)
            is RecognitionResult.Partial -> listener?.onIntermediateText(this, result.text)
        }
    }

    interface Listener{
        fun onIntermediateText(service: SpeechSession<*>, text:String)
        fun onSpeechError(service: SpeechSession<*>, e:Exception? = null)
        fun onFinalText(service: SpeechSession<*>, text:String)
    }
    companion object{
        /**
         * Accepts exactly 1, 2 and 3, the engines startSession can build.
         */
        fun isValidEngine(engine:Int):Boolean = 1 <= engine && engine < 4
    }
}
