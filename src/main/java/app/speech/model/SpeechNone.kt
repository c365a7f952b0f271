/*
 * Provides a no-op BaseSpeechListener as the singleton NoneImpl.
 */
package app.speech.model

import app.mvvm.BaseSpeechListener

//空的语音实现占位
interface SpeechNone : BaseSpeechListener {
    object NoneImpl : SpeechNone
}
