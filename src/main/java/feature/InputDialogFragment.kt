package feature

import app.live.gift3.newInputPanel

/** The room's chat input, opened from the room screen with a text already typed ([placeholder]). */
object InputDialogFragment {
    fun newInstance(placeholder: String) = newInputPanel(placeholder)
}
