/*
 * Models recognizer output as a sealed hierarchy of interim Partial text, Final text or Error,
 * each tagged with its Language.
 */
package speech

sealed interface RecognitionResult {
    val text: String

    data class Partial(
        override val text: String,
        val language: Language
    ) : RecognitionResult

    data class Final(
        override val text: String,
        val language: Language
    ) : RecognitionResult

    /**
     * The exception may be null, so an Error can carry only text.
     */
    data class Error(
        override val text: String,
        val language: Language,
        val exception: Exception?
    ) : RecognitionResult
}
