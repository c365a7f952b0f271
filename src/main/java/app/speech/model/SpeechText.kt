/*
 * Wraps recognized speech text together with an integer type tag.
 */
package app.speech.model

//带类型标注的语音识别文本
interface SpeechText {
    class TypedText(val text: String, val inType: Int) : SpeechText
}
