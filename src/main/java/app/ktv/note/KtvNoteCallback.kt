/*
 * Contract a note tile uses to ask whether taps may open links and to hand touches to its panel.
 */
package app.ktv.note

import android.view.MotionEvent

interface KtvNoteCallback {
    fun isClickable(): Boolean
    fun onNoteTouch(event: MotionEvent)
}
