/*
 * Receives the title of the row tapped in ChoiceListAdapter.
 */
package app.choice

interface OptionListener {
    fun onSelect(option: String)
}
