/*
 * Callbacks the list adapter fires for cancel-row taps and enabled item-row taps.
 */
package com.app.hero.ui.live.kt

interface ComplementActionListener {
    fun onCancel()
    fun onTaskClicked(id : Int, des : String?)
}
