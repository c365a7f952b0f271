// Stands in for the cloud speech-recognition SDK's engines (Baidu speech), which no served package
// provides: one engine recognizes single words, the other whole sentences. Without the cloud
// service nothing is recognized: recognize reports no recognition (null) for any audio.
package com.audio.speech

sealed class SpeechEngine {
    // The stand-in opens no recognizer, so there is nothing to free.
    fun release() = Unit

    /** The text heard in [pcm] (16-bit PCM at [sampleRate]); null: no recognition. */
    @Suppress("UNUSED_PARAMETER")
    fun recognize(pcm: ByteArray, sampleRate: Int): String? = null

    object WordEngineKind : SpeechEngine()

    object SentenceEngineKind : SpeechEngine()
}
