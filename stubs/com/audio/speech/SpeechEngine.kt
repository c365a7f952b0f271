// Stands in for the cloud speech-recognition SDK's engines (Baidu speech), which no served package
// provides: one engine recognizes single words, the other whole sentences.
package com.audio.speech

sealed class SpeechEngine {
    // The stand-in opens no recognizer, so there is nothing to free.
    fun release() = Unit

    object WordEngineKind : SpeechEngine()

    object SentenceEngineKind : SpeechEngine()
}
