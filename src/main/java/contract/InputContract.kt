package contract

/** What the input panel asks its view model to do. */
sealed class Intent {
    /** Text the user typed; type 1 is a lyric line, anything else a chat message. */
    data class TypedText(val text: String, val type: Int) : Intent()
}

/** What the input panel's view model tells the panel to do. */
sealed class Action {
    /** Clear the text that was sent. */
    object Remove : Action()
}
