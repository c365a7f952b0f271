/*
 * Contract for showing a text, non-modal unless asked, and for dismissing it.
 */
package com.app.hero.ui.page.live

interface TextDialog {
    fun show(text: String, modal: Boolean = false)
    fun dismiss()
}
