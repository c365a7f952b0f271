/*
 * Creates an InputPanelFragment, passing placeholder, emoji flag and input type through its
 * arguments bundle under fixed keys.
 */
package app.live.gift3

import androidx.core.os.bundleOf

fun newInputPanel(placeholder: String = "", isEmoji: Boolean = true, inType: Int = 0) = InputPanelFragment().apply {
    arguments = bundleOf("input_panel#place_holder" to placeholder, "input_panel#emoji_holder" to isEmoji, "input_panel#inType_holder" to inType)
}
