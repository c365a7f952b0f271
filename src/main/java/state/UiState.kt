package state

/**
 * A one-off message for the screen: [Loaded] shows as a toast, [Alert] as a dialog. [id] lets the
 * view model consume it once shown.
 */
sealed interface UiState {
    val id: Long
    val message: String

    data class Loaded(override val id: Long, override val message: String) : UiState

    data class Alert(override val id: Long, override val message: String) : UiState
}
