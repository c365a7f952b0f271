/*
 * Callback for ChoiceDialog that receives the dialog's tag and the chosen label, or the
 * close-button event.
 */
package app.choice

interface ChoiceListener {
    fun onOptionSelected(tag:Int, option: String)
    fun onClose()
}
